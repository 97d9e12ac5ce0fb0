/*
 * Rank list response that reports status through result and desc rather than Result2's code, so
 * Result2.checkResult cannot take it.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class GetKsRankSqRet implements Serializable {

	private static final long serialVersionUID = 1L;
	public int result;
	public List<KsRankInfo> ranks;

	public String desc;

}
