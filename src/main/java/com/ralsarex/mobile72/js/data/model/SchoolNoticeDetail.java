package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A single school notice as shown by SchoolNoticeShowActivity. */
public class SchoolNoticeDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String description;
	/**
	 * Kept as the server's text; nothing here parses it.
	 */
	public String created_at;
}
