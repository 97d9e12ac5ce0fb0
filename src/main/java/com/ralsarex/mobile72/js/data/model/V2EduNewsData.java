/*
 * Holds one education news item parsed by Gson, where each @SerializedName key equals its field
 * name. blogId, id and other1 to other4 have no annotation and rely on Gson's default of using the
 * field name as the key.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class V2EduNewsData implements Serializable {
	private static final long serialVersionUID = 1L;
	public long blogId;
	public long id;
	@SerializedName("eduinfoid")
	public long eduinfoid;
	@SerializedName("eduinfotitle")
	public String eduinfotitle;
	@SerializedName("eduinfosummary")
	public String eduinfosummary;
	@SerializedName("sourceimg")
	public String sourceimg;

	@SerializedName("hotstatus")
	public int hotstatus;
	@SerializedName("orderby")
	public long orderby;
	@SerializedName("sourceid")
	public long sourceid;
	@SerializedName("createat")
	public String createat;
	@SerializedName("creatby")
	public long creatby;
	@SerializedName("sourcelink")
	public String sourcelink;

	/**
	 * Gson fills this from the isRead key; when the key is absent the field keeps its default,
	 * false.
	 */
	@SerializedName("isRead")
	public boolean isRead;

	@SerializedName("section_id")
	public int section_id;

	public String other1;
	public String other2;
	public String other3;
	public String other4;

}
