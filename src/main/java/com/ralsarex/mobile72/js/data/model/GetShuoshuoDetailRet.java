/*
 * Post detail response: the Result2 status fields with one ShuoShuoBeanNew in data.
 */
package com.ralsarex.mobile72.js.data.model;

public class GetShuoshuoDetailRet extends Result2 {

	private static final long serialVersionUID = 1L;

	public ShuoShuoBeanNew data;

}
