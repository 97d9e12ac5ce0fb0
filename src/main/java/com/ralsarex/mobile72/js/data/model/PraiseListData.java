/*
 * Praise payload: the total praiseCount and the praiseList entries. Both are read from the JSON
 * separately; the count is not derived from the list size.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PraiseListData implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("praiseCount")
	public long praiseCount;
	
	@SerializedName("praiseList")
	public List<Praise> praiseList;
	
}
