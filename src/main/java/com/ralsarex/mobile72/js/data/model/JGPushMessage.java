package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/**
 * Custom push message text (JSON) handed to MyReceiver; message_type 1 and 2 select the
 * notification switch.
 */
public class JGPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Public fields, so a JSON reader can fill them by name.
	 */
	public long message_id;
	public String message_title;
	public int message_type;
}
