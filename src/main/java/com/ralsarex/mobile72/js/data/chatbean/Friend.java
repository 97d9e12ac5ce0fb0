/*
 * Friend contact with id, name and group label, plus inherited status.
 */
package com.ralsarex.mobile72.js.data.chatbean;

/**
 * 好友
 */
public class Friend extends AbstractChatUser {

	private static final long serialVersionUID = 1L;
	
	public long id;
	public String name;
	public String group;

}
