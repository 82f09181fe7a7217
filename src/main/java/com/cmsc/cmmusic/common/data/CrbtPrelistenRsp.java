/*
 * Only streamUrl is added to the result code and message.
 */
package com.cmsc.cmmusic.common.data;

/**
 * Answer carrying the prelisten stream URL of a ringback tone.
 */
public class CrbtPrelistenRsp extends Result {

	private String streamUrl;

	public String getStreamUrl() {
		return streamUrl;
	}

}
