/*
 * One shared entry: catalog info, content info, share details and the share time, each under its
 * own JSON key.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WpShareData implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("catalogInfo")
	public WpCataLog catalogInfo;
	@SerializedName("contentInfo")
	public WpContent contentInfo;
	@SerializedName("shareInfo")
	public ShareInfo shareInfo;
	@SerializedName("shareTime")
	public String shareTime;
}
