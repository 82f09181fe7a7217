/*
 * Each <AlbumInfo> element appends one entry to albumInfos, which stays null when none appear; the
 * count stays text.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * A page of albums.
 */
public class AlbumListRsp extends Result {

	private String resCounter;
	private List<AlbumInfo> albumInfos;

	public String getResCounter() {
		return resCounter;
	}

	public List<AlbumInfo> getAlbumInfos() {
		return albumInfos;
	}

}
