/*
 * Picture record decoded by field name: an image URL, a numeric photo time and an optional client
 * type.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class GetPicRet implements Serializable {
	private static final long serialVersionUID = 1L;

	public String pic_url;
	public long photo_time;
	/**
	 * A boxed Integer stays null when the JSON lacks client_type, while the primitive photo_time
	 * falls back to 0.
	 */
	public Integer client_type;
}
