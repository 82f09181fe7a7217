/*
 * Adapts the DownloadSongView order flow to vibrate rings. showOrderPolicyView fills the policy
 * page with ring-specific tips and two quality options, and downloadSong requests the ring URL
 * through EnablerInterface using the selected BizInfo. It then closes the hosting activity with
 * whatever result comes back.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

/**
 * 振铃的订购，继承自DownloadSongView
 */
final class VibrateRingOrderView extends DownloadSongView {
	
	private static final String LOG_TAG = "VibrateRingOrderView";

	/**
	 * @param context
	 * @param extraInfo
	 */
	public VibrateRingOrderView(Context context, Bundle extraInfo) {
		super(context, extraInfo);
	}


	@Override
	protected void showOrderPolicyView() {
		// 创建用户提示信息
		setUserTip("点击“确认”直接下载来电铃声至手机");
		// 创建包月提示信息
		setupMonTip("您已开通振铃包月下载功能，本月还可以免费下载");
		// 创建质量版本选择
		setupRadioButton(100, "000018", "标清版（40kbps）");
		// The two options differ only in their id and code string; each id must stay unique within
		// the view.
		setupRadioButton(101, "999992", "高清版（128kbps）");	
	}

	@Override
	protected void downloadSong(BizInfo bizinfo, String codeRate) {
		String bizCode = bizinfo.getBizCode();
		String bizType = bizinfo.getBizType();
		Log.d(LOG_TAG, "get url by net . bizCode : " + bizCode + " , bizType : " + bizType);
		// MusicId comes from the extras set by queryVibrateRingDownloadUrl, and
		// policyObj.getMonLevel() is passed as memberType.
		EnablerInterface.getVibrateRingDownloadUrl(mCurActivity, curExtraInfo.getString("MusicId"), bizCode, bizType, codeRate, bizinfo.getSalePrice(), 
				policyObj.getMonLevel(), bizinfo.getHold2(), new CMMusicCallback<OrderResult>() {
					@Override
					public void operationResult(OrderResult ret) {
						// Success or failure alike, the returned OrderResult closes the activity
						// and is handed on, so the view never stays open after the request
						// returns.
						mCurActivity.closeActivity(ret);	
					}
				});
		
	}

}
