/*
 * Describes one media file attached to an owning record, with its storage id, media type, square
 * thumbnail address and full-size address.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Attachment implements Serializable {

	private static final long serialVersionUID = -8435307962308576760L;

	/**
	 * 归属ID,比如一个日志有3个图片附件，则等于日志的ID
	 */
	public long owner_id;

	/**
	 * 附件的存储ID
	 */
	public long media_id;

	/**
	 * 多媒体类型
	 */
	public String media_type;

	/**
	 * 小图地址，方形裁减的图片
	 */
	public String scr;

	/**
	 * 原图
	 */
	public String href;
}
