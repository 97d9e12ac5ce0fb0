/*
 * Carries a single unread_count, which Gson reads under that same name.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class XxzxMsgNum implements Serializable{
	private static final long serialVersionUID = 1L;
	public int unread_count;
}
