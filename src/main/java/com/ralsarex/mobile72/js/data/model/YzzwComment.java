/*
 * A serializable comment record with the writing ID, commenter IDs and names, the text, the
 * creation time and a replied-to user's ID and nickname.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class YzzwComment implements Serializable{
	private static final long serialVersionUID = 1L;
	public long id;
	public long writing_id;
	public long user_id;
	public long boss_id;
	public String content;
	public String create_time;
	public String user_name;
	public String user_nickname;
	public long replyed_user_id;
	public String replyed_user_nickname;
	public int user_identity;
	public int status;
}
