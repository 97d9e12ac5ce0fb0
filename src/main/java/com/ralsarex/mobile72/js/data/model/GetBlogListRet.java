/*
 * Blog list response: the Result2 status fields plus the Blog entries in data.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

public class GetBlogListRet extends Result2 {
	
	private static final long serialVersionUID = 1L;
	public List<Blog> data;

}
