/*
 * Holds one class board message with its class id, content, time and sender.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class BBS implements Serializable {

	public long id;
	public long classId;
	public String content;
	public String timestamp;
	public User sender;

}
