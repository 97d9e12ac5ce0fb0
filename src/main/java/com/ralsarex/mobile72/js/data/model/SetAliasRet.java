/*
 * Alias reply: the alias string and a flag saying whether it needs updating.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class SetAliasRet implements Serializable {

	private static final long serialVersionUID = 1L;

	public String alais;
	public boolean need_update_alais;
}
