/*
 * Weekly rank response with result, a KsRankBean in data, and desc.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class KsRankRet implements Serializable {

	private static final long serialVersionUID = 1L;
	public int result;
	public KsRankBean data;
	public String desc;

}
