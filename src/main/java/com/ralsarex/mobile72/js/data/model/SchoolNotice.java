package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** One row of the school notice list. */
public class SchoolNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public String description;
	/**
	 * The server's time text as sent; nothing here parses it.
	 */
	public String created_at;

	public long getId() {
		return id;
	}
}
