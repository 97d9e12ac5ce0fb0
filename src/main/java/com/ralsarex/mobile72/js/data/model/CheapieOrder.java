/*
 * Holds one subscribable type with its order state, timestamp, a select flag and a recommendation
 * type code.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class CheapieOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public long typeid;
	public String typename;
	public boolean isorder;
	public String timestamp;
	public boolean select;
	
	public long recType; // 1:没有我哟你订阅 2:上课时间 3:放学时间
}
