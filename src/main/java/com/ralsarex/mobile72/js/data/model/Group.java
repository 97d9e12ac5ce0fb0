/*
 * Contact group that the ahibernate annotations map to the groups table, and that is also
 * Serializable. groupType holds one of the GROUPTYPE_ codes, and toString dumps the fields,
 * members included, as indented text.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "groups")
public class Group extends Base implements Serializable {

	/**
	 * Group type codes for groupType, running from 1 to 5. The hex and decimal literals hold the
	 * same kind of value.
	 */
	public static final int GROUPTYPE_ZYTZ = 0x01;  //作业通知
	public static final int GROUPTYPE_BGDX = 0x02;
	public static final int GROUPTYPE_CLASSMEM = 0x03;
	public static final int GROUPTYPE_FRIEND = 4;
	public static final int GROUPTYPE_SCHOOL = 5;

	@Column(name = "groupId")
	public long groupId;
	@Column(name = "accountId")
	public transient long accountId;
	@Column(name = "groupName")
	public String groupName;
	@Column(name = "groupType")
	public int groupType;
	@Column(name = "groupMembersCount")
	public int groupMembersCount;
	@Column(name = "checked")
	public boolean checked;
	
	public List<User> groupMembers;

	@Override
	public String toString() {
		return "{\n" + "  groupId:" + groupId + ",\n" + "  groupName:" + groupName + ",\n"
				+ "  groupType:" + groupType + ",\n" + "  groupMembersCount:" + groupMembersCount + ",\n"
				+ "  checked:" + checked + ",\n" + "  groupMembers:" + User.parserList(groupMembers)
				+ ",\n" + "}";
	}
}
