/*
 * Gson target for one question classification: id, name, status and category. It does not
 * implement Serializable.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

public class FeedBackQuestionClazz {

	public long id;

	@SerializedName("classifName")
	public String classifName;

	public int status;

	public String category;

}
