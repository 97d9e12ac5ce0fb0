/*
 * Holds one content item's metadata as Gson parses it from JSON, with each annotated field bound
 * to the JSON key named in its annotation. All fields are public and there is no logic, so callers
 * read and write them directly. The class is Serializable, so a whole instance can be passed
 * between components.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WpContent implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
		
	/**
	 * channel has no annotation, so Gson matches it by its Java field name only.
	 */
	public String channel;
	
	@SerializedName("contentID")
	public String contentID;//拉取教育互动目录为uuid
	
	@SerializedName("contentName")
	public String contentName;
	
	@SerializedName("contentType")
	public int contentType;
	
	/**
	 * contentSize is a long, so sizes beyond the int range survive parsing.
	 */
	@SerializedName("contentSize")//内容大小，单位K
	public long contentSize;
	
	@SerializedName("contentSuffix")
	public String contentSuffix;
	
	/**
	 * geoLocFlag is a String rather than an int, so its flag values have to be compared as text.
	 */
	@SerializedName("geoLocFlag")// 是否写入地理位置， 0-不写入；1-写入
	public String geoLocFlag;
	
	@SerializedName("fileVersion")
	public long fileVersion;
	
	@SerializedName("fileEtag")
	public String fileEtag;
	
	@SerializedName("contentOrigin")
	public int contentOrigin;
	
	@SerializedName("proxyID")
	public String proxyID;//对个人所有；EPE-教育
	
	@SerializedName("parentCatalogId")
	public String parentCatalogId;//对个人所有；EPE-教育
	
	/**
	 * The Java name starts with a capital letter, and the annotation pins the exact JSON key to
	 * it.
	 */
	@SerializedName("ETagOprType")
	public int ETagOprType;
	
	@SerializedName("encryptFlag")
	public int encryptFlag;
	
	@SerializedName("openType")
	public int openType;//10原始文件，11公开缩略图，12公开应用程序，13公开文字描述所有人都可看，个人所有
	
	@SerializedName("isShared")
	public boolean isShared;//个人所有
	
	@SerializedName("shareType")
	public int shareType;//1公开100私人/群个人所有
	
	@SerializedName("shareDoneeCount")
	public int shareDoneeCount;//个人所有
	
	@SerializedName("isFocusContent")
	public int isFocusContent;  //个人独有0非锁屏照片1锁屏照片(系统)
	
	@SerializedName("contentDesc")
	public String contentDesc;//共享内容 教育内容 能看到
	
	@SerializedName("contentTAGList")//教育内容，个人内容能看到，共享内容看不到
	public String contentTAGList;
	
	@SerializedName("auditResult")
	public int auditResult;//教育内容，个人内容能看到，共享内容看不到
	
	@SerializedName("commentCount")
	public int commentCount;//评论数
	
	@SerializedName("thumbnailURL")//内容缩略图URL地址
	public String thumbnailURL;
	
	@SerializedName("midthumbnailURL")
	public String midthumbnailURL;
	
	@SerializedName("bigthumbnailURL")
	public String bigthumbnailURL;
	
	@SerializedName("presentURL")//共享内容 教育内容 能看到
	public String presentURL;
	@SerializedName("presentHURL")//共享内容 教育内容 能看到
	public String presentHURL;
	@SerializedName("presentLURL")//共享内容 教育内容 能看到
	public String presentLURL;
	@SerializedName("uploadTime")
	public String uploadTime;//个人所有
	@SerializedName("updateTime")
	public String updateTime;//共享内容 教育内容 能看到
	
	//网盘用到的
	public int tombstoned;
	/**
	 * The fields from tombstoned down have no annotation, so Gson fills them only from keys
	 * spelled exactly like the field names. A key that is absent leaves zero or null.
	 */
	public String modifier;
	public String version;
	public String owner;
	public int transferstate;
	public int safestate;
	public String digest;
	public int moved;
}
