/*
 * One praise on a feed entry: the praising user's id and nickname.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class DynamicPraise implements Serializable {

	private static final long serialVersionUID = 1L;

	public long user_id;

	public String nickname;

}
