package com.ralsarex.mobile72.js.data.chatbean;

/**
 * Sender of a message: user id and nickname.
 */
public class Member {
	public long id;//用户id
	public String name;//用户昵称
}
