/*
 * Wrapper for the recipient list inside ShareInfo: a length count and the ShareeInfo entries under
 * the inner shareeInfoList key.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShareeInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * shareeInfoList" : {
     *                  "shareeInfoList" : [ 
     *                     {
     *                          "status" : 1,
     *                          "readStus" : 1,
     *                          "role" : 1,
     *                          "oprType" : 1,
     *                          "sharee" : "jkldsfjlsf",
     *                          "shareTime" : "2012-04-20 12:00:00"
     *                      },
     *                      {
     *                          "status" : 1,
     *                          "readStus" : 1,
     *                          "role" : 1,
     *                          "oprType" : 1,
     *                          "sharee" : "jkldssdfsdf",
     *                          "shareTime" : "2012-04-20 12:00:00"
     *                      }                                             
     *                   ],
     *                   "length" : 2
     *              }
	 */
	public int length;
	/**
	 * length is decoded as its own JSON value, and nothing here computes it from the list. Code
	 * that reads one of them cannot assume the other matches.
	 */
	@SerializedName("shareeInfoList")
	public List<ShareeInfo> shareeInfoList;
}
