/*
 * Photo list response: the Result2 status fields plus the PhotoBean items in data.
 */
package com.ralsarex.mobile72.js.data.model;

import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.List;

public class GetAlbumPhotosRet extends Result2 {

	private static final long serialVersionUID = 1L;
	public List<PhotoBean> data;

}
