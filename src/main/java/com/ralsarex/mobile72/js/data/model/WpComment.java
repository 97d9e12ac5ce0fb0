/*
 * Holds one comment parsed by Gson, linking a source user to a target user by id and name. It also
 * carries its record id, parent id, creation time and a del marker. recordId and parentId are
 * strings, while both user ids are longs.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WpComment implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String content;
	@SerializedName("toUserId")
	public long toUserId;
	@SerializedName("toUserName")
	public String toUserName;
	@SerializedName("createdAt")
	public String createdAt;
	@SerializedName("recordId")
	public String recordId;
	@SerializedName("parentId")
	public String parentId;
	@SerializedName("srcUserId")
	public long srcUserId;
	@SerializedName("srcUserName")
	public String srcUserName;
	public int del; // 1 已删除 0未删除
}
