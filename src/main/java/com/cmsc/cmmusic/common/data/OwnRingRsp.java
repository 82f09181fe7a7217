/*
 * A Result subclass carrying an original ring's crbtId and listen URL, with plain accessors and a
 * toString for logging.
 */
package com.cmsc.cmmusic.common.data;

/**
 *	获取原创制作铃音的返回值
 */
public class OwnRingRsp extends Result {
	
	private String crbtId;
	private String listenUrl;
	public String getCrbtId() {
		return crbtId;
	}
	public void setCrbtId(String crbtId) {
		this.crbtId = crbtId;
	}
	public String getListenUrl() {
		return listenUrl;
	}
	public void setListenUrl(String listenUrl) {
		this.listenUrl = listenUrl;
	}
	@Override
	public String toString() {
		return "OwnRingRsp [crbtId=" + crbtId + ", listenUrl=" + listenUrl
				+ "]";
	}

}
