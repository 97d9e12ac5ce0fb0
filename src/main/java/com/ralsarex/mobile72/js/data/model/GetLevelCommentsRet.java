/*
 * Layered comment response: the Result2 status fields plus LayeringCommentV2 threads in data.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

public class GetLevelCommentsRet extends Result2 {

	private static final long serialVersionUID = 1L;

	public List<LayeringCommentV2> data;
}
