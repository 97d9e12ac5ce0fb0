/*
 * Read-count response: the Result2 status fields with a single EduNewReadCount object in data.
 */
package com.ralsarex.mobile72.js.data.model;

public class GetEduReadCountRet extends Result2 {
	
	private static final long serialVersionUID = 1L;
	public EduNewReadCount data;

}
