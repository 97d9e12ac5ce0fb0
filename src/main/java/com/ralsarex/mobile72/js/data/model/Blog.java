/*
 * Serializable summary of one blog post: its id, title, time, view count and comment count.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Blog implements Serializable {

	private static final long serialVersionUID = 1L;

	public long blogid;

	public String blogtitle;

	public String blogtime;
	
	//查看量
	public int viewcount;
	//评论量
	public int commentcount;
}
