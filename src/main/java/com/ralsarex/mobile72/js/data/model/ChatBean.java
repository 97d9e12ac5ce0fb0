/*
 * Minimal chat record holding an int id and the sender's long id.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class ChatBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public long from;
}
