/*
 * Holds one activity entry from a server list reply, read by Gson; ActMainRet carries a list of
 * these in act_params.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActData implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public String b1;
	@SerializedName("descImg2")
	public String descImg2;
	
	@SerializedName("maxBuyers")
	public int maxBuyers;
	public int buyers;
	public String address;

}
