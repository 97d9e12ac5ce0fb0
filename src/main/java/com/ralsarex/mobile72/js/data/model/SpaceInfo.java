/*
 * Carries a user's space summary: the User itself, counts of blogs, photos, moods and guestbook
 * entries, plus school, class, sex and a friend flag.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class SpaceInfo implements Serializable {

	public User user;

	public int count_blog;
	public int count_photo;
	public int count_mood;
	public int count_guestbook;

	public String school;
	public String clazz;
	public String sex;
	public boolean isfriend;
}
