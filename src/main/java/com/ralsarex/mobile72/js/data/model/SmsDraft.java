/*
 * Persists an SMS draft as one row of the sms_draft table through ahibernate's @Table and @Column
 * annotations. Each public field maps to the named column, and the class adds no logic beyond what
 * it inherits from Base.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "sms_draft")
public class SmsDraft extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * The Java name differs from its column: num is stored as receiver_num, so any query must use
	 * the column name.
	 */
	@Column(name = "receiver_num")
	public int num;

	@Column(name = "content")
	public String content;

	@Column(name = "timing")
	public String timing;

	@Column(name = "send_type")
	public int sendType;

	@Column(name = "start_type")
	public int startType;

	@Column(name = "time_stamp")
	public long timeStamp;

	@Column(name = "jzzc_cb")
	public int jzzcCb;

	// 多个人接受
	@Column(name = "receiver_names")
	public String receiverNames;
	
	@Column(name = "receiver_ids")
	public String receiverIds;

	@Column(name = "account")
	public long account;
	
	@Column(name = "reply_msg_id")
	public long replyMsgId;
	
	@Column(name = "reply_name")
	public String replyName;

}
