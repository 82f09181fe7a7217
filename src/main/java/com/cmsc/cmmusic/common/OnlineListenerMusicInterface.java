/*
 * Looks up a streaming address for a song: musicId and codeRate go into an XML request, which is
 * posted on the calling thread and parsed into a StreamRsp.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.StreamRsp;

/**
 * 
 * 在线听歌接口
 * 
 *
 */
public class OnlineListenerMusicInterface {
	/**
	 * 在线听歌流媒体地址查询
	 * @param mContext
	 * @param musicId
	 * @param codeRate
	 * @return
	 */
	public static StreamRsp getStream(Context mContext, String musicId, String codeRate) {
		StringBuilder builder = new StringBuilder();
		builder.append("<musicId>").append(musicId).append("</musicId>");
		builder.append("<codeRate>").append(codeRate).append("</codeRate>");
		String requestStr = EnablerInterface.buildRequsetXml(builder.toString());
		try {
			String responseStr = HttpPostCore.httpConnectionToString(mContext, "http://203.0.113.1:95/sdkServer/1.0/stream/query", requestStr);
			return XmlPullParserUtils.getStream(responseStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the post or the parse threw; the printed stack trace is the only record of
		// which one.
		return null;
	}
}
