/*
 * Both fields are plain text taken from elements of the same name.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One background music for an own (DIY) ringback: its name and listening URL.
 */
public class OwnRingBackgroundMusicRsp extends Result {

	private String bgMusicName;
	private String listenUrl;

	public String getBgMusicName() {
		return bgMusicName;
	}

	public String getListenUrl() {
		return listenUrl;
	}

}
