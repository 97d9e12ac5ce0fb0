/*
 * Linked item with an int id, a title, a link URL and a picture URL. The fixed serialVersionUID
 * keeps its serialized form compatible across builds.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SheQuDetail implements Serializable {

	private static final long serialVersionUID = 123208119328655055L;

	public int id;
	public String title;
	@SerializedName("linkUrl")
	public String linkUrl;
	@SerializedName("picUrl")
	public String picUrl;
}
