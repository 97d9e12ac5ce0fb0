/*
 * Common read interface for stream items such as blogs, comments, photos and short messages.
 * getMimeType tells callers how to treat getContent: the shown implementations return text or
 * image.
 */
package com.telnenix.api.school.android.common;

public interface StreamBean {

	public static final String MIME_SHARE_DETAIL = "share_detail";
	public static final String MIME_IMAGE = "image";
	public static final String MIME_YZZW_DETIAL = "yzzw_detial";
	public final static String MIME_TEXT = "text";

	public long getId();

	/**
	 * 内容
	 * 
	 * @return
	 */
	public String getContent();

	/**
	 * 时间戳
	 * 
	 * @return
	 */
	public String getTimestamp();

	/**
	 * 标题
	 * 
	 * @return
	 */
	public String getTitle();

	/**
	 * 返回消息类型
	 * 
	 * @return
	 */
	public String getMimeType();

	/**
	 * 获得评论数
	 * @return
	 */
	public int getCommentCount();
}
