/*
 * Received message row in the recvbox table, tied to an account through accountId and also
 * Serializable. toString prints a subset of its fields.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "recvbox")
public class RecvBox extends Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "msg_id")
	public long msg_id;
	@Column(name = "accountId")
	public transient long accountId;
	@Column(name = "sendername")
	public String sendername;
	/**
	 * senderid is stored as a String, unlike the numeric ids beside it.
	 */
	@Column(name = "senderid")
	public String senderid;
	@Column(name = "msg_type")
	public int msg_type;
	/**
	 * The column lengths cap timestamp at 40 and content at 140 in the table definition.
	 */
	@Column(length = 40, name = "timestamp")
	public String timestamp;
	@Column(length = 140, name = "content")
	public String content;
	@Column(name = "query_type")
	public int query_type;
	@Column(name = "student_id")
	public long student_id;
	@Column(name = "fav")
	public int fav;

	@Override
	public String toString() {
		// Prints the id, sender, type, content and time only; accountId, query_type, student_id
		// and fav are left out.
		return "{\n" + "  msgId:" + msg_id + ",\n" + "  sendername:" + sendername + ",\n"
				+ "  senderid:" + senderid + ",\n" + "  msgType:" + msg_type + ",\n" + "  content:"
				+ content + ",\n" + "  timestamp:" + timestamp + ",\n" + "}";
	}
}
