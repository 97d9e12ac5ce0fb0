/*
 * App list response: the Result2 status fields plus OuterAppDetail items in data.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

public class GetWonderfulAppListRet extends Result2 {

	private static final long serialVersionUID = 1L;

	public List<OuterAppDetail> data;

}
