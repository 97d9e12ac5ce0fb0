/*
 * Dynamic feed response: the Result2 status fields plus a list of Dynamic entries in data.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class GetDyncamicRet extends Result2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<Dynamic> data;
}
