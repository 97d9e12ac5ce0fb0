/*
 * A serializable author record with grade, city, school and class details. author_phone and
 * author_post are longs, so any leading zeros in those values are lost.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class YzzwAuthor implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public long create_userid;
	public int group_id;
	public int grade_id;
	public String grade_name;
	public int city_id;
	public String city_name;
	public String create_time;
	public long author_phone;
	public long author_post;
	public String school_name;
	public String author_name;
	public String clazz;
	public int is_writing;
}
