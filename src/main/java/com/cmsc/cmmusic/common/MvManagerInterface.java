/*
 * Exposes MV monthly-subscription operations in two styles. openMvMonth and mvDownload put their
 * arguments into a Bundle and hand off to CMMusicActivity with a type constant, so the outcome
 * arrives later through the callback. cancelMvMonth and getMvMonthQuery build an XML fragment,
 * wrap it with EnablerInterface.buildRequsetXml, post it through HttpPostCore on the calling
 * thread and parse the reply with XmlPullParserUtils. They return null whenever anything throws.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;

import com.cmsc.cmmusic.common.data.MVMonthPolicy;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;

/**
 * 
 * MV包月管理接口
 * 
 *
 */
class MvManagerInterface {
	
	/**
	 * 开通mv包月
	 * @param mContext
	 * @param serviceIds
	 * @param callback
	 */
	public static void openMvMonth(Context mContext, String[] serviceIds, CMMusicCallback<Result> callback) {
		Bundle info = new Bundle();
		info.putStringArray("serviceIds", serviceIds);
		// Returns at once; the Result reaches the callback only after the TYPE_MV_MONTH activity
		// finishes.
		CMMusicActivity.showActivityDefault(mContext, info,	CMMusicActivity.TYPE_MV_MONTH, callback);
	}
	
	/**
	 * 下载mv
	 * @param mContext
	 * @param mvId
	 * @param callback
	 */
	public static void mvDownload(Context mContext, String mvId, CMMusicCallback<OrderResult> callback) {
		Bundle info = new Bundle();
		info.putString("mvId", mvId);
		CMMusicActivity.showActivityDefault(mContext, info,	CMMusicActivity.TYPE_MV_DOWNLOAD, callback);
	}
	
	/**
	 * 取消mv包月
	 * @param mContext
	 * @param serviceId
	 * @return
	 */
	public static Result cancelMvMonth(Context mContext, String serviceId) {
		StringBuilder builder = new StringBuilder();
		builder.append("<serviceId>").append(serviceId).append("</serviceId>");
		String requestStr = EnablerInterface.buildRequsetXml(builder.toString());
		try {
			// Blocks the calling thread until the reply arrives.
			String responseStr = HttpPostCore.httpConnectionToString(mContext, "http://203.0.113.1:95/sdkServer/1.0/mv/cancel", requestStr);
			return XmlPullParserUtils.getResult(responseStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception, so null covers both network and parse failures.
		return null;
	}
	
	/**
	 * mv包月查询
	 * @param mContext
	 * @param serviceIds
	 * @return
	 */
	public static MVMonthPolicy getMvMonthQuery(Context mContext, String[] serviceIds) {
		// A null array returns before any request, but an empty array still posts a request that
		// carries no serviceId element.
		if (serviceIds == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (String serviceId : serviceIds) {
			// One element per id in array order, e.g. {"a","b"} gives
			// <serviceId>a</serviceId><serviceId>b</serviceId>.
			builder.append("<serviceId>").append(serviceId).append("</serviceId>");
		}
		String requestStr = EnablerInterface.buildRequsetXml(builder.toString());
		try {
			String responseStr = HttpPostCore.httpConnectionToString(mContext, "http://203.0.113.1:95/sdkServer/1.0/mv/query", requestStr);
			return XmlPullParserUtils.getMvMonthPolicy(responseStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
