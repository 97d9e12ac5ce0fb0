/*
 * Score-save response with result, the saved KsScore in data, and desc.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class KsSaveScoreRet implements Serializable {

	private static final long serialVersionUID = 1L;
	public int result;
	public KsScore data;
	public String desc;

}
