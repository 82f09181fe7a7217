/*
 * MV record; all three fields are text set from elements of the same name.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One MV: its id, name and singer.
 */
public class MVInfo {

	private String mvId;
	private String mvName;
	private String singerName;

	public String getMvId() {
		return mvId;
	}

	public String getMvName() {
		return mvName;
	}

	public String getSingerName() {
		return singerName;
	}

}
