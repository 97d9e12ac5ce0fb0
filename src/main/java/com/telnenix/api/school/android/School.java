/*
 * Holds the apiKey, secret and appId for the platform alongside the auth and API endpoint
 * constants.
 */
package com.telnenix.api.school.android;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class School implements Parcelable {
	
	private static final String LOG_TAG = "OpenSchool";

	private String apiKey;
	private String secret;
	private String appId;

	/**
	 * 授权接口URL
	 */
	private static final String OAUTH_URL = "http://203.0.113.10:2184/oauth/token";
	/**
	 * SDK调用接口URL
	 */
	private static final String SERVER_API_URL = "http://203.0.113.10:2182/api";

	/**
	 * 同心平台初始化方法
	 * 
	 * @param apiKey 从同心平台获取的apiKey
	 * @param secret 从同心平台获取的secretKey
	 * @param appId 本应用的名称标识
	 */
	public School(String apiKey, String secret, String appId, Context context) {
		// All three identifiers are required: a null one throws RuntimeException before any field
		// is assigned, and the checks run in apiKey, secret, appId order, so only the first
		// missing one is reported.
		if (apiKey == null) {
			throw new RuntimeException("apiKey 必须提供");
		}
		if (secret == null) {
			throw new RuntimeException("secret 必须提供");
		}
		if (appId == null) {
			throw new RuntimeException("appId 必须提供");
		}
		this.apiKey = apiKey;
		this.secret = secret;
		this.appId = appId;
	}

	public void authorize() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
