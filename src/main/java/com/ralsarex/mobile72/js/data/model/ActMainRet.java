/*
 * Gson target for a paged activity list reply: a result code and description, the page's ActData
 * entries, a last-page flag and one count for each activity state.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * json 转换类,用于解析服务端返回的json
 * 
 * @ClassName: ActMainRet
 * 
 */
public class ActMainRet implements Serializable {

	public int result;
	public String desc;

	public List<ActData> act_params;

	@SerializedName("isLastPage")
	public int isLastPage;//1表示已经是最后一页,0表示还有下页

	// 待活动数量
	public int willstartactnum;
	// 进行中活动数量
	public int startedactnum;
	// 已结束活动数量
	public int endactnum;
}
