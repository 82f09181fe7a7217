/*
 * Singer record; toString prints both fields for logs.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One singer: id and name.
 */
public class SingerInfo {

	private String singerId;
	private String singerName;

	public String getSingerId() {
		return singerId;
	}

	public String getSingerName() {
		return singerName;
	}

	@Override
	public String toString() {
		return "SingerInfo [singerId=" + singerId + ", singerName=" + singerName + "]";
	}

}
