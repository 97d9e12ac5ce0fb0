package com.telnenix.api.school.android.blog;

import com.telnenix.api.school.android.ClientParameters;
import com.telnenix.api.school.android.common.RequestParam;

/** Only named by BlogHelper, which nothing constructs. */
public class BlogGetBlogsRequestParam extends RequestParam {

	/**
	 * This request sends no parameters, so the set is left empty.
	 */
	@Override
	public ClientParameters getParams() {
		return new ClientParameters();
	}
}
