/*
 * Confirmation screen for opening the ringback service, built on OrderView's fields policyObj,
 * orderType, mCurActivity and baseView. initContentView creates the tip TextView, which
 * updateNetView later fills, so it must run first. The price shown and the order placed both come
 * from the first BizInfo of the policy.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

/**
 * 开通彩铃界面
 * 
 */
final class RingbackOpenView extends OrderView {

	private static final String LOG_TAG = "RingbackOpenView";

	private TextView txtRingbackTip;

	/**
	 * @category 构造方法
	 */
	public RingbackOpenView(final Context context, Bundle info) {
		super(context, info);
	}

	@Override
	protected void initContentView(LinearLayout contentView) {
		contentView.setPadding(0, 50, 0, 0);
		txtRingbackTip = new TextView(mCurActivity);
		txtRingbackTip.setTextAppearance(mCurActivity,
				android.R.style.TextAppearance_Medium);
		contentView.addView(txtRingbackTip);
	}

	@Override
	protected void sureClicked() {
		try {
			switch (orderType) {
			case net:
				// Only the net type places an order; a successful or failed result closes the
				// activity through the callback, and exceptions show a toast instead.
				BizInfo bizinfo = policyObj.getBizInfos().get(0);
				EnablerInterface.openRingback(mCurActivity,
						bizinfo.getBizCode(), bizinfo.getSalePrice(),
						new CMMusicCallback<OrderResult>() {

							@Override
							public void operationResult(OrderResult result) {
								mCurActivity.closeActivity(result);
							}
						});
				break;
			case verifyCode: // 验证码
				Log.d(LOG_TAG, "Get download url by sign code");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mCurActivity.showToast("开通失败");
		}
	}

	@Override
	protected void updateNetView() {
		String price = "";
		// The price stays empty when no policy or list is loaded, and getPriceString then formats
		// that empty string.
		if (policyObj != null && policyObj.getBizInfos() != null) {
			BizInfo bizinfo = policyObj.getBizInfos().get(0);
			price = bizinfo.getSalePrice();
		}
		Logger.i("TAG", "price = " + price);
		baseView.setVisibility(View.GONE);
		setUserTip("点击”确认“将开通彩铃功能\n");
		txtRingbackTip.setText("开通彩铃功能价格： "
				+ EnablerInterface.getPriceString(price));
	}
}
