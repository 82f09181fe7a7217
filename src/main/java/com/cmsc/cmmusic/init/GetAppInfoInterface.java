package com.cmsc.cmmusic.init;

import android.content.Context;

/**
 * <br>
 * 功能简述:该类主要用于获取本地应用的信息，比如渠道信息、证书签名信息、本设备的IMEI、IMSI等
 * 和移动端通信时用鉴权认证，均有开发者自行填写
 */
public class GetAppInfoInterface {
	
	/**
	 *<br> 
	 *方法说明：获取渠道代码，该代码需要开发者自行填写
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回本地应用中配置的渠道信息 值为String 类型
	 */
	public static String getChannelCode(Context mContext){
		// May return null when the metadata entry is missing.
		return GetAppInfo.getChannelCode(mContext);
	}
	
	/**
	 *<br> 
	 *方法说明：获取开发者的APP ID
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回本地应用中配置的开发者APP ID 值为String 类型
	 */
	public static String getAppid(Context mContext){
		return GetAppInfo.getAppid(mContext);
	}

	/**
	 *<br> 
	 *方法说明：获取本地应用的签名信息
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回本地应用采用的证书签名信息 值为String 类型
	 */
	public static String getSign(Context mContext){
		return GetAppInfo.getSign(mContext);
	}

	/**
	 *<br> 
	 *方法说明：获取本地应用的包名
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回本地应用的包名信息 值为String 类型
	 */
	public static String getPackageName(Context mContext){
		return GetAppInfo.getPackageName(mContext);
	}

	/**
	 *<br> 
	 *方法说明：获取SDK的版本信息
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回本SDK的版本信息 值为String 类型
	 */
	public static String getSDKVersion(){
		return GetAppInfo.getSDKVersion();
	}

	/**
	 *<br> 
	 *方法说明：获取网络模式，区分WiFi和数据流量
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回网络模式 值为String 类型
	 */
	public static String getNetMode(Context mContext) {
		return NetMode.WIFIorMOBILE(mContext);
	}

	/**
	 *<br> 
	 *方法说明：获取用户的IMSI
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回用户的IMSI信息 值为String 类型
	 */
	public static String getIMSI(Context mContext) {
		// Reads stored values through getIMSIbyFile, not the SIM lookup used by
		// GetAppInfo.getIMSI(Context).
		return GetAppInfo.getIMSIbyFile(mContext);
	}

	/**
	 *<br> 
	 *方法说明：获取已经授权后缓存在本地的token
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回本地缓存的token 值为String 类型
	 */
	public static String getToken(Context mContext){
		return GetAppInfo.getToken(mContext);
	}

	/**
	 *<br> 
	 *方法说明：判断SharedPreference中是否存在token
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回值为类型 值为boolean 类型
	 */
	public static boolean isTokenExist(Context mContext){
		return GetAppInfo.isTokenExist(mContext);
	}
	
	/**
	 *<br> 
	 *方法说明：判断本机是否存在IMSI，该方法最好容错处理
	 *<br> 
	 *输入参数：
	 *<br> 
	 *返回类型：返回值为类型 值为boolean 类型
	 */
	public static boolean isImsiExist(Context mContext){
		// getIMSIbyFile never returns null, so trim() is always reached. A whitespace-only value
		// counts as no IMSI.
		if (getIMSI(mContext).trim().length()!=0) {
			return true;
		}
		return false;
	}
	
}
