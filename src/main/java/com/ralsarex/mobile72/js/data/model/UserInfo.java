/*
 * Pairs a User with profile details: age, constellation, email, area, summary and a friend flag.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	public User user;
	public String age;
	public String constellation;
	public String email;
	public String area;
	public String summary;
	public boolean isfriend;

	
}
