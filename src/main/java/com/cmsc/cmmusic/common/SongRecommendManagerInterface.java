/*
 * Fetches song recommendations from the SDK server. Each method wraps its query, if any, with
 * EnablerInterface.buildRequsetXml, posts it through HttpPostCore.httpConnection, and parses the
 * reply with XmlPullParserUtils.getSongRecommendResult. The calls return only after the response
 * is parsed, so they block the calling thread. Caught failures are logged and produce a null
 * return instead of a result object.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SongRecommendResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <h1>音乐推荐管理</h1>
 */
public class SongRecommendManagerInterface {
	
	/**
	 * <h1>推荐歌曲管理</h1>
     * 根据歌曲id获取推荐歌曲，失败时返回null
     * 
     * @param mContext
     *            上下文对象
     * @param contentId
     *            音乐ID
     * @param callback
     *            回调函数 
     */
	public static Result associateSongRecommend(
            Context mContext,
            String contentId,
            CMMusicCallback<SongRecommendResult> callback) {
		 String xmlReqContent;
		
			// The content ID is placed into the element exactly as given, without encoding.
			xmlReqContent =  "<contentId>" + contentId +"</contentId>";
			 xmlReqContent = EnablerInterface.buildRequsetXml(xmlReqContent);
			 try {
				InputStream recXml =HttpPostCore.httpConnection(mContext,"http://203.0.113.10:95/sdkServer/1.0/recommond/music", xmlReqContent);
				return XmlPullParserUtils.getSongRecommendResult(recXml);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		return null;
	}
	
	
	/**
	 * <h1>歌手歌曲推荐</h1>
     * 根据歌手名称获取推荐歌曲，失败时返回null
     * 
     * @param mContext
     *            上下文对象
     * @param singerName
     *            歌手名称
     * @param callback
     *            回调函数
     */
	public static Result associateSingerSongRecommend(
            Context mContext,
            String singerName,
            CMMusicCallback<SongRecommendResult> callback){
		 String xmlReqContent;
			try {
				 // The singer name is URL-encoded as UTF-8 before it goes into the element; for
				 // example, "A B" becomes "A+B". It is then sent to the same endpoint as the
				 // content-ID query.
				 xmlReqContent =  "<singerName>" + URLEncoder.encode(singerName, "UTF-8") +"</singerName>";
			 xmlReqContent = EnablerInterface.buildRequsetXml(xmlReqContent);
			 InputStream recXml =HttpPostCore.httpConnection(mContext,"http://203.0.113.10:95/sdkServer/1.0/recommond/music", xmlReqContent);
			 return XmlPullParserUtils.getSongRecommendResult(recXml);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		 
			return null;

		
	}
	
	/**
	 *  <h1>为你推荐</h1>
     * 获取为当前用户推荐的歌曲，失败时返回null
     * 
     * @param mContext
     *            上下文对象
     * @param callback
     *            回调函数 
     */
	public static SongRecommendResult likeSongRecommend(
            Context mContext,
            CMMusicCallback<SongRecommendResult> callback){
		 
			 try {
				// No query body is sent, so the server alone chooses the songs; this method and
				// dealSongRecommend differ only in the endpoint path.
				InputStream recXml =HttpPostCore.httpConnection(mContext,"http://203.0.113.10:95/sdkServer/1.0/recommond/msisdn", "");
				 return XmlPullParserUtils.getSongRecommendResult(recXml);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;

		
	}
	
	/**
	 * <h1>特惠推荐</h1>
     * 获取特惠推荐歌曲，失败时返回null
     * 
     * @param mContext
     *            上下文对象
     * @param callback
     *            回调函数 
     */
	public static SongRecommendResult dealSongRecommend(
            Context mContext,
            CMMusicCallback<SongRecommendResult> callback){
			 try {
				InputStream recXml =HttpPostCore.httpConnection(mContext,"http://203.0.113.10:95/sdkServer/1.0/recommond/coop", "");
				 return XmlPullParserUtils.getSongRecommendResult(recXml);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		
	}

}
