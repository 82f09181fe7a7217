/*
 * Order screen for downloading a full song. initContentView adds a radio group of three quality
 * choices with ids 100, 101 and 102, plus a hidden month-subscription button. updateNetView reads
 * policyObj's biz infos and hides every choice for which no price was found. sureClicked maps the
 * checked id to a code rate and, on the net path, requests the link and closes the activity with
 * the result. The month button queries the song month policy on a worker thread and, through
 * mHandler, swaps the activity content to OpenSongMonthView.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.SongOpenPolicy;

import java.util.ArrayList;

/**
 * CP全曲下载界面显示
 */
final class CPFullSongView  extends OrderView {
	private static final String LOG_TAG = "CPFullSongView";
	/**
	 * Its button ids 100 to 102 are shared by initContentView, updateNetView and sureClicked, so
	 * changing one id means changing all three places.
	 */
	private RadioGroup rdGroup;
	private LinearLayout priceView;
	/**
	 * Starts GONE; nothing in this class makes it visible.
	 */
	private Button openMonButton;
	@Override
    protected void updateNetView() {
    	setUserTip("点击“确认”直接下载歌曲至手机");
		// 对全曲提供音质选择，默认标清
        ArrayList<BizInfo> bizInfos = policyObj.getBizInfos();
        if (bizInfos != null) {
            // Entries of type 11, 30 or 00 store a price under their resource code, and a later
            // entry for the same resource overwrites an earlier one. Type 30 is skipped when its
            // original price is null or blank, while types 11 and 00 are stored regardless.
            for (BizInfo binfo : bizInfos) {
                if (binfo == null) {
                    continue;
                }
                String bizType = binfo.getBizType();
                Logger.i("TAG", "bizType = " + bizType);
                if ("11".equalsIgnoreCase(bizType)) {
                	this.binfo = binfo;
                     String resource = binfo.getResource();
                     if ("000009".equals(resource)) {
                             // Every stored price ends in two spaces; the trim in the checks below
                             // removes them, so if getPriceString returns an empty string the
                             // choice still counts as unpriced.
                             sdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                     } else if ("020007".equals(resource)) {
                             hdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                     } else if ("020022".equals(resource)) {
                             dbPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                     }
                } else if ("30".equalsIgnoreCase(bizType)) {
                	this.binfo = binfo;
                     String p = binfo.getOriginalPrice();
                     if ((p != null) && (p.trim().length() > 0)) {
                             String resource = binfo.getResource();
                             if ("000009".equals(resource)) {
                                     sdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                             } else if ("020007".equals(resource)) {
                                     hdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                             } else if ("020022".equals(resource)) {
                                     dbPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                             }

                     }
                } else if ("00".equalsIgnoreCase(bizType)) {
					this.binfo = binfo;
                     String resource = binfo.getResource();
                     if ("000009".equals(resource)) {
                             sdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                     } else if ("020007".equals(resource)) {
                             hdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                     } else if ("020022".equals(resource)) {
                             dbPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
                     }
                }
        }
        }
        // Priced choices get a fixed label text; unpriced ones are set GONE and take no space in
        // the group.
        if (sdPrice != null && sdPrice.trim().length() > 0) {
        	RadioButton sdButton = (RadioButton)rdGroup.findViewById(100);
        	sdButton.setText("标清版（40kbps）/2.0 元");
        } else {
        	RadioButton sdButton = (RadioButton)rdGroup.findViewById(100);
        	sdButton.setVisibility(View.GONE);
        }
        if (hdPrice != null && hdPrice.trim().length() > 0) {
            RadioButton hdButton = (RadioButton)rdGroup.findViewById(101);
            hdButton.setText("高清版（128kbps）/2.0 元");
        } else {
        	RadioButton hdButton = (RadioButton)rdGroup.findViewById(101);
        	hdButton.setVisibility(View.GONE);
        }
        if (dbPrice != null && dbPrice.trim().length() > 0) {
        	RadioButton dbButton = (RadioButton)rdGroup.findViewById(102);
        	dbButton.setText("杜比高清版 /2.0 元");
        } else {
        	RadioButton dbButton = (RadioButton)rdGroup.findViewById(102);
			dbButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Filled only by updateNetView and never cleared, so a second call keeps prices found by the
	 * first; null means no matching biz info was seen.
	 */
	private String sdPrice;
	private String hdPrice;
	private String dbPrice;
    /**
     * Last biz info of type 11, 30 or 00 seen by updateNetView.
     */
    private BizInfo binfo;
	@Override
	protected void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");
		try {
			// orderType is inherited from OrderView; only the net branch requests a download link.
			switch (orderType) {
			case net: {
				Log.d(LOG_TAG, "Get download url by net");
				String codeRate = "";
				// Maps the checked id to a code rate: 100 gives "0", 101 gives "1", 102 gives "2".
				// With nothing checked the id is -1 and the code rate stays empty.
				switch (rdGroup.getCheckedRadioButtonId()) {
				case 100:
					codeRate = "0";
					break;
				case 101:
					codeRate = "1";
					break;
				case 102:
					codeRate = "2";
					break;
				}
				// MusicId comes from the Bundle built by
				// CPManagerInterface.getCPFullSongTimeDownloadUrl; the callback closes the
				// activity with whatever result arrives.
				EnablerInterface.getCPFullSongTimeDownloadUrl(mCurActivity, this.curExtraInfo.getString("MusicId"),
					codeRate, policyObj.getMonLevel(), new CMMusicCallback<OrderResult>() {
						@Override
						public void operationResult(OrderResult ret) {
							mCurActivity.closeActivity(ret);
						}
					});
				break;
			}
			case sms: {
				Log.d(LOG_TAG, "Get download url by sms");
				// Closes with a null result without requesting anything.
				mCurActivity.closeActivity(null);
				break;
			}
			case verifyCode:
				Log.d(LOG_TAG, "Get download url by sign code");
				break;
			}
		} catch (Exception e) {
			// Exceptions are only printed, and the screen stays open.
			e.printStackTrace();
		}
	}
	public CPFullSongView(Context context,Bundle extraInfo) {
		super(context,extraInfo);
	}
	
	@Override
	protected void initContentView(LinearLayout contentView) {
		this.rdGroup = new RadioGroup(mCurActivity);
		final RadioButton standSong = new RadioButton(mCurActivity);
		standSong.setText("标清版（40kbps）");
		standSong.setId(100);
		// Standard quality is checked by default, so confirming without touching the group sends
		// code rate "0".
		standSong.setChecked(true);
		
		final RadioButton highSong = new RadioButton(mCurActivity);
		highSong.setText("高清版（128kbps）");
		highSong.setId(101);
		
		final RadioButton dbSong = new RadioButton(mCurActivity);
		dbSong.setText("杜比高清版");
		dbSong.setId(102);
		
		rdGroup.addView(standSong);
		rdGroup.addView(highSong);
		rdGroup.addView(dbSong);
		
		contentView.addView(rdGroup);
		// The price row sits directly below the radio group.
		contentView.addView(getPriceView());
	}
	
	/**
	 * Each call creates new views and replaces priceView and openMonButton with them.
	 */
	protected LinearLayout getPriceView() {
		priceView = new LinearLayout(mCurActivity);
		priceView.setOrientation(LinearLayout.HORIZONTAL);
		priceView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT)); 
		priceView.setVisibility(View.VISIBLE);
		
