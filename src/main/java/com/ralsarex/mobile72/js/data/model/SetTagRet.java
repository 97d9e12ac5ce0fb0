/*
 * Tag reply: the tags string and a flag saying whether they need updating.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class SetTagRet implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tags;
	public boolean need_update_tags;
}
