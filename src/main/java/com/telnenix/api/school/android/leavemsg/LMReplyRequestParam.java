/*
 * Holds a reply to a guestbook message and converts it into request parameters, sending the
 * numeric ids as decimal strings.
 */
package com.telnenix.api.school.android.leavemsg;

import com.telnenix.api.school.android.ClientParameters;
import com.telnenix.api.school.android.common.RequestParam;

/**提交留言数据**/
public class LMReplyRequestParam extends RequestParam {
	//回复留言
	private long whoReply;
	
	/**
	 * replyTo is sent as ruid, while whoReply goes out as uid.
	 */
	private long replyTo;
	private long msgId;
	
	private String content;
	
	public LMReplyRequestParam(long who, long to, long msgId, String content) {
		this.whoReply = who;
		this.replyTo = to;
		this.msgId = msgId;
		this.content = content;
	}
	
	@Override
	public ClientParameters getParams() {
		// Built fresh on each call. For example, msgId 42 yields guestbook_id "42".
		ClientParameters params = new ClientParameters();
		params.add("guestbook_id",String.valueOf(msgId));
		params.add("content", content);
		params.add("uid", String.valueOf(whoReply));
		params.add("ruid", String.valueOf(replyTo));
		return params;
	}

}
