/*
 * A directory reply holding a result code and a catalog ID next to the WpDirList payload.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WpDirRet implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Unannotated, so Gson reads this field from the key result.
	 */
	public WpDirList result;
	
	@SerializedName("resultCode")
	public int resultCode;
	
	@SerializedName("catalogId")
	public String catalogId;
	
}
