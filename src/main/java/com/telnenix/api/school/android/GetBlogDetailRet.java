/*
 * Result2 subclass whose public data field carries a BlogBean blog detail.
 */
package com.telnenix.api.school.android;

import com.ralsarex.mobile72.js.data.model.Result2;
import com.telnenix.api.school.android.blog.BlogBean;

public class GetBlogDetailRet extends  Result2 {

	private static final long serialVersionUID = 1L;

	public BlogBean data ;
}
