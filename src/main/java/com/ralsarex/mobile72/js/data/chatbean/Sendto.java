package com.ralsarex.mobile72.js.data.chatbean;

/**
 * Receiver of a SendMsg: a user by id, or a group (type "group", id = the group's id). Gson
 * leaves the null name and type of a user out of the frame.
 */
public class Sendto {

	private long id;
	private String name;
	private String type;

	/**
	 * One-to-one receiver: name and type stay null and are left out of the frame.
	 */
	public Sendto(long id) {
		this.id = id;
	}

	public Sendto(long id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		return "id:" + id + " name:" + name + " type:" + type;
	}
}
