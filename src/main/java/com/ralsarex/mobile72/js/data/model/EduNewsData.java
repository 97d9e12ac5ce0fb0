/*
 * Gson target for one pushed news item. It holds the item's own id and the source's id, title,
 * thumbnail, summary, creation time, link and creator. It adds section, publish time and
 * publisher, hot flag, sort order and city. The four other fields are generic strings, which the
 * inline notes assign to sign-up deadline, head limit, speaker and sign-up address. cityId is a
 * String here, while ActionDetailRet holds it as an int.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EduNewsData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public long id;			//文章id
	
	@SerializedName("sourceId")
	public long sourceId;	//源id
	
	@SerializedName("sourceTitle")
	public String sourceTitle;			//标题
	
	@SerializedName("sourceImgUrl")
	public String sourceImgUrl;		//内容缩略图
	
	@SerializedName("sourceSummary")
	public String sourceSummary;		//摘要
	
	@SerializedName("sourceCreateAt")
	public String sourceCreateAt;	//源创建时间
	
	@SerializedName("sourceLink")
	public String sourceLink;		//源链接
	
	@SerializedName("sourceCreateBy")
    public long sourceCreateBy;
	
	@SerializedName("sectionId")
	public int sectionId;
	
	@SerializedName("publishAt")
	public String publishAt;		//发布时间

	@SerializedName("publishBy")
	public long publishBy;			//发布人
	
	@SerializedName("hotStatus")
	public int hotStatus;			//是否是热点
	
	public String other1;			//报名截止时间
	
	public String other2;			//人数限制
	
	public String other3;			//主讲人
	public String other4;			//报名地址
	
	@SerializedName("orderBy")
	public long orderBy;				//排序号
	
	@SerializedName("cityId")
	public String cityId;				//城市ID
	
}
