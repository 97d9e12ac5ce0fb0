/*
 * Question file reference: a file name, a long time value and an int type. Result.data carries it.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsQuestions implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("fileName")
	public String fileName;
	@SerializedName("timeLine")
	public long timeLine;
	public int type;
}
