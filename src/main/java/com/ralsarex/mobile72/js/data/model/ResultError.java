/*
 * Error reply carrying only an error message string.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class ResultError implements Serializable {

	private static final long serialVersionUID = 1L;

	public String error;

}
