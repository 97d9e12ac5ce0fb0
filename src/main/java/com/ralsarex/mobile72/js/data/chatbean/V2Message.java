/*
 * Incoming chat message like Message, with an added voiceTime; type is preset to "message", and
 * decodechatmessage_new is where these are parsed.
 */
package com.ralsarex.mobile72.js.data.chatbean;

public class V2Message extends BaseIn {
	public Member from;//发送者信息
	public String msg_type;//对应发送消息时msg_type的值
	public String timestamp;//发送消息的时间戳
	public String content;//聊天内容
	public String content_type;//聊天内容类型
	public int voiceTime;
	public long group_id;
	
	public V2Message(){
		super.type = TYPE_MESSAGE;
	}
}
