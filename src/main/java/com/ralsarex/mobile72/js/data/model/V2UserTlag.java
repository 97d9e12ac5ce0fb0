/*
 * Holds a flag string plus a user type and a city id, both kept as strings and read by Gson from
 * the userType and cityId keys.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class V2UserTlag implements Serializable {

	private static final long serialVersionUID = 1L;
	public String flag;
	@SerializedName("userType")
	public String userType;
	@SerializedName("cityId")
	public String cityId;


}
