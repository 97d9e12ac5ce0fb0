/*
 * Adapts a feed post to the StreamBean interface: getId, getContent, getTimestamp and
 * getCommentCount return the id, message, time and comment_count fields. getTitle always returns
 * null and getMimeType always returns the constant text.
 */
package com.ralsarex.mobile72.js.data.model;

import com.telnenix.api.school.android.common.StreamBean;

import java.io.Serializable;

public class ShuoShuoBeanNew  implements Serializable,StreamBean {
	private static final long serialVersionUID = 1L;
	
	public long id;
	/**
	 * Starts as an empty string, so getContent returns "" rather than null until a message is set.
	 */
	public String message="";
	public String image_url_web;
	public String image_url_slider;
	public String image_url_thumbnail;
	public String time;
	public int comment_count;	

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getContent() {
		return message;
	}

	@Override
	public String getTimestamp() {
		return time;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getMimeType() {
		return "text";
	}

	@Override
	public int getCommentCount() {
		return comment_count;
	}
}
