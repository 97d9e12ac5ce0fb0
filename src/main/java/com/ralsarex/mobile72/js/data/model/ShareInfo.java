/*
 * Share record decoded from nested JSON, as in the sample below. It holds the shared resource in
 * ShareRscID, the sharer, a share type, and the recipients wrapped in ShareeInfoList.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * {
            "shareRscID": {
                "objType": 1,
                "objID": "56ca0182-cb49-434a-85e0-fa67e9a492eb"
            },
            "sharer": "SHARER_ID",
            "shareType": 2,
            "shareeInfoList": {
                "length": 1,
                "shareeInfoList": [
                    {
                        "status": 3,
                        "readStus": 2,
                        "role": 1,
                        "oprType": 1,
                        "sharee": "SHAREE_ID",
                        "shareTime": "2013-08-01 17:56:26"
                    }
                ]
            }
        }
	 */
	@SerializedName("shareRscID")
	public ShareRscID shareRscID;
	public String sharer;
	@SerializedName("shareType")
	public int shareType;
	/**
	 * The JSON nests the recipient list inside an object with the same key name, so this field
	 * holds the wrapper, not the list itself.
	 */
	@SerializedName("shareeInfoList")
	public ShareeInfoList shareeInfoList;
}
