/*
 * Turns a dynamic request parameter object into ClientParameters and passes them with the Context
 * to the shared Api, returning its list of Dynamic items. Any ClientException from Api propagates
 * to the caller.
 */
package com.telnenix.api.school.android.dynamic;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.telnenix.api.school.android.Api;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.ClientParameters;

import java.util.List;

public class DynamicHelper {

	private Api api;

	public DynamicHelper(Api api) {
		this.api = api;
	}

	public List<Dynamic> getDynamic(Context context, DynamicGetDynamicRequestParam params) throws ClientException {
		// params is dereferenced before any request is made, so it must not be null.
		ClientParameters clientParams = params.getParams();
		return api.getDynamic(context, clientParams);
	}
}
