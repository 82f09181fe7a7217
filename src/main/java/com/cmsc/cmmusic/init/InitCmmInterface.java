/*
 * Public entry points of SDK initialisation that delegate to GetAppInfo and InitCmm1.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;

/**
 * <br>
 * 功能简述:SDK 初始化的对外接口，如同 GetAppInfoInterface 之于 GetAppInfo
 */
public class InitCmmInterface {

	/**
	 *<br> 
	 *方法说明：判断是否已能识别用户（已存有 token，或本机 SIM 卡已初始化）
	 *<br> 
	 *返回类型：值为boolean 类型
	 */
	public static boolean isGetPhoneNumber(Context mContext) {
		// A stored token settles the question at once, without the SIM check.
		if (GetAppInfo.isTokenExist(mContext)) {
			return true;
		}
		try {
			// Any Throwable from the SIM check, errors included, is reported as false rather than
			// thrown.
			return InitCmm1.INIT_SUCCESS.equals(InitCmm1.initCheck(mContext));
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 *<br> 
	 *方法说明：当前联网的 SIM 卡序号；单卡设备返回 InitCmm1.SINGLE_CARD
	 *<br> 
	 *返回类型：值为int 类型
	 */
	public static int simWhichConnected(Context mContext) {
		// The context is not read: this always returns InitCmm1.SINGLE_CARD.
		return InitCmm1.SINGLE_CARD;
	}
}
