/*
 * A serializable user profile with IDs, names, a type, a friend flag, a profile URL and a
 * UserClazz list. The list stays null until it is assigned.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class singleUser implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public long id;
	public String name;
	public String nickname;
	public long type;
	public boolean is_friend;
	public long remote_id;
	public String profile_url;
	public String dn;
	public List<UserClazz> clazz;
}
