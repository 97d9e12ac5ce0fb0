/*
 * A share list reply: the shared entries plus a map from string keys to PublicUsers.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WpShareDataRet implements Serializable{
	private static final long serialVersionUID = 1L;
	public Map<String, PublicUsers> users;
	public List<WpShareData> result;
}
