/*
 * Shows a screen where the user enters a phone number to query whether that number has the
 * ring-back tone feature open. The constructor builds the tip and a digits-only input field.
 * sureClicked validates the number, then runs the query on a worker thread, with a progress bar
 * shown until it finishes.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.Html;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.init.Utils;

final class CrbtOpenCheckView extends BaseView {
	private EditText edPhoneNum;

	/**
	 * Constructor to use when creating CrbtOpenCheckView from code.
	 *
	 * @param context
	 * @param curExtraInfo
	 */
	public CrbtOpenCheckView(Context context, Bundle curExtraInfo) {
		super(context, curExtraInfo);

		this.setVisibility(View.VISIBLE);
		TextView txtUserTip = new TextView(mCurActivity);
		txtUserTip.setTextAppearance(mCurActivity,
				android.R.style.TextAppearance_Medium);
		txtUserTip.setText("\n尊敬的用户，您正在使用查询对应手机号是否开通了彩铃功能。");
		rootView.addView(txtUserTip);
		edPhoneNum = new EditText(mCurActivity);
		edPhoneNum.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		edPhoneNum.setHint("请输入要查询的手机号码");
		edPhoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
		// DigitsKeyListener(false, false) accepts only digits, with no sign and no decimal point.
		edPhoneNum.setKeyListener(new DigitsKeyListener(false, false));
		rootView.addView(edPhoneNum);

	}

	@Override
	void updateView(OrderPolicy policyObj) {

	}

	@Override
	protected void sureClicked() {
		final String phoneNo = edPhoneNum.getText().toString();
		// An invalid number puts an error on the field, takes focus and stops before any request.
		if (phoneNo == null || !Utils.validatePhoneNumber(phoneNo)) {
			edPhoneNum.requestFocus();
			edPhoneNum.setError(Html
					.fromHtml("<font color='red'>请正确输入手机号码</font>"));
			return;
		}
		mCurActivity.showProgressBar("请稍候...");
		// The network call runs off the UI thread; the finally block hides the progress bar on
		// every outcome, including an exception.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					CrbtOpenCheckRsp crbtOpenCheckResult = EnablerInterface.crbtOpenCheck(mCurActivity, phoneNo);
					// Any non-null response closes the activity with it, whatever its result code;
					// only a null response or an exception shows the retry toast.
					if (crbtOpenCheckResult != null && "000000".equals(crbtOpenCheckResult.getResCode())) {
						mCurActivity.closeActivity(crbtOpenCheckResult);
					} else {
						if(crbtOpenCheckResult != null){
							mCurActivity.closeActivity(crbtOpenCheckResult);
						}else{
							mCurActivity.showToast("查询失败，请重试");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mCurActivity.showToast("查询失败，请重试");
				} finally {
					mCurActivity.hideProgressBar();
				}
			}
		}).start();
	}

}
