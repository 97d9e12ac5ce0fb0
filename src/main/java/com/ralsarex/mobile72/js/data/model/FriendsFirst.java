/*
 * Has the same two lists as Friends, but typed as FriendMemFirst, and the friends key is plural.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class FriendsFirst implements Serializable {


	private static final long serialVersionUID = 1L;

	/**
	 * 好友
	 */
	public List<FriendMemFirst> friends;

	/**
	 * 同班同学
	 */
	public List<FriendMemFirst> class_members;

}
