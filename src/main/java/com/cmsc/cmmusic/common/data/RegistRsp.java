/*
 * Both fields are text, so callers compare isExistent against the strings "1" and "0".
 */
package com.cmsc.cmmusic.common.data;

/**
 * Whether the mobile number is already registered (isExistent "1") or not ("0").
 */
public class RegistRsp extends Result {

	private String isExistent;
	private String mobile;

	public String getIsExistent() {
		return isExistent;
	}

	public String getMobile() {
		return mobile;
	}

}
