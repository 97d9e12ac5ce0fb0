/*
 * A per-receiver wrapper holding a record ID, a receiver ID and a read flag around one nested
 * XxzxMsg.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XxzxMsgPack implements Serializable{
	private static final long serialVersionUID = 1L;
	public long id;
	@SerializedName("receiverId")
	public long receiverId;
	@SerializedName("readFlag")
	public int readFlag;
	public XxzxMsg message;
}
