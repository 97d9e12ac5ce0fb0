/*
 * Type entry: a long typeid and its typename string.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class RecType implements Serializable {

	private static final long serialVersionUID = 1L;

	public long typeid;
	public String typename;

}
