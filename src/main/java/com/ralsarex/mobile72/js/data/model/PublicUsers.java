/*
 * User profile from the server, decoded mostly by field name. It holds grade classes in grades,
 * then three stylesheet names and a login type at the end.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PublicUsers implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public int is_authenticated;
	public int xxt_flag;
	public long remote;
	public long login_count;
	public String nickname;
	public String create_at;
	public int credit;
	public int type;
	public String name;
	public String province_add;
	public String sex;
	public String feeling;
	public String dn;
	public int netdisk_level;
	public String latest_login_at;
	public String latest_nickname;
	public long netdisk_available_space;
	/**
	 * allfalg is read by that exact key, because Gson matches the field name as written.
	 */
	public boolean allfalg;
	public List<Clazz> grades;
	
	@SerializedName("classCss")
	public String classCss;
	@SerializedName("spaceCss")
	public String spaceCss;
	@SerializedName("ucenterCss")
	public String ucenterCss;
	@SerializedName("loginType")
	public int loginType;
}
