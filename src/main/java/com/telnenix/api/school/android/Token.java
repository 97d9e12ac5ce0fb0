/*
 * Serializable holder for an OAuth token, refresh token, lifetime and scope, built either from
 * fields or by parsing a JSON response.
 */
package com.telnenix.api.school.android;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Token implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * JSON keys read by the parsing constructor; scope has no key here and is never parsed.
	 */
	public static final String expires_in = "expires_in";
	public static final String access_token = "access_token";
	public static final String refresh_token = "refresh_token";
	public static final String last_gettoken = "last_gettoken";

	private String mToken;
	private String mRefreshToken;
	private String mScope;
	private long mExpiresIn;

	public Token() {
	}
	
	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String mRefreshToken) {
		this.mRefreshToken = mRefreshToken;
	}

	public long getExpiresIn() {
		return mExpiresIn;
	}

	public void setExpiresIn(long mExpiresIn) {
		this.mExpiresIn = mExpiresIn;
	}

	public String getScope() {
		return mScope;
	}

	public void setScope(String mScope) {
		this.mScope = mScope;
	}

	public Token(String rstStr) {
		try {
			JSONObject json = new JSONObject(rstStr);
			// Fields fill in order, so if refresh_token is missing the access token is already set
			// while the refresh token and lifetime stay null and 0.
			mToken = json.getString(access_token);
			mRefreshToken = json.getString(refresh_token);
			mExpiresIn = json.getLong(expires_in);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Token(String accessToken, long expiresIn, String refreshToken) {
		this.mToken = accessToken;
		this.mExpiresIn = expiresIn;
		this.mRefreshToken = refreshToken;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("token:").append(mToken).append("\n");
		sb.append("expires:").append(mExpiresIn).append("\n");
		sb.append("refreshToken:").append(mRefreshToken).append("\n");
		sb.append("scope:").append(mScope);
		return sb.toString();
	}
}
