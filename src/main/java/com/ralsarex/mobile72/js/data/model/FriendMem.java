/*
 * Contact entry with name, phone numbers, avatar, type and group, plus a Bitmap field for the
 * avatar image.
 */
package com.ralsarex.mobile72.js.data.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FriendMem implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_STUDENT = 2;
	public static final int TYPE_PARENTS = 3;

	public long id;
	public String name; // 姓名
	public String dn; // 电话
	public String dn2; // 手机
	public String avatar; // 头像
	public int type; // 类型
	public long groupid; // 所属班级ID
	public String groupname; // 所属班级名称

	public Bitmap headPortraits; //用户头像

	/**
	 * Maps type 1, 2 and 3 to the Chinese labels for teacher, student and parent. Any other value
	 * returns an empty string, never null.
	 */
	public String GetTypeString() {
		String strRet = "";
		switch (this.type) {
		case FriendMem.TYPE_TEACHER:
			strRet = "老师";
			break;
		case FriendMem.TYPE_STUDENT:
			strRet = "学生";
			break;
		case FriendMem.TYPE_PARENTS:
			strRet = "家长";
			break;
		default:
			break;
		}
		return strRet;
	}
}
