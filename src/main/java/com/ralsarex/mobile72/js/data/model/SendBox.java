/*
 * Sent message row in the sendbox table, the outgoing counterpart of RecvBox, with a receiver
 * string in place of the sender fields.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "sendbox")
public class SendBox extends Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "msg_id")
	public long msg_id;
	@Column(name = "accountId")
	public transient long accountId;
	@Column(name = "receiver")
	public String receiver;
	@Column(name = "msg_type")
	public int msg_type;
	@Column(length = 40, name = "timestamp")
	public String timestamp;
	@Column(length = 140, name = "content")
	public String content;
	@Column(name = "query_type")
	public int query_type;
	@Column(name = "fav")
	public int fav;

	@Override
	public String toString() {
		// Prints the id, receiver, content and timestamp; msg_type, query_type, fav and accountId
		// are left out.
		return "{\n" + " msgId:" + msg_id + ",\n" + " receiver:" + receiver + ",\n" + " content:"
				+ content + ",\n" + " timestamp:" + timestamp + ",\n" + "}";
	}
}
