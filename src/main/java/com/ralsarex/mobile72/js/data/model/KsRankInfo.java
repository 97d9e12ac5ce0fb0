/*
 * One ranking row: pass time and pass count, profile image URL, nickname, user id and an int
 * number. Rank lists and KsMyRankRet use it.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsRankInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("passTime")
	public int passTime;
	@SerializedName("passNum")
	public int passNum;
	@SerializedName("profileUrl")
	public String profileUrl;
	public String nickname;
	@SerializedName("userId")
	public long userId;
	public int number;
}
