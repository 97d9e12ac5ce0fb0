/*
 * Maps one row of the smstemplate table, holding a type code and its content text through
 * ahibernate column annotations.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * 短信模板
 */
@Table(name = "smstemplate")
public class SmsTemplate extends Base implements Serializable {

	@Column(name = "type")
	public transient int type;

	@Column(name = "content")
	public transient String content;
}
