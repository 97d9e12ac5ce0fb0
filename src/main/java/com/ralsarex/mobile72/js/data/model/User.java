/*
 * Models a user account both as an ahibernate row of the user table and as a source of display
 * text. The annotated fields map to columns, while toString, parserList, getType, getName and the
 * two getDetailInfo methods turn those fields into strings. parserList builds on toString for each
 * element, and both detail methods take their role label from getType. The remaining getters and
 * setters copy fields without checks.
 */
package com.ralsarex.mobile72.js.data.model;

import android.text.TextUtils;

import com.ralsarex.mobile72.js.util.TextUtil;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 用户帐号
 */
@Table(name = "user")
public class User extends Base implements Serializable {
	@Column(name = "accountId")
	public long accountId; // 我所属的用户
	/**
	 * The Java field id is stored in the userId column, and getId and setId read and write this
	 * field, not remote_id.
	 */
	@Column(name = "userId")
	public long id; // 帐号用户
	@Column(name = "name")
	public String name;
	@Column(name = "groupId")
	public long groupId; // 组id
	@Column(name = "type", type = "INTEGER")
	public int type; // 用户类型
	@Column(name = "remote_id")
	public long remote_id; // 用户ID
	@Column(name = "school")
	public String school; // 用户学校
	@Column(name = "classname")
	public String classname; // 用户班级
	@Column(name = "province_add")
	public String province_add; // 用户所在地
	@Column(name = "nickname")
	public String nickname; // 用户别名
	@Column(name = "profile_url")
	public String profile_url; // 用户头像地址
	@Column(name = "checked", type = "INTEGER")
	public boolean checked;
	@Column(name = "timestamp")
	public String timestamp;
	@Column(name = "issend", type = "INTEGER")
	// 短信发送用，0表示默认，即当前对象已经发送过短信或者未选中状态，可以更改为选中状态；1表示当前对象是发送短信填写姓名后发送成功，可以置灰
	public int issend = 0;
	@Column(name = "tel")
	public String tel;
	@Column(name = "sex")
	public String sex;
	@Column(name = "dn")
	public String dn;

	public List<Clazz> clazz;

	/**
	 * Lists only id, name, type, remote_id, province_add, nickname and profile_url, each on its
	 * own line inside braces. A null field prints as the text null, and a trailing comma stays
	 * after the last entry.
	 */
	public String toString() {
		return new StringBuilder()
				.append("{")
				.append("\n  id:")
				.append(id)
				.append(",")
				.append("\n  name:")
				.append(name)
				.append(",")
				.append("\n  type:")
				.append(type)
				.append(",")
				.append("\n  remoteId:")
				.append(remote_id)
				.append(",")
				.append("\n  provinceAdd:")
				.append(province_add)
				.append(",")
				.append("\n  nickname:")
				.append(nickname)
				.append(",")
				.append("\n  profileUrl:")
				.append(profile_url)
				.append(",")
				.append("\n}")
				.toString();
	}

	/**
	 * Joins each user's toString output into a bracketed list. A null list gives "", while an
	 * empty list gives "[\n\n]".
	 */
	public static String parserList(List<User> users) {
		if (users != null) {
			StringBuffer sb = new StringBuffer("[\n");
			for (User item : users) {
				// The buffer is longer than its opening "[\n" only after the first item, so a
				// comma goes before every item but the first; two users give "[\n{...},{...}\n]".
				if (sb.length() > "[\n".length()) {
					sb.append(",");
				}
				sb.append(item.toString());
			}
			sb.append("\n]");
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Maps role code 1 to the teacher label, 2 to the student label and 3 to the parent label;
	 * every other code yields the empty string.
	 */
	public static String getType(int type) {
		String result = "";
		switch (type) {
		case 1:
			result = "教师";
			break;
		case 2:
			result = "学生";
			break;
		case 3:
			result = "家长";
			break;
		default:
			result = "";
			break;
		}
		return result;
	}

	/**
	 * Prefers nickname, treating both an empty value and the literal text "null" as missing. It
	 * then falls back to name under the same test, and finally to a fixed unnamed placeholder. The
	 * item must not be null.
	 */
	public static String getName(User item) {
		String name = item.nickname;
		if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
			// When TextUtil.isMobileNO accepts the nickname, characters 3 to 6 are replaced by
			// four asterisks, so a value like 12345678901 becomes 123****8901.
			if (TextUtil.isMobileNO(name)) {
				// 手机号中间四位打码
				name = new StringBuilder(name.substring(0, 3)).append("****")
						.append(name.substring(7)).toString();
			}
		} else {
			name = item.name;
			if (TextUtils.isEmpty(name) || "null".equals(name)) {
				name = "未命名";
			}
		}
		return name;
	}

	/**
	 * Joins sex and the getType label with a space, and adds the school after another space only
	 * when school is not null. A null sex is appended by StringBuilder as the text null.
	 */
	public String getDetailInfo() {
		if (school == null) {
			return new StringBuilder().append(sex).append(" ")
					.append(getType(type)).toString();
		} else {
			return new StringBuilder().append(sex).append(" ")
					.append(getType(type)).append(" ").append(school)
					.toString();
		}
	}

	/**
	 * Only type 2 gets sex, school and classname joined by spaces. Every other type returns just
	 * its getType label, which is empty for unknown codes.
	 */
	public String getDetailInfo2() {
		if (type == 2) {
			return new StringBuilder().append(sex).append(" ").append(school)
					.append(" ").append(classname).toString();
		} else {
			return getType(type);
		}
	}

	public static final int FmlNumTypeBase = 10;

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getRemote_id() {
		return remote_id;
	}

	public void setRemote_id(long remote_id) {
		this.remote_id = remote_id;
	}

	public String getProvince_add() {
		return province_add;
	}

	public void setProvince_add(String province_add) {
		this.province_add = province_add;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getIssend() {
		return issend;
	}

	public void setIssend(int issend) {
		this.issend = issend;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public List<Clazz> getClazz() {
		return clazz;
	}

	public void setClazz(List<Clazz> clazz) {
		this.clazz = clazz;
	}

	public static int getFmlnumtypebase() {
		return FmlNumTypeBase;
	}

}
