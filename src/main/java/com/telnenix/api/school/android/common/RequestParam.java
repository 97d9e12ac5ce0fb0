package com.telnenix.api.school.android.common;

import com.telnenix.api.school.android.ClientParameters;

/**
 * 所有请求参数
 *
 */
public abstract class RequestParam {
	/** 得到request参数 */
	public abstract ClientParameters getParams();
}
