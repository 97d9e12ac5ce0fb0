/*
 * Serializable base for chat contacts, giving each a shared status string.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import java.io.Serializable;

public abstract class AbstractChatUser implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String status;

}
