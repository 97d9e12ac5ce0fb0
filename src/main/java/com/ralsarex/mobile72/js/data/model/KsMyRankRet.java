/*
 * Own-rank response with result, one KsRankInfo in data, and desc.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class KsMyRankRet implements Serializable {

	private static final long serialVersionUID = 1L;
	public int result;
	public KsRankInfo data;
	public String desc;

}
