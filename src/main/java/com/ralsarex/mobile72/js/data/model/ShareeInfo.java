/*
 * One share recipient: status, read state, role and operation codes as ints, plus the recipient id
 * and share time as strings.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * {
     *        "status": 3,
     *        "readStus": 2,
     *        "role": 1,
     *        "oprType": 1,
     *        "sharee": "SHAREE_ID",
     *        "shareTime": "2013-08-01 17:56:26"
     *    }
     */
	public int status;
	/**
	 * The JSON key is spelled readStus, so the annotation must keep that exact spelling.
	 */
	@SerializedName("readStus")
	public int readStus;
	public int role;
	@SerializedName("oprType")
	public int oprType;
	public String sharee;
	@SerializedName("shareTime")
	public String shareTime;
}
