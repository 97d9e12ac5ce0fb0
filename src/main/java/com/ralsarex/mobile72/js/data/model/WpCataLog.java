/*
 * Describes one directory entry parsed by Gson, with its name, ids, level, timestamps, sharing
 * state and the tombstoned and moved markers. The serialized names match the field names,
 * including ETagOprType with its capitals.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WpCataLog implements Serializable
{
	private static final long serialVersionUID = 1L;
	@SerializedName("catalogName")
	public String catalogName;
	@SerializedName("parentCatalogId")
	public String parentCatalogId;
	@SerializedName("catalogID")
	public String catalogID;
	@SerializedName("catalogType")
	public int catalogType;
	@SerializedName("catalogLevel")
	public int catalogLevel;
	public String path;
	public String owner;
	public String modifier;
	@SerializedName("createTime")
	public String createTime;
	@SerializedName("updateTime")
	public String updateTime;
	@SerializedName("ETagOprType")
	public int ETagOprType;
	/**
	 * 目录是否被删除。1：已删除；0：正常。
	 */
	public int tombstoned;
	/**
	 * 远程目录是否被改名。1：已重命名；0：正常。
	 */
	public int moved;
	/**
	 * 目录版本号，服务器用32bit有符号整数来存储。
	 */
	@SerializedName("dirEtag")
	public long dirEtag;
	@SerializedName("shareType")
	public int shareType;
	@SerializedName("isShared")
	public boolean isShared;
	// 是否是固定目录(公共目录，分享目录）
	@SerializedName("isFixedDir")
	public int isFixedDir;
	// 是否是由客户端创建
	@SerializedName("isSynced")
	public int isSynced;
	//被分享者个数
	@SerializedName("shareDoneeCount")
	public int shareDoneeCount;
	
	/**
	 * The three setters return this so calls can be chained, as in new
	 * WpCataLog().setCatalogID(id).setCatalogName(name).setPath(path). Each assigns its value
	 * without checks.
	 */
	public WpCataLog setCatalogID(String catalogID)
    {
        this.catalogID = catalogID;
        return this;
    }
    public WpCataLog setCatalogName(String catalogName)
    {
        this.catalogName = catalogName;
        return this;
    }
    public WpCataLog setPath(String path)
    {
        this.path = path;
        return this;
    }
}
