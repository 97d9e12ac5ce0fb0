/*
 * Reply holding a single long ret value, decoded by field name.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class LogRet implements Serializable {

	private static final long serialVersionUID = 1L;

	public long ret;

}
