/*
 * Holds a user's class placement as flat fields: class id and name, school id and name, city id
 * and name, and grade name.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class UserClazz implements Serializable {
	private static final long serialVersionUID = 1L;
	public long class_id;
	public String class_name;
	public long school_id;
	public String school_name;
	public int city_id;
	public String city_name;
	public String grade_name;
}
