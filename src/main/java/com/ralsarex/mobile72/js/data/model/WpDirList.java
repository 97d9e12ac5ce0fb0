/*
 * Models one directory listing: sub-catalog and content list wrappers, the parent catalog ID and a
 * node count, each bound to its own JSON key.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WpDirList implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("catalogList")
	public StructListofCata catalogList;
	@SerializedName("contentList")
	public StructListofContent contentList;
	@SerializedName("parentCatalogID")
	public String parentCatalogID;
	@SerializedName("nodeCount")
	public int nodeCount;
}
