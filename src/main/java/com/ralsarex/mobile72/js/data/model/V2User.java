/*
 * Holds a user profile with role type, contact, area and class data. It decides what a viewer may
 * see or do by comparing this user's clazzes with the viewer's Clazz list. GetTelephone depends on
 * IsDisplayTel, and CanSendMessage repeats the same class match but also accepts friends.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class V2User implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_STUDENT = 2;
	public static final int TYPE_PARENTS = 3;
	public long id;
	public long remote_id;
	public String name;
	public String nickname;
	public String sex;
	public int type;//用户类型
	public String monthday;
	public int age;
	public String bbzx_class;
	public String dn;//手机号码
	public String e_mail;
	// 用户所在地
	public String current_area;
	public String current_province;
	public String current_city;
	//地址信息
	public String town_address;
	public String town_area;
	public String town_city;
	public String town_province;
	// 个性签名
	public String summary;
	// 所在学校和年级
	public List<V2Clazz> clazzes;
	public String qq;
	public String msn;
	public String star;
	public String year;
	public String profile_url_big;
	public String profile_url_middle;
	public String profile_url_small;
	public String create_at;
	public int xxt_flag;
	public String latest_login_at;
	public boolean is_friend;
	public boolean is_visible_dn;

	/**
	 * Maps the three TYPE_ constants to the parent, student and teacher labels; any other type
	 * yields "".
	 */
	public String GetTypeString() {
		String uType = "";
		switch (type) {
		case TYPE_PARENTS:
			uType = "家长";
			break;
		case TYPE_STUDENT:
			uType = "学生";
			break;
		case TYPE_TEACHER:
			uType = "老师";
			break;
		}
		return uType;
	}

	// 显示电话号 或者可以判断符合权限拨打
	public String GetTelephone(List<Clazz> curClazzs) {
		// Returns dn in full when IsDisplayTel allows it. Otherwise it keeps the first and last
		// three characters around five asterisks, so 12345678901 becomes 123*****901; a null dn or
		// one shorter than three characters gives "".
		String mTel = "";
		boolean isCanDisplay = IsDisplayTel(curClazzs);
		if (isCanDisplay) {
			mTel = dn;
		} else {
			if (dn == null || dn.length() < 3)
				mTel = "";
			else {
				int length = dn.length();
				String prefix = dn.substring(0, 3);
				String subfix = dn.substring(length - 3);
				mTel = prefix + "*****" + subfix;
			}
		}
		return mTel;
	}

	// 是否可以拨打电话
	public boolean IsDisplayTel(List<Clazz> curClazzs) {
		// Returns true only when some viewer class id equals a class_id in clazzes and
		// is_visible_dn is set. A null clazzes always gives false.
		boolean bRet = false;
		boolean bInClass = false;
		// 先判断是否有同班关系
		if (clazzes != null)
		for (Clazz clazz : curClazzs) {
			for (V2Clazz mClazz : clazzes) {
				if (clazz.id == mClazz.class_id) {
					bInClass = true;
					break;
				}
			}
		}
		if (bInClass) {
			// 判断是否可公开 才能显示
			if (is_visible_dn) {
				bRet = true;
			}
		}
		return bRet;
	}

	// 是否可发短信
	// 是否好友
	// 是否本班同学
	// 都不满足不能发
	public boolean CanSendMessage(List<Clazz> curClazzs) {
		// Returns true when the viewer shares a class with this user by id, or otherwise when
		// is_friend is set. Unlike IsDisplayTel, is_visible_dn plays no part here.
		boolean bRet = false;
		if (clazzes != null)
		for (Clazz clazz : curClazzs) {
			for (V2Clazz mClazz : clazzes) {
				if (clazz.id == mClazz.class_id) {
					bRet = true;
					break;
				}
			}
			// The inner break only ends the inner loop, so this leaves the outer loop once a
			// shared class is found.
			if (bRet) {
				break;
			}
		}

		if (!bRet && is_friend) {
			bRet = true;
		}
		return bRet;
	}
}
