/*
 * Names a shared resource by a string object id and an int object type; it fills the shareRscID
 * block of ShareInfo.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareRscID implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * "shareRscID": {
		 *             "objType": 1,
		 *             "objID": "56ca0182-cb49-434a-85e0-fa67e9a492eb"
		 *         },
	 */
	@SerializedName("objID")
	public String objID;
	@SerializedName("objType")
	public int objType;
}
