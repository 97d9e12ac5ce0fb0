/*
 * Token parsed from a JSON response string by Token's JSON constructor.
 */
package com.telnenix.api.school.android;

public class OAuth2AccessToken extends Token {

	public OAuth2AccessToken(String rlt) {
		super(rlt);
	}

}
