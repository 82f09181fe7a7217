/*
 * Order screen for opening the membership described in its prompt, built on OrderView.
 * initContentView adds a price label, and updateNetView hides baseView and fills that label from
 * policyObj. sureClicked sends the order through EnablerInterface.openBjhy and closes the activity
 * with whatever OrderResult comes back.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderResult;

public class OpenBjhyView extends OrderView {

	private static final String LOG_TAG = "OpenBjhyView";
	private TextView memPriceTxt;
	public OpenBjhyView(Context context, Bundle orderInfo) {
		super(context, orderInfo);
	}

	@Override
	protected void initContentView(LinearLayout contentView) {
		memPriceTxt = new TextView(mCurActivity);
		memPriceTxt.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
		contentView.addView(memPriceTxt);
	}
	
	private String getBjhyPrice() {
		// Passes an empty default price, unlike the ring-back month view, which supplies "10".
		return EnablerInterface.getPriceString(EnablerInterface.getPrice(policyObj, ""));
	}

	@Override
	protected void sureClicked() {
		try {
			// Only the net order type places an order; for any other type the confirm click does
			// nothing.
			switch (orderType) {
			case net:
				EnablerInterface.openBjhy(mCurActivity, EnablerInterface.getBizCode(policyObj), EnablerInterface.getPrice(policyObj, ""), new CMMusicCallback<OrderResult>() {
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
			// Only exceptions thrown while starting the order reach here; results reported later
			// go through the callback to closeActivity.
			e.printStackTrace();
			mCurActivity.showToast("开通失败");
		}
	}
	
	@Override
	protected void updateNetView() {
		baseView.setVisibility(View.GONE);
		setUserTip("点击“确认”将开通咪咕超清白金会员功能。\n\n开通即可获尊享权益：\n1、振铃、歌曲无限量下载；\n2、MV无限量观看；\n3、彩铃及数字专辑7折购。\n\n");
		// memPriceTxt is created in initContentView, so this assumes that method has already run.
		memPriceTxt.setText("会员开通价格："+getBjhyPrice()+"/月");
	}
	
}
