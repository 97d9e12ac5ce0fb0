/*
 * Describes a school by its local and remote ids and its name, plus the ids and names of its city
 * and county.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class V2School implements Serializable {
	private static final long serialVersionUID = 1L;
	public long school_id;
	public long school_remote_id;
	public String school_name;
	public int city_id;
	public String city_name;
	public int county_id;
	public String county_name;
}
