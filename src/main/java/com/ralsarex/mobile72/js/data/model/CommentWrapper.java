/*
 * Groups a comment count with the comment list. The list starts empty rather than null, and count
 * is kept apart from the list's size.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentWrapper implements Serializable {

	private static final long serialVersionUID = -1033923295501763048L;

	public int count;
	public List<Comment> comment = new ArrayList<Comment>();
}
