/*
 * Holds a Gson-parsed catalogList of WpCataLog entries and a separate length field; nothing here
 * keeps length equal to the list size.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StructListofCata implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("catalogList")
	public List<WpCataLog> catalogList;
	public int length;
}
