/*
 * Adds a single downUrl to the result code and message.
 */
package com.cmsc.cmmusic.common.data;

/**
 * Answer carrying one download (or prelisten) URL.
 */
public class DownloadResult extends Result {

	private String downUrl;

	public String getDownUrl() {
		return downUrl;
	}

}
