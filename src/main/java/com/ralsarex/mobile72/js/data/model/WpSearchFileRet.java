/*
 * A search reply: a result code plus a list of WpContentPack, each of which wraps one WpContent.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WpSearchFileRet implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public List<WpContentPack> result;
	
	@SerializedName("resultCode")
	public int resultCode;
}
