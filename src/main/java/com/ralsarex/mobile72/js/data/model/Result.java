/*
 * Catch-all response that declares several status shapes side by side: code/desc,
 * resultcode/message, result/resultvalue, success, description and msg. Gson fills whichever keys
 * the JSON carries.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Result implements Serializable {
	public int code;
	public String desc;
	
	public int resultcode;
	public String message;
	public String url;
	
	public int result;
	public String resultvalue;
	
	public KsQuestions data;
	
	public boolean success;
	
	public String description;
	public String msg;
}
