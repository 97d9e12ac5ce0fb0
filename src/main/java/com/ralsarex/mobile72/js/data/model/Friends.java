/*
 * Holds two FriendMem lists: the user's friends and the members of the same class.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class Friends implements Serializable {


	private static final long serialVersionUID = 1L;

	/**
	 * 好友
	 */
	public List<FriendMem> friend;

	/**
	 * 同班同学
	 */
	public List<FriendMem> class_members;

}
