/*
 * Checked exception for client failures that carries an optional integer status code beside the
 * usual message and cause.
 */
package com.telnenix.api.school.android;

public class ClientException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;
	public final static int STATUSCODE_IOEXCEPTION = 100;
	/**
	 * -1 means no code; constructors without a statusCode argument leave it at -1.
	 */
	private int statusCode = -1;

	public ClientException() {
		super();
	}

	public ClientException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public ClientException(int statusCode, Exception cause) {
		super(cause);
		this.statusCode = statusCode;
	}

	public ClientException(Exception cause) {
		super(cause);
	}

	public ClientException(String detailMessage) {
		super(detailMessage);
	}

	public ClientException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public ClientException(String detailMessage, Exception cause) {
		super(detailMessage, cause);
	}

	public ClientException(String detailMessage, Exception cause, int statusCode) {
		super(detailMessage, cause);
		this.statusCode = statusCode;
	}

	/**
	 * Receives arguments statically typed Throwable; an argument typed Exception binds to the more
	 * specific (String, Exception) overload instead.
	 */
	public ClientException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ClientException(Throwable throwable) {
		super(throwable);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}
