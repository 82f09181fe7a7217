/*
 * musicInfo stays null unless the answer has a <MusicInfo> element.
 */
package com.cmsc.cmmusic.common.data;

/**
 * Answer carrying one song's information.
 */
public class MusicInfoResult extends Result {

	private MusicInfo musicInfo;

	public MusicInfo getMusicInfo() {
		return musicInfo;
	}

}
