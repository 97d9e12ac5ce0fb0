/*
 * One praise entry, an element of PraiseListData.praiseList: app and record ids, plus the praising
 * user's id and nickname.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Praise implements Serializable {

	private static final long serialVersionUID = 1L;

	public long appid;
	public long recordid;
	public long userid;
	@SerializedName("userNickName")
	public String userNickName;

}
