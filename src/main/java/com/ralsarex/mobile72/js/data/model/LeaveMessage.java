/*
 * Guestbook message whose string fields start as non-null empty text, so a key missing from the
 * JSON never leaves them null.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class LeaveMessage implements Serializable {

	public long guestbookid;
	public String content = "";
	public String sendtime = "";
	public long parentid;
	public String sendtoname = "";
	public long sendtoid;
	public String sendername = "";
	public long senderid;
	
	/**
	 * Explicit no-arg constructor; Gson calls it when one exists, so the field defaults above
	 * apply.
	 */
	public LeaveMessage() {
		
	}
}
