/*
 * Friends-list packet; the constructor presets type to "friends" and the packet carries the
 * friends list.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import java.util.List;

/**
 * 拉好友列表
 */
public class LoginSuccess extends BaseIn{

	private static final long serialVersionUID = 1L;
	public List<Friend> friends;
	
	public LoginSuccess()
	{
		super.type = TYPE_FRIENDS;
	}
}
