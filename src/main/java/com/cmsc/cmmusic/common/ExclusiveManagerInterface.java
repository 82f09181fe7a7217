package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;

import com.cmsc.cmmusic.common.data.OrderResult;

import java.io.IOException;

/**
 * 专属服务
 * 
 */
public class ExclusiveManagerInterface {
	/**
	 * 专属包次订购
	 * @param mContext 上下文
	 * @param copyId  CP唯一标识
	 * @param definedseq  CP透传参数
	 * @param callback 回调
	 */
    public static void exclusiveOnce(Context mContext, String copyId, String definedseq, CMMusicCallback<OrderResult> callback) {
    	Bundle info = new Bundle();
        // The CP id is passed under the "serviceId" key; orderType is fixed to "net".
        info.putString("serviceId", copyId);
        info.putString("orderType", "net");
        info.putString("definedseq", definedseq);
        
        CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_EXCLUSIVE, callback);
    }
	/**
	 * 专属包月/包次订购
	 * @param mContext      上下文
	 * @param copyId        CP唯一标识
	 * @param serviceId     专属业务id
	 * @param price         包次费用
	 * @param memberType    包月/包次
	 * @param definedseq    CP透传字段
	 * @param callback      回调
	 */
	public static void exclusiveTimesOrder(Context mContext, String copyId, String serviceId, String price, String memberType, String definedseq, CMMusicCallback<OrderResult> callback){
		MiguSdkUtil.TL.init();
		EnablerInterface.exclusiveTimesOrder(mContext, copyId, serviceId, price, memberType, definedseq, callback);

	}
	/**
	 * 扩展专属音乐业务（增值业务）和集成音乐能力业务查询
	 * @param mContext 上下文
	 * @param contentId  contentId
	 */
	public static String getServiceEx(Context mContext, String contentId){
		String result = null;
		// contentId "123" is sent as <contentId>123</contentId> inside the envelope from
		// buildRequsetXml.
		String request = EnablerInterface.buildRequsetXml("<contentId>"
				+ contentId
				+ "</contentId>");
		try {
			result = HttpPostCore.httpConnectionToString(mContext, "http://203.0.113.10:95/sdkServer/1.0/cp/serviceEx", request);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
