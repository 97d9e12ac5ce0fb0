/*
 * Checked exception carrying an auth status code and error text.
 */
package com.telnenix.school.social.auth;

public class AuthException extends Exception {

	private static final long serialVersionUID = -7853269647004337802L;
	private int statusCode;
	private String errorInfo;

	public AuthException(int statusCode, String errorInfo) {
		// The message is always "auth exception", so toString is overridden to show the code and
		// error text.
		super("auth exception");
		this.statusCode = statusCode;
		this.errorInfo = errorInfo;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	@Override
	public String toString() {
		return "statusCode:" + statusCode + " errorInfo:" + errorInfo;
	}

}
