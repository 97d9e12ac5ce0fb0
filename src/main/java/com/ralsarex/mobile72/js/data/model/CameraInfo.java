/*
 * Gson target describing one class camera: its device, vcu id and viewing windows. Three weekday
 * windows are mapped, each as a start string and an end string. Gson skips any other JSON keys,
 * because no field matches them.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CameraInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	
	@SerializedName("classId")
	public long classId;
	
	@SerializedName("deviceId")
	public String deviceId;
	
	@SerializedName("deviceName")
	public String deviceName;
	
	@SerializedName("startTimeMon1")
	public String startTimeMon1;
	
	@SerializedName("endTimeMon1")
	public String endTimeMon1;
	
	@SerializedName("startTimeTue2")
	public String startTimeTue2;
	
	@SerializedName("endTimeTue2")
	public String endTimeTue2;
	
	@SerializedName("startTimeFri1")
	public String startTimeFri1;
	
	@SerializedName("endTimeFri1")
	public String endTimeFri1;
	
	@SerializedName("vcuId")
	public String vcuId;
}
