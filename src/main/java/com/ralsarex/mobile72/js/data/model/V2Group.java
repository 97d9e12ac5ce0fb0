/*
 * Groups FriendMem members under a group id and name. An instance is built either empty or from
 * all three values at once.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

public class V2Group {

	public V2Group() {
	}

	public V2Group(long groupId, String groupName, List<FriendMem> userList) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.userList = userList;
	}

	public long groupId;
	public String groupName;
	public List<FriendMem> userList;

	/**
	 * Returns 0 when userList is null instead of throwing.
	 */
	public int GetUserCount() {
		if (userList == null)
			return 0;
		return userList.size();
	}
}
