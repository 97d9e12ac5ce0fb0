/*
 * A single comment as Gson decodes it, with its replies nested in childComments. Unlike the
 * Get*Ret wrappers, it has no code or desc field of its own.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetCommentRet implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public long appid;
	@SerializedName("recordId")
	public long recordId;
	@SerializedName("parentId")
	public long parentId;
	@SerializedName("srcuserId")
	public long srcuserId;
	@SerializedName("srcUserName")
	public String srcUserName;
	@SerializedName("touserId")
	public long touserId;
	@SerializedName("toUserName")
	public String toUserName;
	public String content;
	@SerializedName("commentDate")
	public String commentDate;// "2013-04-12 12:12:12"
	@SerializedName("commentSource")
	public long commentSource;
	@SerializedName("lastmodifyDate")
	public String lastmodifyDate;
	/**
	 * Replies are decoded as CommentNew items, not as GetCommentRet, so their fields follow that
	 * class.
	 */
	@SerializedName("childComments")
	public List<CommentNew> childComments;
	public int isread;

}
