/*
 * Holds a found user's name, school, friend flag and url in private fields.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class UserFound implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String school;
	private boolean isFriend;
	private String url;
}
