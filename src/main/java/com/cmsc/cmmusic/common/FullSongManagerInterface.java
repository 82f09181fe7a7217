/*
 * Static entry points for full-song downloads, gifting and policy lookup. One download overload
 * only packs the music id into a Bundle and launches CMMusicActivity, which shows the ordering
 * screen. The other overload, like giveFullSong, calls EnablerInterface directly with billing
 * details the caller already holds. getFullSongPolicy posts an XML request and returns the reply
 * as a string.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;

import com.cmsc.cmmusic.common.data.OrderResult;

import java.io.IOException;

/**
 * 全曲包服务接口
 */
public class FullSongManagerInterface {
	
    /**
	 * 获取全曲包下载地址
	 * @param mContext
	 * @param musicId 音乐ID
	 * @param callback 回调函数
	 */
    public static void getFullSongDownloadUrl(Context mContext, String musicId, CMMusicCallback<OrderResult> callback) {
    	Bundle bundle = new Bundle();
    	bundle.putString("MusicId", musicId);
    	// No request is made here; the TYPE_FULL_SONG type selects the screen that later reads the
    	// id stored under "MusicId".
    	CMMusicActivity.showActivityDefault(mContext, bundle, CMMusicActivity.TYPE_FULL_SONG, callback);
    }
    
    /**
	 * 获得全曲包下载地址
	 * @param mContext 应用的Context
	 * @param musicId 音乐ID
	 * @param bizCode 计费代码
	 * @param bizType 业务类型
	 * @param codeRate 下载码率
	 * @param price 价格
	 * @param memberType 成员类型
	 * @param hold2 预留字段
	 * @param callback 回调函数
	 */
    public static void getFullSongDownloadUrl(Context mContext, String musicId, String bizCode, String bizType, String codeRate, String price, String memberType, String hold2, CMMusicCallback<OrderResult> callback) {
        // Runs the TL init call before the direct request; the activity-based overload above does
        // not make it.
        MiguSdkUtil.TL.init();
        EnablerInterface.getFullSongDownloadUrl(mContext, musicId, bizCode, bizType, codeRate, price, memberType, hold2, callback);
    }
    
    /**
     * 赠送全曲包
     * @param mContext 应用的Context
     * @param receivemdn 被赠送的手机号码
     * @param musicId 音乐ID
     * @param bizCode 计费代码
     * @param bizType 业务类型
     * @param price 价格
     * @param memberType 成员类型
     * @param hold2 预留字段
     * @param callback 回调函数
     */
    public static void giveFullSong(Context mContext, String receivemdn, String musicId, String bizCode, String bizType, String price, String memberType, String hold2, CMMusicCallback<OrderResult> callback) {
    	// The music id is converted by getFullSong12Id before sending, and the fixed "PL204" code
    	// is passed along with the gift endpoint.
    	EnablerInterface.giveSong(mContext, "http://203.0.113.10:95/sdkServer/1.0/song/present", receivemdn, EnablerInterface.getFullSong12Id(musicId), bizCode, bizType, price, memberType, hold2, "PL204", callback);
    }
    
    /**
	 * 获取全曲包策略信息
	 * @param mContext
	 * @param musicId 音乐ID
	 * @return 获得的策略信息
	 */
    public static String getFullSongPolicy(Context mContext, String musicId) {
    	String xmlReq = EnablerInterface.buildGetSongPolicyRequsetXml(musicId);
        String result = null;
        
		try {
			// The reply comes back as the return value, so this method waits for the request. On
			// IOException the trace is printed and the method returns null.
			result = HttpPostCore.httpConnectionToString(mContext, "http://203.0.113.10:95/sdkServer/1.0/song/policy", xmlReq);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return result;
    }
}
