/*
 * Gives the same StreamBean mapping as ShuoShuoBeanNew: id, message, time and comment_count, a
 * null title and a text mime type. It also carries like state in myZanFlag and zanUserNames.
 */
package com.ralsarex.mobile72.js.data.model;

import com.telnenix.api.school.android.common.StreamBean;

import java.io.Serializable;

public class ShuoShuoBeanV2 implements Serializable, StreamBean {
	private static final long serialVersionUID = 1L;

	public long id;
	/**
	 * This field has no default, so getContent returns null whenever the source left message
	 * unset.
	 */
	public String message;
	public String image_url_web;
	public String image_url_slider;
	public String image_url_thumbnail;
	public String time;
	public int comment_count;
	public int myZanFlag;// 0 未赞过 1 已赞过
	public String zanUserNames;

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
