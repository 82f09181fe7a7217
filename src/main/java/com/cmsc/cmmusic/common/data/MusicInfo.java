/*
 * Song record filled by the reflective parser; every field is text.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One song: ids, names and the ringback validity date (yyyyMMdd).
 */
public class MusicInfo {

	private String musicId;
	private String songName;
	private String singerName;
	private String albumName;
	/**
	 * The validity date is kept as raw text and is not checked or parsed here.
	 */
	private String crbtValidity;
	private String crbtId;

	public String getMusicId() {
		return musicId;
	}

	public String getSongName() {
		return songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getCrbtValidity() {
		return crbtValidity;
	}

	public String getCrbtId() {
		return crbtId;
	}

}
