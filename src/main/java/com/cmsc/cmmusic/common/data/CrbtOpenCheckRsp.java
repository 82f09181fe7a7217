/*
 * Carries the result code plus the mobile number echoed in the answer.
 */
package com.cmsc.cmmusic.common.data;

/**
 * Answer to the check whether the ringback service is open for a mobile number.
 */
public class CrbtOpenCheckRsp extends Result {

	private String mobile;

	public String getMobile() {
		return mobile;
	}

}
