package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/**
 * Plain holder with underscore field names, so the JSON keys must match these names exactly.
 */
public class Photo implements Serializable {
	/** id of photo */
	public long pid;

	/** parent id */
	public long aid;

	/** user id */
	public long uid;

	/** url of the photo */
	public String url_large;
	
	public String url_tiny;

	public String url_head;

	public String caption;

	/** the time the photo updated */
	public String time;

	/** views count */
	public int view_count;

	/** comments count */
	public int comment_count;
}
