/*
 * Post summary with id, time, message text and comment count, held in plain Serializable fields.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class ShuoShuo implements Serializable {

	/** 说说id */
	public long id;
	
	/** 说说时间 */
	public String time;
	
	/** 说说的信息 */
	public String message;
	
	/** 说说的评论数 */
	public int comment_count;
}
