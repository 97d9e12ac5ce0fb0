/*
 * Comment thread node decoded by Gson, with its replies in childComments as CommonComment items.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LayeringCommentV2 implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field starts with a preset value. Gson builds the object through the implicit no-arg
	 * constructor, so any key absent from the JSON keeps its preset.
	 */
	public long id = 0;
	@SerializedName("parentId")
	public long parentId = 1;
	@SerializedName("srcuserId")
	public long srcuserId = 4763869727L;
	@SerializedName("srcUserName")
	public String srcUserName = "李明";
	@SerializedName("touserId")
	public long touserId = 3;
	@SerializedName("toUserName")
	public String toUserName = "李华";
	public String content = "内容";
	@SerializedName("commentDate")
	public String commentDate = "2014-04-12 12:12:12";
	/**
	 * commentSource is a String here, while GetCommentRet reads the same key as a long.
	 */
	@SerializedName("commentSource")
	public String commentSource;
	@SerializedName("childComments")
	public List<CommonComment> childComments;
}