		openMonButton = new Button(mCurActivity);
		openMonButton.setHeight(30);
		openMonButton.setText("开通包月");
		openMonButton.setGravity(Gravity.CENTER);
		openMonButton.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		openMonButton.setVisibility(View.GONE);
		openMonButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurActivity.showProgressBar("请稍候...");
				// The network query runs off the main thread; UI changes go back through mHandler.
				new Thread() {
					@Override
					public void run() {
						try {
							final SongOpenPolicy songOpenPolicy = EnablerInterface
									.querySongOpenPolicyByNet(mCurActivity);
							// Only a non-null policy with result code "000000" opens the month
							// screen; any other result, or any exception, shows a failure toast.
							if (songOpenPolicy != null
									&& "000000".equals(songOpenPolicy
											.getResCode())) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// policyObj receives the song month infos before
										// updateView, so the new screen is given the same policy
										// object with that list filled in.
										OpenSongMonthView songMonthView = new OpenSongMonthView(
												mCurActivity, new Bundle());
										mCurActivity.setContentView(songMonthView);
										policyObj.setSongMonthInfos(songOpenPolicy
												.getSongMonthInfos());
										songMonthView.updateView(policyObj);
									}
								});

							} else
								mCurActivity.showToast("请求失败");
						} catch (Exception e) {
							e.printStackTrace();
							mCurActivity.showToast("请求失败");
						} finally {
							// Runs on every path, so the progress bar may be hidden before the
							// posted Runnable has switched screens.
							mCurActivity.hideProgressBar();
						}
					}
				}.start();
			}
		});
	
		priceView.addView(openMonButton);

		return priceView;
	}

}
