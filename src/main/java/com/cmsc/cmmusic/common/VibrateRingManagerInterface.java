/*
 * Static entry points for the vibrate-ring feature. Ordering goes through CMMusicActivity, whose
 * ring view later calls getVibrateRingDownloadUrl with the chosen billing data. Policy, gifting
 * and preview requests go through EnablerInterface and HttpPostCore. The synchronous queries
 * return either raw XML or a parsed object, and null on failure.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;

import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.OrderResult;

import java.io.IOException;

/**
 * 振铃的管理实现
 * @ClassName: VibrateRingManagerInterface
 *
 *
 */
public class VibrateRingManagerInterface {

	/**
	 * 
	 * 功能描述: 获取一首振铃的下载地址
	 * 
	 * @param musicId
	 */
	public static void queryVibrateRingDownloadUrl(Context mContext, String musicId, 
			final CMMusicCallback<OrderResult> callback) {
		Bundle info = new Bundle();
		// The key "MusicId" must match the one VibrateRingOrderView reads back with
		// curExtraInfo.getString, or that view receives null.
		info.putString("MusicId", musicId);
		
		CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_VIBRATE_RING, callback);
	}
	
	/**
	 * 功能描述: 获取一首振铃的下载地址
	 * 
	 * void
	 */
	public static void getVibrateRingDownloadUrl(Context mContext, String musicId, 
			String bizCode, String bizType, String codeRate, 
			String price, String memberType, String hold2, 
			final CMMusicCallback<OrderResult> callback) {
		// TL.init() runs before delegating, the same order of steps openBJHY uses.
		MiguSdkUtil.TL.init();
		EnablerInterface.getVibrateRingDownloadUrl(mContext, musicId, bizCode, 
				bizType, codeRate, price, memberType, 
				hold2, callback);
	}
	
	/**
	 * 功能描述: 按musicId 获取该音乐的上下架、 铃音是否可打包订购的策略
	 * 
	 * @param musicId
	 * @return [参数说明]
	 * 
	 * @return String [返回类型说明]
	 * 
	 */

	public static String getVibrateRingPolicy(Context mContext, String musicId) {
		
		String reqObj = EnablerInterface
				.buildGetVibrateRingPolicyRequsetXml(musicId);
		String rspObject = null;
		try {
			// Only IOException is caught; the raw policy XML is returned, or null on failure.
			rspObject = HttpPostCore.httpConnectionToString(mContext,
					"http://203.0.113.10:95/sdkServer/1.0/ring/policy", reqObj);
		}catch (IOException e) {
			e.printStackTrace();
		}
		return rspObject;
	}
	
	/**
	 * 赠送振铃
	 * @Title: giveVibrateRing 
	 * @param mContext
	 * @param receivemdn 接收人
	 * @param musicId 赠送音乐id
	 * @param bizCode 计费code
	 * @param bizType 计费type
	 * @param price 价格可空
	 * @param memberType 
	 * @param hold2 
	 * @param callback 回调函数
	 * @return void    返回类型
	 */
	public static void giveVibrateRing(Context mContext, String receivemdn, String musicId, String bizCode, String bizType, 
			String price, String memberType, String hold2, final CMMusicCallback<OrderResult> callback) {
		// The generic giveSong path is reused with the ring present endpoint. musicId is passed
		// through getVibrateRing12Id first, and the fixed "PL936" argument is forwarded unchanged.
		EnablerInterface.giveSong(mContext, "http://203.0.113.10:95/sdkServer/1.0/ring/present",  
				 receivemdn,  
				EnablerInterface.getVibrateRing12Id(musicId),  bizCode, bizType,  price, memberType, hold2, "PL936", 
				callback);
	}
	
	/**
	 * 功能描述: 获取 电铃试听
	 * 
	 * @param mContext
	 * @param musicId
	 * @return [参数说明]
	 * 
	 * @return DownloadResult [返回类型说明]
	 * 
	 */

	public static  DownloadResult getRingPrelisten(Context mContext, String musicId){
		String musicIdXml =	"<musicId>"+musicId+"</musicId>";
		// The whole request body is the musicId element wrapped by buildRequsetXml; any exception,
		// including a parse error, yields null.
		String reqObj = EnablerInterface.buildRequsetXml(musicIdXml);
		 try {
			String rspObject = HttpPostCore.httpConnectionToString(
					mContext,
					"http://203.0.113.10:95/sdkServer/1.0/ring/query",
					reqObj);
			return  XmlPullParserUtils.getRingPrelisten(rspObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
