/*
 * Builds the ringback (caller tune) ordering screen on top of OrderView. initContentView adds the
 * member info, validity and price rows, updateNetView fills them from policyObj, and sureClicked
 * sends the order. updateNetView must run before a net-mode confirm, because it stores the bizinfo
 * that sureClicked needs. A purchase that returns code "301001" keeps the screen open and may
 * start the membership flow; any other result closes the activity with that result.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.UserInfo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 彩铃订购界面
 */
class RingbackOrderView extends OrderView {

	static final private String LOG_TAG = "RingbackOrderView";
	private TextView txtPrice;
	private TextView txtInvalidDate;
	/**
	 * Ringback policy from policyObj.getOptimizeCrbtPolicy(), stored by updateNetView and read by
	 * sureClicked for the purchase fields; it stays null until updateNetView has run.
	 */
	private BizInfo bizinfo;

	public RingbackOrderView(Context context, Bundle extraInfo) {
		super(context, extraInfo);
		
	}
	
	@Override
	protected void updateNetView() {
		MusicInfo musicInfo = policyObj.getMusicInfo();
		bizinfo = policyObj.getOptimizeCrbtPolicy();
		
		// This default tip is replaced when music or policy data is missing, or when the business
		// type is "28"; in that case the price row is also left blank.
		String userTip = "点击“确认”将该歌曲设置为您的彩铃";
		if (musicInfo == null || bizinfo == null) {
			userTip = "无法获取彩铃信息！";
		} else {
			txtInvalidDate.setText("彩铃有效期：" + getFormatTime( musicInfo ));
			
			if (!"28".equals(bizinfo.getBizType())) {
				txtPrice.setText("彩铃价格: " + EnablerInterface.getPriceString(bizinfo.getSalePrice()));
			} else {
				userTip = "无法订购！请先订购该彩铃所属数字专辑";
			}
			
			String monLevel = policyObj.getMonLevel();
			// Monthly level "3" hides the special-member promotion. Any other level, null
			// included, shows it, creating its view only while specMemInfoView is still null.
			if ("3".equals(monLevel)) {
				if (specMemInfoView != null) specMemInfoView.setVisibility(View.GONE);
			} else {
				if (specMemInfoView == null)
					contentView.addView(getSpecMemInfoView());
				updateSpecMemInfoView("推荐：开通咪咕特级会员专享彩铃订购7折优惠。");
			}
		}
		
		setUserTip(userTip);
		
		Log.d(LOG_TAG, "get url by net. user : " + policyObj.getMobile()
				+ " , price : " + txtPrice.getText());
		Log.d(LOG_TAG, "orderType : " + orderType + " , songName : " + curSongName +
				" , singerName : " + curSingerName);
	}
	
	/**
	 * Parses the compact yyyyMMdd validity string, then reuses the same formatter with a dashed
	 * yyyy-MM-dd pattern. A value that fails to parse is logged and yields an empty string, so the
	 * label shows only its prefix.
	 */
	private String getFormatTime(MusicInfo musicInfo){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");    
		String formatTime = "";
        try {
			Date date = sDateFormat.parse(musicInfo.getCrbtValidity());
			sDateFormat.applyPattern("yyyy-MM-dd");
			formatTime = sDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatTime;
	}
	

	@Override
	protected void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");
		CMMusicCallback<OrderResult> orderResultCallback;
		try {
			switch (orderType) {
			case net:
				Log.d(LOG_TAG, "buy Ringback");
				
				if (bizinfo == null)
					return;
				
				orderResultCallback = new CMMusicCallback<OrderResult>() {
					@Override
					public void operationResult(OrderResult result) {
						if ("301001".equals(result.getResCode())) {
							mCurActivity.showToast(result.getResMsg());
							UserInfo userInfo = policyObj.getUserInfo();
							String memLevel = null;
							// A missing user info leaves memLevel null, which is not "3", so the
							// membership view still opens.
							if (userInfo != null)
								memLevel = userInfo.getMemLevel();
							if (!"3".equals(memLevel)) {
								new Thread() {
									public void run() {
										try {
											intoOpenMemberView();
										} catch (IOException e) {
											e.printStackTrace();
										} catch (XmlPullParserException e) {
											e.printStackTrace();
										}
									};
								}.start();
							}
							
						} else {
							mCurActivity.closeActivity(result);
						}

					}
				};

				EnablerInterface.buyRingback(mCurActivity, curMusicID,
						bizinfo.getBizCode(), bizinfo.getBizType(), bizinfo.getSalePrice(), policyObj.getMonLevel(), bizinfo.getHold2(),
						orderResultCallback);
				break;
			case sms:
				Log.d(LOG_TAG, "Get download url by sms");
				// SMS mode closes at once with a null result; verifyCode mode only logs and keeps
				// the screen open.
				mCurActivity.closeActivity(null);
				break;
			case verifyCode:
				Log.d(LOG_TAG, "Get download url by sign code");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initContentView(LinearLayout contentView) {
		
		// The order of addView sets the vertical order: member info, validity date, then price.
		// Both text views must exist before updateNetView writes to them.
		contentView.addView(getMemInfoView());
		
		txtInvalidDate = new TextView(mCurActivity);
		txtInvalidDate.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
		contentView.addView(txtInvalidDate);
		
		txtPrice = new TextView(mCurActivity);
		txtPrice.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
		contentView.addView(txtPrice);
	}

}
