/*
 * School record with ids, name, type, path, city and province, decoded by field name.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class School implements Serializable {
	public long id;
	public long remote_id;
	public String name;
	public int type;
	public String school_path;
	public String city_name;
	public String province_add;
}
