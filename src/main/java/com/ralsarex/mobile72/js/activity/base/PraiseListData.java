/*
 * Serializable holder for a praise list; Gson maps the JSON key praiseCount to praiseCount, and
 * praiseList binds by its field name.
 */
package com.ralsarex.mobile72.js.activity.base;

import com.google.gson.annotations.SerializedName;
import com.ralsarex.mobile72.js.data.model.Praise;

import java.io.Serializable;
import java.util.List;

/**点赞列表对象实体类*/
public class PraiseListData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("praiseCount")
	public long praiseCount;
	
	public List<Praise> praiseList;
}
