/*
 * Lets the user open the top membership level. The constructor builds a single pre-checked radio
 * button whose label shows the price taken from the inherited policyObj, and initContentView adds
 * a price line that updateNetView fills in. On confirm, the SMS path just pops back. The network
 * path pays for the first BizInfo through MiguSdkUtil.payMon. Its callback uses the launching
 * intent's ReqType to choose which previous view to return to and refresh with the new member
 * level.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.MVMonthPolicy;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.migu.sdk.api.CommonPayInfo;

/**
 * 会员开通界面类
 */
final class OpenMemberView extends OrderView {

	private final static String LOG_TAG = "OpenMemberView";

	public OpenMemberView(Context context,Bundle bundle) {
		super(context,bundle);

		// 开通级别
		memGroup = new RadioGroup(mCurActivity);
		// 会员
		RadioButton oMem = new RadioButton(mCurActivity);
		// The price is read from policyObj once, at construction; later policy changes reach only
		// memPriceTxt, through updateNetView, not this label.
		oMem.setText("特级会员（" + EnablerInterface.getPrice(policyObj,"") + "元/月，免彩铃功能费，彩铃7折，免费无限量下载振铃、歌曲）");
		oMem.setTag("2");// 设置默认的级别
		memGroup.addView(oMem);
		oMem.setChecked(true);

		// The choice goes into the inherited SMS area, so it is shown alongside the SMS order
		// option.
		smsView.addView(memGroup);
	}

	private RadioGroup memGroup;

	private TextView memPriceTxt;

	@Override
	protected void initContentView(LinearLayout contentView) {
		// updateNetView writes to this field, so initContentView has to run before any network
		// refresh.
		memPriceTxt = new TextView(mCurActivity);
		memPriceTxt.setTextAppearance(mCurActivity,
				android.R.style.TextAppearance_Medium);
		contentView.addView(memPriceTxt);
	}

	@Override
	protected void sureClicked() {

		// 获取开通的会员类型
		String mem="3";
		try {
			switch (orderType) {
			case sms:// 短信开通
				Log.d(LOG_TAG, "open member by sms");
				mCurActivity.popView(null); // 回到上一层
				break;

			case net:
				// 网络开通,取出会员的资费，调用支付接口
				BizInfo bizinfo = policyObj.getBizInfos().get(0);
				CommonPayInfo commonPayInfo = new CommonPayInfo();
				commonPayInfo.setPrice(bizinfo.getSalePrice());
				commonPayInfo.setProductId(bizinfo.getBizCode());

				MiguSdkUtil.payMon(mCurActivity,commonPayInfo,
						new CMMusicCallback<OrderResult>() {
							@Override
							public void operationResult(OrderResult t) {
								// ReqType comes from the activity's intent, with -1 when it is
								// absent. Value 16 hands the result to the own-ring view, 17
								// returns to the MV monthly view, and anything else returns to a
								// generic OrderView.
								if(mCurActivity.getIntent().getIntExtra("ReqType",-1) == 16){

									mCurActivity.popOwnRingView(t);
								}else if(mCurActivity.getIntent().getIntExtra("ReqType",-1) == 17){

									// popView's return value is cast to OpenMvMonthView, so
									// ReqType 17 must be used only when that view is the one
									// underneath.
									OpenMvMonthView rootView = (OpenMvMonthView)mCurActivity.popView(t);
									// Only result code "000000" updates the user info. Setting the
									// level to "3" makes OpenMvMonthView show "特级会员", hide its
									// open button and drop the promotion row. The fields are
									// copied into a new MVMonthPolicy because setPolicy takes that
									// type.
									if(rootView != null  && "000000".equals(t.getResCode())){
										if(policyObj.getUserInfo() != null)
											policyObj.getUserInfo().setMemLevel("3");
										MVMonthPolicy policy = new MVMonthPolicy();
										policy.setResCode(policyObj.getResCode());
										policy.setResMsg(policyObj.getResMsg());
										policy.setMobile(policyObj.getMobile());
										policy.setmVOrderInfos(policyObj.getmVOrderInfos());
										policy.setUserInfo(policyObj.getUserInfo());
										rootView.setPolicy(policy);
										rootView.updateNetView();
									}
								}else {
									OrderView rootView = (OrderView)mCurActivity.popView(t);
									if(rootView != null && "000000".equals(t.getResCode())){
										if(policyObj.getUserInfo() != null)
											policyObj.getUserInfo().setMemLevel("3");
										rootView.updateView(policyObj);
									}
								}

							}});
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
	protected void cancelClicked() {
		mCurActivity.popView(null); // 返回上一层
	}

	@Override
	protected void updateNetView() {
		// In network mode the base view is hidden, leaving only the tip and the price line.
		baseView.setVisibility(View.GONE);
		setUserTip("点击“确认”将开通咪咕特级会员功能，开通即可获尊享权益：\n"
				+ "1、音乐免费在线听；\n"
				+ "2、彩铃功能免费享；\n"
				+ "3、来电铃声/标清歌曲免费无限量下载；\n" + "4、订彩铃/赠送音乐7折优惠；\n"
				+ "5、专属铃音盒免费随心选；\n" + "6、会员活动秒杀获取；\n" + "7、咪咕音乐杂志免费看；\n\n");

		// The raw price from getPrice is passed through getPriceString for display, followed by
		// "/月".
		memPriceTxt.setText("会员开通价格："
				+ EnablerInterface.getPriceString(EnablerInterface.getPrice(
						policyObj, "")) + "/月");
	}
}
