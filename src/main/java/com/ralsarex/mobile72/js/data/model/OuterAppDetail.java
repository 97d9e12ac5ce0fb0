/*
 * App catalogue entry decoded by Gson, with a static helper that turns appType into a category
 * label.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OuterAppDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * applicationId : 1	--应用ID
	 * applicationName:XXXX	--应用名称
	 * applicationImage:http://app.example	--应用图标链接地址
	 * content : XXX			--应用描述
	 * applicationUrl : XXX	--应用下载链接地址
	 * terminalType :         --终端类型：1-IOS，2-安卓
	 * packageName :  XX	    --包名,当IOS是URL Scheme
	 * appKey : APP_KEY	--用于客户端,签名使用，传递给开发者，用于客户端确定是哪个应用应用
	 * appSecret : APP_SECRET	--用于开发者服务器签名使用
	 */
	@SerializedName("appType")
	public int appType;
	public long id;
	@SerializedName("applicationName")
	public String applicationName;
	@SerializedName("applicationImage")
	public String applicationImage;
	@SerializedName("content")
	public String content;
	@SerializedName("applicationUrl")
	public String applicationUrl;
	@SerializedName("terminalType")
	public int terminalType;
	@SerializedName("packageName")
	public String packageName;
	@SerializedName("appKey")
	public String appKey;
	@SerializedName("appSecret")
	public String appSecret;
	
	/**
	 * The switch maps appType 1 to 4 to a label. Any other value, 0 included, returns the empty
	 * name set before the switch. For example, CategoryName(3) returns "资源类", and CategoryName(9)
	 * returns "".
	 */
	public static String CategoryName(int appType) {
		String name = "";
		switch (appType) {
		case 1: name = "乐学类";break;
		case 2: name = "游戏类";break;
		case 3: name = "资源类";break;
		case 4: name = "其他应用";break;
		}
		return name;
	}
}
