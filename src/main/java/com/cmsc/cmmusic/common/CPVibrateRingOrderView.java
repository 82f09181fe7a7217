/*
 * Builds the order screen for a vibrate ring download, offering a standard and a high quality
 * radio choice plus a price row. initContentView creates the radio group with ids 100 and 101.
 * updateNetView reads the policy's biz entries and hides any choice that has no price. sureClicked
 * maps the checked id to a code rate and requests the download URL. The radio ids link those three
 * methods, so they must stay in step.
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

import java.util.ArrayList;

final class CPVibrateRingOrderView extends OrderView {
	private static final String LOG_TAG = "CPVibrateRingOrderView";
	private RadioGroup rdGroup;
	/**
	 * Price strings set by updateNetView; a non-blank value keeps the matching radio button
	 * visible, while null or blank hides it.
	 */
	private String sdPrice, hdPrice;
	private LinearLayout priceView;
	private Button openMonButton;
	/**
	 * Holds the last biz entry of type 11, 30 or 00 met in updateNetView, whether or not it
	 * produced a price.
	 */
	private BizInfo binfo;

	public CPVibrateRingOrderView(Context context, Bundle curExtraInfo) {
		super(context, curExtraInfo);
	}

	@Override
	protected void updateNetView() {
		setUserTip("点击“确认”直接下载来电铃声至手机");
        // Each entry of type 11, 30 or 00 may set a price: the resource code picks the standard or
        // high quality slot, and a later entry overwrites an earlier one for the same slot.
        ArrayList<BizInfo> bizInfos = policyObj.getBizInfos();		
	    if (bizInfos != null) {
	       for (BizInfo binfo : bizInfos) {
		      if (binfo != null) {
		         String bizType = binfo.getBizType();
		         Logger.i("TAG", "bizType = "+bizType);
		         // Type 11 entries take their price from the original price.
		         if ("11".equalsIgnoreCase(bizType)) {
			         this.binfo = binfo;
			         String resource = binfo.getResource();
			         if ("000018".equals(resource)) {
				        sdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
			         }else if("999992".equals(resource)){
				       hdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
			        }
		         }else if ("30".equalsIgnoreCase(bizType)) {
			       this.binfo = binfo;
			       String price = binfo.getOriginalPrice();
			       // Type 30 entries count only when their original price is non-blank, so an
			       // empty price leaves the slot unset and its button hidden.
			       if(price!=null && price.trim().length()>0){
			           String resource = binfo.getResource();
			           if ("000018".equals(resource)) {
				         sdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
			           }else if("999992".equals(resource)){
				         hdPrice = EnablerInterface.getPriceString(binfo.getOriginalPrice()) + "  ";
			           }
			        }
                  }else if ("00".equalsIgnoreCase(bizType)) {
			         this.binfo = binfo;
			         String resource = binfo.getResource();
			         // Type 00 entries use the sale price rather than the original price.
			         if ("000018".equals(resource)) {
				         sdPrice = EnablerInterface.getPriceString(binfo.getSalePrice()) + "  ";
			         }else if("999992".equals(resource)){
				         hdPrice = EnablerInterface.getPriceString(binfo.getSalePrice()) + "  ";
			         }
		         }
	           }
	       }
	    }
		// Relies on rdGroup built by initContentView; the button text is a fixed string, so the
		// computed price only decides whether the choice stays visible.
		if (sdPrice != null&&sdPrice.trim().length()>0) {
			final RadioButton sdButton = (RadioButton) rdGroup
					.findViewById(100);
			sdButton.setText("标清版（40kbps）/2.0 元");
		}else{
			final RadioButton sdButton = (RadioButton) rdGroup
					.findViewById(100);
			sdButton.setVisibility(View.GONE);
		}

		if (hdPrice != null&&hdPrice.trim().length()>0) {
			final RadioButton hdButton = (RadioButton) rdGroup
					.findViewById(101);
			hdButton.setText("高清版（128kbps）/2.0 元");
		}else{
			final RadioButton hdButton = (RadioButton) rdGroup
					.findViewById(101);
			hdButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");

		try {
			switch (orderType) {
				case net:
					Log.d(LOG_TAG, "Get download url by net");
					// The code rate is "0" for the standard id 100 and "1" for the high id 101,
					// and stays empty if no button is checked.
					String codeRate = "";
					switch (rdGroup.getCheckedRadioButtonId()) {
						case 100:
							codeRate = "0";
							break;
						case 101:
							codeRate = "1";
							break;
					}
					// The callback closes the screen with the returned OrderResult.
					EnablerInterface.getCPVibrateRingTimeDownloadUrl(mCurActivity,
							curExtraInfo.getString("MusicId"), codeRate, policyObj.getMonLevel(),
							new CMMusicCallback<OrderResult>() {

								@Override public void operationResult(OrderResult ret) {
									mCurActivity.closeActivity(ret);
								}
							});
					break;
				case sms:
					Log.d(LOG_TAG, "Get download url by sms");
					// The SMS path sends no request and closes the screen with a null result.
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
	protected void initContentView(LinearLayout layout) {
		rdGroup = new RadioGroup(mCurActivity);
		final RadioButton standRadio = new RadioButton(mCurActivity);
		standRadio.setText("标清版（40kbps）");
		standRadio.setId(100);
		// Standard is checked by default, so sureClicked sends code rate "0" unless the user picks
		// high quality.
		standRadio.setChecked(true);
		final RadioButton highRadio = new RadioButton(mCurActivity);
		highRadio.setText("高清版（128kbps）");
		highRadio.setId(101);
		rdGroup.addView(standRadio);
		rdGroup.addView(highRadio);
		layout.addView(rdGroup);
		layout.addView(getPriceView());
	}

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
		// The monthly button is added to the row but starts hidden.
		openMonButton.setVisibility(View.GONE);
		// open month on click
		openMonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		priceView.addView(openMonButton);
		return priceView;
	}
}
