/*
 * List reply wrapper carrying a result code, a description and EduNewsData items in push_contents.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class EduNewsRet implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int result;
	public String desc;
	public List<EduNewsData> push_contents;
}
