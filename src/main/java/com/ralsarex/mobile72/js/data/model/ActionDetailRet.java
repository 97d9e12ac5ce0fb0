/*
 * Gson target for the detail reply of one activity. It combines the result code and description
 * with the activity's own fields: schedule, cover image, contact, text, buyer limit and count,
 * group-buy flags, age limit, fee type and prices. Each SerializedName pins its JSON key, so
 * renaming that Java field keeps the key unchanged.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 课程详情
 */
public class ActionDetailRet implements Serializable {

	private static final long serialVersionUID = 1L;

	public int result;
	public String desc;

	public long id;
	public String title;
	public String address;
	
	@SerializedName("startTime")
	public String startTime;
	@SerializedName("endTime")
	public String endTime;

	public String b1; // 封面图片的url
	public String contact; // 联系人
	public String description;
	public String content;

	@SerializedName("maxBuyers")
	public int maxBuyers; // 最多限定人数

	public int buyers; // 已人数

	public int groupbuyer; // 团购人数

	public int grouppurchaseflag; // 团购标志

	public int limit; // 年龄限制

	@SerializedName("feeType")
	public int feeType; // 费用类型

	@SerializedName("oriPrice")
	public int oriPrice; // 原价

	@SerializedName("nowPrice")
	public int nowPrice; // 现价

	@SerializedName("descImg2")
	public String descImg2;

	@SerializedName("cityId")
	public int cityId;

}
