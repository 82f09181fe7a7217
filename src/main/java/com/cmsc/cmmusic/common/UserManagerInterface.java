/*
 * Static entry points for user and membership operations, in two styles. The page-opening methods
 * hand CMMusicActivity an empty Bundle plus a type constant, and the outcome comes back later
 * through the callback. The query methods post an XML request synchronously through HttpPostCore
 * and either return the raw response string or parse it with XmlPullParserUtils. Every failure is
 * printed and turned into a null return, so callers must treat null as "no answer" rather than
 * expect an exception.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;

import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.init.SmsLoginInfoRsp;

import java.io.IOException;

/**
 * 用户接口
 * @ClassName: UserManagerInterface
 *
 *
 */
public class UserManagerInterface {

	
	/**
	 * 功能描述: 获取用户信息
	 * 
	 * @param mContext
	 * @return [参数说明]
	 * 
	 * @return GetUserInfoRsp [返回类型说明]
	 * 
	 */

	public static GetUserInfoRsp getUserInfo(Context mContext){
		// Any exception from EnablerInterface is caught here, so this method never throws; a null
		// result means the lookup failed.
		try {
		return	EnablerInterface
			.getUserInfo(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	

	/**
	 * 邀请开通咪咕会员
	 * @Title: openMember 
	 * @param mContext 应用的上下文
	 * @param callback 回调函数
	 * @return void    返回类型
	 */
	public static  void openMember(Context mContext, 
			final CMMusicCallback<OrderResult> callback) {
		// The member page needs no parameters, so the Bundle stays empty and the type constant
		// alone selects the view.
		Bundle info = new Bundle();
		
		CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_OPEN_MEMBER, callback);
	
		
	}


	/**
	 * 开通包季会员页面
	 * @Title: openBjhy 
	 * @param mContext
	 * @param callback
	 * @return void    返回类型
	 */
	public static  void openBjhy(Context mContext, 
			final CMMusicCallback<OrderResult> callback) {
		Bundle info = new Bundle();
		
		// Same flow as openMember; only the type constant differs, choosing the package page
		// instead.
		CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_OPEN_BJHY, callback);
	
		
	}
	/**
	 * 实际开通包季
	 * @Title: openBJHY 
	 * @param mContext
	 * @param serviceId
	 * @param price
	 * @param callback
	 * @return void    返回类型
	 */
	public static  void openBJHY(Context mContext,String serviceId,String price,
			final CMMusicCallback<OrderResult> callback) {
		
		
		// TL.init() is called before the order is placed, the same order of steps that
		// getVibrateRingDownloadUrl uses.
		MiguSdkUtil.TL.init();
		EnablerInterface.openBjhy(mContext,serviceId,price,callback);
	}	
	
	public static  Result qureyBjhy(Context mContext) {
		
		try {
			// The body is an empty string, so the query carries no parameters of its own; a
			// network error and a parse error both end in null.
			String 	rspObject = HttpPostCore.httpConnectionToString(
					mContext,
					"http://203.0.113.10:95/sdkServer/1.0/user/bjhy/query",
					"");
		return	XmlPullParserUtils.getResult(rspObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	
	public static String queryBjhyPolicy(Context context) {
		// The request differs from queryMemberPolicy only in the type element, 6 here and 3 there;
		// both post to the same endpoint and return the raw XML unparsed.
		String 	reqObj = EnablerInterface.buildRequsetXml("<type>6</type>");
		 String 	rspObject = null;
	        // Only IOException is caught; rspObject then stays null and null is returned.
	        try {
	        	rspObject = HttpPostCore.httpConnectionToString(
	                    context,
	                    "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
	                    reqObj);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		return rspObject;
	}
	public static String queryMemberPolicy(Context context) {

        String 	rspObject = null;
        try {
             // Here the request is built inside the try block, but only IOException is caught, so
             // an exception of another type from building still propagates.
             String reqObj = EnablerInterface.buildRequsetXml("<type>3</type>");
            rspObject = HttpPostCore.httpConnectionToString(
                    context,
                    "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    reqObj);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return rspObject;
    }

	 /**
     * 申请会员的时候，需要再次验证一下登录
     * 
     * 
     */
    public static void smsAuthLogin(Context mContext, 
    		final CMMusicCallback<Result> callback) {
    	Bundle info = new Bundle();
		
		// The phone-number login page is opened, and its Result reaches callback when the page
		// finishes.
		CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_PHONE_NO_LOGIN, callback);
    }

	 public static SmsLoginInfoRsp smsAuthLoginValidate(Context context) {
	        // The token read from PreferenceUtil, wrapped in a token element, is the whole payload
	        // of the validation request.
	        String reqObj = EnablerInterface
	                .buildRequsetXml(
	                        "<token>" + PreferenceUtil.getToken(context) + "</token>");

	        try {
	        	String rspObject = HttpPostCore.httpConnectionToString(
	                    context,
	                    "http://203.0.113.10:95/sdkServer/1.0/crbt/smsAuthLoginValidate",
	                    reqObj);
	            // Parse failures are caught together with network failures, and both give null.
	            return   XmlPullParserUtils.getSmsLoginInfo(rspObject);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
}
