/*
 * Member level record; the level stays text as the answer sends it.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One member level the user can open.
 */
public class ClubUserInfo {

	private String memLevel;

	public String getMemLevel() {
		return memLevel;
	}

}
