/*
 * Wraps a single WpContent under the JSON key contentInfo, one nesting level deep.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WpContentPack implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("contentInfo")
	public WpContent contentInfo;
	
}
