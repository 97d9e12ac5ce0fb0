/*
 * Outgoing chat packet. The constructors preset action to "send" and msg_type to an empty string.
 * The static helpers build a text or picture packet for a single user or a group and serialize it
 * with a default Gson, so field names such as content_type appear in the JSON exactly as declared.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import com.google.gson.Gson;

/**
 * 发送的聊天消息封包
 * to: 接收封包用户，接收类型为group时，值为群组id
 * content_type: 聊天内容类型，txt、audio、picture等
 * 
 */
public class SendMsg extends BaseOut{

	/**
	 * Values for content_type.
	 */
	public static final String TYPE_TEXT = "txt";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_PIC = "picture";
	
	private String content;
	private String msg_type;
	private Sendto to;
	private String content_type;  

	/**
	 * 创建给单个成员发送的文本消息
	 * 
	 * @param id
	 * @param content
	 * @return
	 */
	public static String createTextMsg(long id, String content){
		// A single recipient goes through the Sendto(id) constructor, while the group helpers pass
		// Sendto(id, "", "group").
		SendMsg msg = new SendMsg(id, content, TYPE_TEXT);
		return new Gson().toJson(msg);
	}
	
	/**
	 * 创建发送给群的消息
	 * @param id
	 * @param content
	 * @return
	 */
	public static String createGroupTextMessage(long id, String content){
		SendMsg msg = new SendMsg(new Sendto(id,"","group"), content, TYPE_TEXT);
		return new Gson().toJson(msg);
	}
	
	/**
	 * 创建发送给群的图片消息
	 */
	public static String createGroupPicMessage(long id, String content){
		SendMsg msg = new SendMsg(new Sendto(id,"","group"), content, TYPE_PIC);
		return new Gson().toJson(msg);
	}
	
	/**
	 * 创建给单个成员发送的图片消息
	 * 
	 * @param id
	 * @param content
	 * @return
	 */
	public static String createPicMsg(long id, String content){
		SendMsg msg = new SendMsg(id, content, TYPE_PIC);
		return new Gson().toJson(msg);
	}
	
	/**
	 * @param toID  接收对象
	 * @param content  发送的内容
	 * @param type  发送内容的类型：txt、audio、picture等
	 */
	public SendMsg(Sendto toID, String content, String type){
		this.to = toID;
		this.content = content;
    	this.content_type = type;
    	// msg_type starts empty; incoming messages echo this value in their own msg_type.
    	this.msg_type = "";
    	super.action = ACTION_SEND;
	}
	
	public SendMsg(long id, String content, String type){
		this(new Sendto(id), content, type);
	}
	
        
    public Sendto getTo() {
		return to;
	}

	public void setTo(Sendto to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msg_type;
	}

	public void setMsgType(String msgType) {
		this.msg_type = msgType;
	}

	public void setContentType(String contentType) {
		this.content_type = contentType;
	}

	public String getContentType() {
		return content_type;
	}

	@Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Covers only to, content and msg_type, one per CRLF-terminated line; content_type and
        // action are left out.
        result.append("to:" + this.to + "\r\n");      
        result.append("content:" + this.content + "\r\n");
        result.append("msg_type:" + this.msg_type + "\r\n");
        return result.toString();
    }  
}
