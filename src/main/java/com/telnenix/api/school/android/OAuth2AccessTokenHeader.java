/*
 * Concrete signer that sends every request parameter beside the auth ones and signs with MD5.
 */
package com.telnenix.api.school.android;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OAuth2AccessTokenHeader extends HttpHeaderFactory {


	@Override
	public void addAdditionalParams(ClientParameters des, ClientParameters src) {
		des.addAll(src);
	}

	@Override
	public String generatenature(String data, Token token)
			throws ClientException {
		try {
			String str = "";
			MessageDigest md = MessageDigest
					.getInstance(HttpHeaderFactory.CONST_MD5);
			// Hashes the platform-default bytes of the string; each byte is masked to 0..255 and
			// written as two hex digits, e.g. 0x0A becomes 0a, giving 32 characters.
			byte[] buf = md.digest(data.getBytes());
			for (int i = 0; i < buf.length; i++) {
				String tempStr = Integer.toHexString(0xFF & buf[i]);
				if (tempStr.length() == 1) {
					str = str + '0' + tempStr;
				} else {
					str += tempStr;

				}
			}
			return str.toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public ClientParameters generatenatureList(ClientParameters bundle) {
		ClientParameters nvps = null;
		// Null or empty input yields null; otherwise only the access_token and v values are
		// copied.
		if (bundle == null || bundle.size() == 0) {
			return null;
		} else {
			nvps = new ClientParameters();
			String key = "access_token";
			nvps.add(key, bundle.getValue(key));
			key = "v";
			nvps.add(key, bundle.getValue(key));
		}
		return nvps;
	}

}
