/*
 * Adapts a content record to StreamBean so it can serve as a stream item. Every getter reads
 * contentInfo and returns null or 0 when contentInfo is null. getId always returns 0, getTitle
 * always returns null, and getMimeType returns the fixed tag share_detail.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;
import com.telnenix.api.school.android.common.StreamBean;

import java.io.Serializable;

public class WpFileDetail implements Serializable, StreamBean{

	private static final long serialVersionUID = 1L;

	@SerializedName("contentInfo")
	public WpContent contentInfo;
	
	public PublicUsers owner;
	
	@Override
	public long getId() {
		return 0;
	}
	@Override
	public String getContent() {
		return contentInfo!=null ? contentInfo.contentDesc : null;
	}
	@Override
	public String getTimestamp() {
		return contentInfo!=null ? contentInfo.updateTime: null;
	}
	@Override
	public String getTitle() {
		return null;
	}
	@Override
	public String getMimeType() {
		return "share_detail";
	}
	
	@Override
	public int getCommentCount() {
		return contentInfo!=null ? contentInfo.commentCount : 0;
	}
}
