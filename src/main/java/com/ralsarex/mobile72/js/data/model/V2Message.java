package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message as received over IM (parsed from JSON by Mobile72Client.getReceiveMessage) and
 * shown by V2MessageView. Not the same as data.chatbean.V2Message.
 */
public class V2Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Sender's user id as a decimal string. */
	public String fromUserId;
	public String fromUserName;
	/** Body of a received message; wins over content when set. */
	public String sendContents;
	public String content;
	/** Message kind as a decimal string (1 text, 2 image "small#big", 3 voice); wins over sendType. */
	public String type;
	public int sendType;
	/** Display time; when null, sendtime is formatted instead. */
	public String sendTime;
	public Date sendtime;
	/** Voice length in seconds, as text. */
	public String voiceLength;
	/** 1 while an outgoing message is being sent. */
	public int sendFlag;
	/** "1" shows the time, "2" hides it. */
	public String timeFlag;

	public String getTimeFlag() {
		return timeFlag;
	}

	/** fromUserId as a number; 0 when it is missing or not a number. */
	public long getFromUserid() {
		// Long.parseLong throws NumberFormatException for null too, so a missing id also gives 0.
		try {
			return Long.parseLong(fromUserId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
