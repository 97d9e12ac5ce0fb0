/*
 * Base for packets received from the chat server: the type field decides which subclass
 * ProtocolFactory.decodechatin re-parses the JSON into. The TYPE_ constants are the known type
 * values.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import java.io.Serializable;

/**
 * 接封包基础类
 */
public class BaseIn implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public transient static String TYPE_ERROR = "error";
	public transient static String TYPE_FRIENDS= "friends";
	public transient static String TYPE_STATUS = "status";
	public transient static String TYPE_MESSAGE = "message";
	
	public String type;

}
