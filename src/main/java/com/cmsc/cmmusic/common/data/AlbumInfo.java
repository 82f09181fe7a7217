/*
 * Album record whose fields the reflective parser sets from elements of the same name, so renaming
 * a field changes its mapping.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One album: its id, name and singer.
 */
public class AlbumInfo {

	private String albumId;
	private String name;
	private String singerName;

	public String getAlbumId() {
		return albumId;
	}

	public String getName() {
		return name;
	}

	public String getSingerName() {
		return singerName;
	}

}
