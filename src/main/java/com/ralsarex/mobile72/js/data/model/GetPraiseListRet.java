/*
 * Praise response: the Result2 status fields with a PraiseListData, holding a count and a list, in
 * data.
 */
package com.ralsarex.mobile72.js.data.model;

public class GetPraiseListRet extends Result2 {

	private static final long serialVersionUID = 1L;

	public PraiseListData data;
}
