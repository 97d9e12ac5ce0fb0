/*
 * Serializable comment with its author, text, time and id, and the user it replies to;
 * CommentWrapper groups these.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Comment implements Serializable {
	private static final long serialVersionUID = 8287131525782474307L;

	public User user;

	public String text;

	public String time;

	public long comment_id;

	public long toUserId;
	
	public String toUserName;
}
