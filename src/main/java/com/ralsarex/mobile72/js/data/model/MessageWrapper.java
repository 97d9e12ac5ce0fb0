/*
 * Envelope that pairs an int type tag with a raw JSON string in json.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class MessageWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public String json;
}
