/*
 * Login error packet carrying a code and a message; the constructor presets type to "error".
 */
package com.ralsarex.mobile72.js.data.chatbean;

public class LoginError extends BaseIn {

	private static final long serialVersionUID = 1L;
	
	public int code;
	public String msg;

	public LoginError(){
		super.type = TYPE_ERROR;
	}
}
