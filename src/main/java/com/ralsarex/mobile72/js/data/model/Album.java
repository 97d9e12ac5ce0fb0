/*
 * Plain serializable holder for one photo album's ids, name, description, size, comment count,
 * timestamps and cover.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Album implements Serializable {

	public long albumid;
	public long uid;
	public String albumname;
	public String description;
	public int size;
	public int comment_count;
	public String create_time;
	public String update_time;
	public String cover;
	
}
