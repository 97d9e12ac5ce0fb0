/*
 * Describes a class by its local and remote ids, name and grade, and nests its V2School.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class V2Clazz implements Serializable {
	private static final long serialVersionUID = 1L;
	public long class_id;
	public String class_name;
	public long class_remote_id;
	public String grade_name;
	public V2School school;
}
