/*
 * Identifies the sender of a message by user id and nickname.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import java.io.Serializable;

public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;//用户id
	public String name;//用户昵称
}
