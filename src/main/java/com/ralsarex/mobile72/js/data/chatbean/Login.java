package com.ralsarex.mobile72.js.data.chatbean;

/**
 * 登录封包: {"action":"login","token":"<access token>"}, the first frame on a new socket.
 */
public class Login extends BaseOut {

	private static final long serialVersionUID = 1L;

	public String token;

	public Login(String token) {
		// Set on the base so the encoded frame carries the login action.
		super.action = ACTION_LOGIN;
		this.token = token;
	}

	public static String constructJson(String token) {
		return ProtocolFactory.encodemsg(new Login(token));
	}
}
