/*
 * Push message row stored in the push_msg table: message type, user and session ids, avatar, name,
 * time, text and an unread count.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "push_msg")
public class MsgBean extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * msg_type and unread_num declare INTEGER as their column type explicitly.
	 */
	@Column(name = "msg_type", type = "INTEGER")
	public int msgType;
	
	@Column(name = "user_id")
	public long userId;

	@Column(name = "session_id")
	public long sessionId;

	@Column(name = "avatar_url")
	public String avatarUrl;
	
	@Column(name = "name")
	public String name;

	@Column(name = "time")
	public String time;

	@Column(name = "content")
	public String content;

	@Column(name = "unread_num", type = "INTEGER")
	public int unReadNum;
	
	public int ico;
}
