/*
 * Menu tag from the server: the menu id, its name and the URL of its mark image, mapped by Gson
 * through @SerializedName.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemNewTag implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("menuId")
	public long menuId;
	@SerializedName("menuName")
	public String menuName;
	@SerializedName("markImageURL")
	public String markImageURL;
	
}
