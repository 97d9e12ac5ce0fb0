/*
 * Score record with the fields of KsRankInfo, plus a long rank and an int isUp flag;
 * KsSaveScoreRet returns it.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsScore implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public long rank;
	@SerializedName("passTime")
	public int passTime;
	@SerializedName("passNum")
	public int passNum;
	@SerializedName("profileUrl")
	public String profileUrl;
	public String nickname;
	@SerializedName("userId")
	public long userId;
	/**
	 * isUp is a primitive int, so Gson leaves it at 0 when the key is absent.
	 */
	@SerializedName("isUp")
	public int isUp;
}
