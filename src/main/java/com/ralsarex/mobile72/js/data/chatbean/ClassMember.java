/*
 * Online class member: user id and name, the id and name of the class, plus inherited status.
 */
package com.ralsarex.mobile72.js.data.chatbean;

/**
 * 班级在线成员
 */
public class ClassMember extends AbstractChatUser{

	private static final long serialVersionUID = 1L;
	
	public long id;
	public String name;
	public long class_id;
	public String class_name;
	
}
