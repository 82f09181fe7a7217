/*
 * Shows a digital album purchase screen with the sales count, album price, a fixed quantity of one
 * and a tip, then orders the album on confirm. initContentView creates the text views that
 * updateNetView later fills from the order policy, so it must run first. Both the price display
 * and the order go through getPhonePayTypeBizInfo, which keeps the shown price and the charged biz
 * entry the same.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.AlbumInfo;
import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

import java.util.ArrayList;

class DigitalAlbumOrderView extends OrderView {

	private static final String LOG_TAG = "DigitalAlbumOrderView";

	private TextView sumTextView, priceTextView;

	public DigitalAlbumOrderView(Context context, Bundle extraInfo) {
		super(context, extraInfo);
	}

	@Override protected void initContentView(LinearLayout layout) {
		sumTextView = new TextView(mCurActivity);
		sumTextView.setTextAppearance(mCurActivity,  android.R.style.TextAppearance_Medium);
		layout.addView(sumTextView);

		priceTextView = new TextView(mCurActivity);
		priceTextView.setTextAppearance(mCurActivity,  android.R.style.TextAppearance_Medium);
		layout.addView(priceTextView);

		layout.addView(getOrderCountView());

		TextView txtTip = new TextView(mCurActivity);
		txtTip.setTextAppearance(mCurActivity,  android.R.style.TextAppearance_Medium);
		txtTip.setText("\n提示：\n具备彩铃功能的中国移动用户，购买数字专辑内的彩铃才有效。");
		layout.addView(txtTip);
	}

	private LinearLayout getOrderCountView() {
		LinearLayout orderCountView = new LinearLayout(mCurActivity);
		orderCountView.setOrientation(LinearLayout.HORIZONTAL);
		orderCountView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		orderCountView.setGravity(Gravity.CENTER_VERTICAL);
		TextView txtCountTip = new TextView(mCurActivity);
		txtCountTip.setLayoutParams(
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		txtCountTip.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
		txtCountTip.setText("数量：");
		orderCountView.addView(txtCountTip);

		// Quantity is fixed at 1 and the field is disabled, so no count is read back or sent with
		// the order.
		EditText countEditText = new EditText(mCurActivity);
		countEditText.setText("1");
		countEditText.setGravity(Gravity.CENTER);
		countEditText.setEnabled(false);
		countEditText.setLayoutParams(
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		orderCountView.addView(countEditText);

		return orderCountView;
	}

	@Override protected void updateNetView() {
		setUserTip("点击“确认”将订购该专辑");

		String sum = policyObj.getSum();
		// A null sum leaves the sales line empty.
		if (sum != null) {
			sumTextView.setText("\n已        售：" + sum + "张");
		}

		AlbumInfo albumInfo = policyObj.getAlbumInfo();
		if (albumInfo != null) {
			// Replaces the inherited song and singer labels with the album name and singer, each
			// prefixed with its caption.
			curSongName = "专   辑:   " + albumInfo.getName();
			curSingerName = "歌   手:   " + albumInfo.getSingerName();
		}


		// Without any biz entry the price line stays blank.
		BizInfo bizInfo = getPhonePayTypeBizInfo();
		if (bizInfo != null) {
			priceTextView.setText(
					"专辑价格：" + EnablerInterface.getPriceString(bizInfo.getSalePrice()) + "/张");
		}
	}

	/**
	 * Returns the first entry with pay type "00", else the first entry in the list, or null when
	 * the list is null. For entries with pay types "01", "00", "00" it returns the second one. An
	 * empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	protected BizInfo getPhonePayTypeBizInfo() {
		ArrayList<BizInfo> bizInfos = policyObj.getBizInfos();
		if (bizInfos == null) { return null; }
		BizInfo binfo = null;
		// find biz of phone pay
		for (BizInfo info : bizInfos) {
			if ("00".equals(info.getPayType())) {
				binfo = info;
				break;
			}
		}
		if (binfo == null) { binfo = bizInfos.get(0); }
		return binfo;
	}

	@Override protected void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");
		BizInfo bizInfo = getPhonePayTypeBizInfo();
		// No biz entry means no order is sent and the screen stays open.
		if (bizInfo == null) { return; }

		// Sends the chosen entry's biz code, sale price and hold value with the policy's month
		// level; the callback closes the screen with the order result.
		EnablerInterface.orderDigitalAlbum(mCurActivity, curExtraInfo.getString("MusicId"), bizInfo.getBizCode(), bizInfo.getSalePrice(),
				policyObj.getMonLevel(), bizInfo.getHold2(), new CMMusicCallback<OrderResult>() {
					@Override public void operationResult(OrderResult ret) {
						mCurActivity.closeActivity(ret);
					}
				});
	}
}
