/*
 * The token is null when the answer has no <token> element.
 */
package com.cmsc.cmmusic.common.data;

/**
 * Answer to an SMS verify-code login: the token that later requests carry.
 */
public class SmsLoginAuthResult extends Result {

	private String token;

	public String getToken() {
		return token;
	}

}
