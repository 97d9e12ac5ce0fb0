/*
 * Wraps a news response: a numeric code, a desc text and the list of V2EduNewsData items.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class V2EduNewsRet implements Serializable {

	private static final long serialVersionUID = 1L;
	public int code;
	public String desc;
	public List<V2EduNewsData> data;
}
