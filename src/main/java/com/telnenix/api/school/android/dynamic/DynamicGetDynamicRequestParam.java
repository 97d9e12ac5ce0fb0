package com.telnenix.api.school.android.dynamic;

import com.telnenix.api.school.android.ClientParameters;
import com.telnenix.api.school.android.common.RequestParam;

/** Only used by DynamicHelper, which nothing constructs. */
public class DynamicGetDynamicRequestParam extends RequestParam {

	/**
	 * This request sends no parameters, so the set is left empty.
	 */
	@Override
	public ClientParameters getParams() {
		return new ClientParameters();
	}
}
