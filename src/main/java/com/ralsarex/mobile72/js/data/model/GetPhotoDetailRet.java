/*
 * Photo detail response: the Result2 status fields with one PhotoBean in data.
 */
package com.ralsarex.mobile72.js.data.model;

import com.telnenix.api.school.android.photo.PhotoBean;

public class GetPhotoDetailRet extends Result2 {

	private static final long serialVersionUID = 1L;
	public PhotoBean data;

}
