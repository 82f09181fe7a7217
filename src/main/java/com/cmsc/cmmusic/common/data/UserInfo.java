/*
 * memLevel has a setter, so callers can change the level after parsing; mobile is only read.
 */
package com.cmsc.cmmusic.common.data;

/**
 * The user's mobile number and member level ("0" to "3", "3" is the top level).
 */
public class UserInfo {

	private String memLevel;
	private String mobile;

	public String getMemLevel() {
		return memLevel;
	}

	public void setMemLevel(String memLevel) {
		this.memLevel = memLevel;
	}

	public String getMobile() {
		return mobile;
	}

}
