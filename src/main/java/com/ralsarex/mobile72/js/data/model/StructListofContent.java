/*
 * Holds a Gson-parsed contentList of WpContent entries and a separate length field; nothing here
 * keeps length equal to the list size.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StructListofContent implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("contentList")
	public List<WpContent> contentList;
	public int length;
}
