package com.ralsarex.mobile72.js.data.model;

import com.ralsarex.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Comment on a file-disk item.
 */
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
	/**
	 * Reuses the "createdAt" key already claimed by createdAt, so Gson may reject the class for a
	 * duplicate field name.
	 */
	@SerializedName("createdAt")
	public String recordId;
	@SerializedName("parentId")
	public String parentId;
	@SerializedName("srcUserId")
	public long srcUserId;
	@SerializedName("srcUserName")
	public String srcUserName;
	public int del; // 1 已删除 0未删除
}
