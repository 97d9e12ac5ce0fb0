/*
 * Serializable class record with local and remote ids, its School, type, free space, display order
 * and template id.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Clazz implements Serializable {

	public long id;
	public String name;
	public long remote_id;
	public School school;
	public int type;
	public int available_space;
	public int display_order;
	public int template_id;
	
}
