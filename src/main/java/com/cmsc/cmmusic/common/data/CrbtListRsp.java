/*
 * Items come from <MusicInfo> elements, because the list's element type decides the tag name; the
 * list stays null when there are none.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * A list of ringback tones (ringback box or default tones), each a MusicInfo with its crbtId.
 */
public class CrbtListRsp extends Result {

	private String resCounter;
	private List<MusicInfo> musics;

	public String getResCounter() {
		return resCounter;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}

}
