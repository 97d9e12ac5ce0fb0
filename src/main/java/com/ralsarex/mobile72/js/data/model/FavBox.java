/*
 * Persists a saved message to the "favbox" table through ahibernate annotations. It keeps the
 * owning account, message id and type, student, query type, time, sender and content. accountId is
 * transient, so Java serialization skips it, and so does Gson by default.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "favbox")
public class FavBox extends Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "id")
	public long id;

	@Column(name = "accountId")
	public transient long accountId;

	@Column(name = "msg_id")
	public long msg_id;

	@Column(name = "msg_type")
	public int msg_type;

	@Column(name = "student_id")
	public long student_id;

	@Column(name = "query_type")
	public int query_type;

	@Column(name = "timestamp", length = 40)
	public String timestamp;

	@Column(name = "senderid")
	public String senderid;

	@Column(name = "sendername")
	public String sendername;

	@Column(name = "content", length = 140)
	public String content;
}
