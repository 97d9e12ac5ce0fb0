/*
 * Base for outgoing chat packets; action holds "login" or "send", and decodechatout reads it to
 * pick the subclass to re-parse into.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import java.io.Serializable;

public class BaseOut implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public transient static String ACTION_LOGIN = "login";
	public transient static String ACTION_SEND = "send";
	public BaseOut(){}
	
	public String action;
}
