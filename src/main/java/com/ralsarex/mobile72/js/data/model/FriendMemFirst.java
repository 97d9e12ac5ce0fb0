package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class FriendMemFirst implements Serializable {

	public long id;
	public String name; // 姓名
	public String dn; // 电话
	public String avatar; // 头像
	public int type; // 类型
	/**
	 * Uses snake_case group_id and group_name, whereas FriendMem uses groupid and groupname.
	 */
	public long group_id; // 所属班级ID
	public String group_name; // 所属班级名称
}
