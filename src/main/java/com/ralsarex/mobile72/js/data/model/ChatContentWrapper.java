/*
 * Pairs a display name with a piece of chat content as one serializable value.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class ChatContentWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	
	public String content;
}
