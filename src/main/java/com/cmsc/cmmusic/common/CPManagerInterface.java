/*
 * Static entry points for CP month and download operations. Some methods open the order activity
 * through CMMusicActivity.showActivityDefault, passing a Bundle of parameters and a screen type,
 * which then drives a view such as CPFullSongView. Others call EnablerInterface directly after
 * MiguSdkUtil.TL.init(). The rest build an XML request with EnablerInterface.buildRequsetXml and
 * either hand it to MiguSdkUtil with a callback or send it through HttpPostCore and return the
 * reply. Every caller value placed in XML passes through xmlText first. The query methods return
 * the response directly, so they block the calling thread.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.migu.sdk.api.CommonPayInfo;

import java.io.IOException;

/**
 * @ingroup CP包月接口类
 * 
 * @details 供CP调用的接口类
 */
public class CPManagerInterface {
	/**
	 * @brief 查询CP振铃按次下载地址（显示订购界面）
	 */
	public static void queryCPVibrateRingTimeDownloadUrl(Context mContext, String musicId,
			final CMMusicCallback<OrderResult> callback){
		Bundle info = new Bundle();
		info.putString("MusicId", musicId);
		// Only MusicId is passed; the activity chooses the screen from TYPE_CP_VIBRATE_RING.
		CMMusicActivity.showActivityDefault(mContext,info,CMMusicActivity.TYPE_CP_VIBRATE_RING,callback);
	}
	public static void getCPVibrateRingTimeDownloadUrl(Context mContext, String musicId,
			String codeRate, String memberType, final CMMusicCallback<OrderResult> callback){
	    // TL.init() runs before each direct EnablerInterface call in this class; the
	    // activity-based methods do not call it here.
	    MiguSdkUtil.TL.init();
		EnablerInterface.getCPVibrateRingTimeDownloadUrl(mContext, musicId, 
				codeRate, memberType, callback);
	}
	/**
	 * @brief 查询CP全曲按次下载地址（显示订购界面）
	 */
	public static void getCPFullSongTimeDownloadUrl(Context mContext, String musicId,
			final CMMusicCallback<OrderResult> callback){
		Bundle info = new Bundle();
		// Supplies the MusicId that CPFullSongView.sureClicked reads from its extras.
		info.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext,info,CMMusicActivity.TYPE_CP_FULL_SONG,callback);
	}
	/**
	 * Differs from the method above in letter case: it skips the screen and takes codeRate and
	 * memberType directly.
	 */
	public static void getCpFullSongTimeDownloadUrl(Context mContext, String musicId,
			String codeRate, String memberType, final CMMusicCallback<OrderResult> callback){
	    MiguSdkUtil.TL.init();
		EnablerInterface.getCPFullSongTimeDownloadUrl(mContext, musicId, 
				codeRate, memberType, callback);
	}
	/**
	 * @brief 开通CP包月
	 */
	public static void openCPMonth(Context mContext, String serviceId, String definedseq, final CMMusicCallback<OrderResult> callback){
		Bundle info = new Bundle();
		info.putString("serviceId", serviceId);
		info.putString("definedseq", definedseq);
		// openCPMonth and openAssociateMember open the same TYPE_OPEN_CPMONTH screen and differ
		// only in optCode (PL931 or PL409) and prodType ("0" or "1").
		info.putString("optCode", "PL931");
		info.putString("prodType", "0");
		
		CMMusicActivity.showActivityDefault(mContext,info,CMMusicActivity.TYPE_OPEN_CPMONTH,callback);
	}
	/**
	 * @brief 开通CP关联会员
	 */
	public static void openAssociateMember(Context mContext, String serviceId, String definedseq, final CMMusicCallback<OrderResult> callback){
		Bundle info = new Bundle();
		info.putString("serviceId", serviceId);
		info.putString("definedseq", definedseq);
		info.putString("optCode", "PL409");
		info.putString("prodType", "1");
		
		CMMusicActivity.showActivityDefault(mContext,info,CMMusicActivity.TYPE_OPEN_CPMONTH,callback);
	}
	public static void openCpMonth(Context mContext, String serviceId, String price, String definedseq, final CMMusicCallback<OrderResult> callback){
	    MiguSdkUtil.TL.init();
		EnablerInterface.openCPMonth(mContext, serviceId, price, definedseq, callback);
	}
	/**
	 * @brief 退订CP包月
	 */
	public static void cancelCPMonth(Context mContext, String serviceId, String price, final CMMusicCallback<OrderResult> callback){
		
		// prodType is 0 here and 1 in cancelAssMember; the two requests are otherwise identical.
		String request = EnablerInterface.buildRequsetXml("<serviceId>" +
				xmlText(serviceId) + "</serviceId><prodType>0</prodType>");
		String orderParam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/cp/cancel",request);
		// The service id doubles as the product id, and the price travels with the order parameter
		// built from the request to unsubscribeMon.
		CommonPayInfo commonPayInfo = new CommonPayInfo();
		commonPayInfo.setProductId(serviceId);
		commonPayInfo.setPrice(price);
		
		MiguSdkUtil.unsubscribeMon(mContext, commonPayInfo, orderParam, callback);
	}
	/**
	 * @brief 退订关联会员
	 */
	public static void cancelAssMember(Context mContext, String serviceId, String price, final CMMusicCallback<OrderResult> callback){
		
		String request = EnablerInterface.buildRequsetXml("<serviceId>" + 
				xmlText(serviceId) + "</serviceId><prodType>1</prodType>");
		String orderParam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/cp/cancel", request);
		CommonPayInfo commonPayInfo = new CommonPayInfo();
		commonPayInfo.setProductId(serviceId);
		commonPayInfo.setPrice(price);
		
		MiguSdkUtil.unsubscribeMon(mContext, commonPayInfo, orderParam, callback);
	}
	/**
	 * @brief 获取CP包月策略
	 */
	public static String queryCPMonthPolicy(Context mContext, String serviceId){
		try{
			String requestString = EnablerInterface.buildRequsetXml("<serviceId>" + 
					xmlText(serviceId) + "</serviceId><type>5</type>");
			// Returns the raw response string; an IOException is printed and becomes null, while
			// other exceptions propagate. queryAssMemberPolicy differs only in type 9 instead of
			// 5.
			return HttpPostCore.httpConnectionToString(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",requestString);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * @brief 获取关联会员策略
	 */
	public static String queryAssMemberPolicy(Context mContext, String serviceId){
		try{
			String requestString = EnablerInterface.buildRequsetXml("<serviceId>" + 
					xmlText(serviceId) + "</serviceId><type>9</type>");
			return HttpPostCore.httpConnectionToString(mContext,"http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo", requestString);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * @brief 查询CP包月状态
	 */
	public static QueryResult queryCPMonth(Context mContext, String serviceId){
		String request = EnablerInterface.buildRequsetXml("<serviceId>" +
				xmlText(serviceId) + "</serviceId><prodType>0</prodType>");
		try {
			// XmlPullParserUtils.queryCPMonth parses the reply; any exception from the request or
			// the parse yields null, so callers must null-check.
			return XmlPullParserUtils.queryCPMonth(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.10:95/sdkServer/1.0/cp/query", request));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * @brief 查询关联会员状态
	 */
	public static QueryResult queryAssMember(Context mContext, String serviceId, String assMemberkey){
		String request = EnablerInterface.buildRequsetXml("<serviceId>" +
				xmlText(serviceId) + "</serviceId><prodType>1</prodType><key>"+ xmlText(assMemberkey) +"</key>");
		try {
			return XmlPullParserUtils.queryCPMonth(HttpPostCore.httpConnection(mContext, 
					"http://203.0.113.10:95/sdkServer/1.0/cp/query", request));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * @brief 查询CP振铃下载地址
	 */
	public static void queryCPVibrateRingDownloadUrl(Context mContext, String serviceId, String musicId, String codeRate, final CMMusicCallback<OrderResult> callback){		
		// The three values are escaped and nested in the fixed order serviceId, musicId, codeRate;
		// the outcome arrives only through callback.
		String request = EnablerInterface.buildRequsetXml("<serviceId>" +
				xmlText(serviceId) + "</serviceId><musicId>" +
				xmlText(musicId) + "</musicId><codeRate>" +
				xmlText(codeRate) + "</codeRate>");
		String orderParam = MiguSdkUtil.buildOrderParam(mContext,"http://203.0.113.10:95/sdkServer/1.0/cp/rdownlink", request);
		MiguSdkUtil.order(mContext, orderParam, callback);
	}
	/**
	 * @brief 查询CP全曲下载地址
	 */
	public static void queryCPFullSongDownloadUrl(Context mContext, String serviceId, String musicId, String codeRate, final CMMusicCallback<OrderResult> callback){
		String request = EnablerInterface.buildRequsetXml("<serviceId>" +
				xmlText(serviceId) + "</serviceId><musicId>" +
				xmlText(musicId) + "</musicId><codeRate>" +
				xmlText(codeRate) + "</codeRate>");
		// Same request body as queryCPVibrateRingDownloadUrl; only the endpoint differs.
		String orderParam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/cp/sdownlink", request);
		MiguSdkUtil.order(mContext, orderParam, callback);
	}
	
	private static String xmlText(String value) {
		// String.valueOf turns null into the text "null" instead of failing, and htmlEncode
		// escapes markup characters, so a&b becomes a&amp;b.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
