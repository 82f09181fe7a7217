/*
 * Each <MusicInfo> element appends a recommended song; the list stays null if none appear.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * A page of recommended songs.
 */
public class SongRecommendResult extends Result {

	private String resCounter;
	private List<MusicInfo> musics;

	public String getResCounter() {
		return resCounter;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}

}
