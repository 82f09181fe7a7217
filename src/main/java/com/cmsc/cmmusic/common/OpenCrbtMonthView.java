/*
 * Order screen for the ring-back monthly package, built on OrderView. initContentView adds a price
 * label, and updateNetView hides baseView and fills the prompt and price from policyObj.
 * sureClicked sends curMusicID, the price and definedseq from the Bundle to
 * EnablerInterface.openRingbackMonth, then closes the activity with the returned OrderResult.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderResult;

public class OpenCrbtMonthView  extends OrderView {
	private static final String LOG_TAG = "OpenCrbtMonthView";
	private TextView monthPriceTxt;
	/**
	 * Fallback given to getPrice for both the label and the order, so the shown and the sent price
	 * come from the same call.
	 */
	private static final String Month_DEFAULT_PRICE = "10";
    private String definedseq;
	
	public OpenCrbtMonthView(Context context, Bundle orderInfo) {
		super(context, orderInfo);
		// Null when the Bundle has no "definedseq" entry; it is passed on unchanged.
		definedseq = orderInfo.getString("definedseq");
	}

	@Override
	protected void initContentView(LinearLayout contentView) {
		monthPriceTxt = new TextView(mCurActivity);
		monthPriceTxt.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
		contentView.addView(monthPriceTxt);
	}
	
	private String getMonthPrice() {
		return EnablerInterface.getPriceString(EnablerInterface.getPrice(policyObj, Month_DEFAULT_PRICE));
	}

	@Override
	protected void sureClicked() {
		try {
			// Only the net type places an order; other types ignore the click.
			switch (orderType) {
			case net:
				EnablerInterface.openRingbackMonth(mCurActivity, curMusicID, EnablerInterface.getPrice(policyObj, Month_DEFAULT_PRICE), definedseq, new CMMusicCallback<OrderResult>() {
					@Override
					public void operationResult(final OrderResult result) {
						mCurActivity.closeActivity(result);
					}
				});
				break;
			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
			mCurActivity.showToast("开通失败");
		}
	}
	
	@Override
	protected void updateNetView() {
		baseView.setVisibility(View.GONE);
		// Needs a non-null policyObj with at least one biz info, because the first description is
		// read without a check.
		setUserTip("您尚未开通“"+policyObj.getBizInfos().get(0).getDescription()+"”彩铃包月订购功能，请问您是否需要开通？\n\n");
		monthPriceTxt.setText("彩铃包月开通价格："+getMonthPrice()+"/月");
	}
}
