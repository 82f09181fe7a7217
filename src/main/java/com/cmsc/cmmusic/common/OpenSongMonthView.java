/*
 * Lets the user pick a whole-song monthly download package. The constructor adds three fixed
 * choices to the inherited SMS area, with the first one checked. updateNetView hides the base view
 * and builds a second radio group from policyObj's SongMonthInfos, adding it to rootView. If there
 * are no SongMonthInfos, it closes the activity with the policy's code and message. Confirming in
 * SMS mode and cancelling both pop back to the previous view; confirming in network mode takes no
 * action.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SongMonthInfo;

import java.util.List;

final class OpenSongMonthView extends OrderView {
	private static final String LOG_TAG = "OpenMemberView";

	static final int ORDINARY_MEM = 100;
	static final int SENIOR_MEM = 101;

	public OpenSongMonthView(Context context,Bundle bundle) {
		super(context,bundle);

		// 月的级别
		monthGroup = new RadioGroup(mCurActivity);
		RadioButton oMonth = new RadioButton(mCurActivity);
		oMonth.setText("10元包月（200首）");
		// The ids run 2, 1, 0 in display order; sureClicked does not read them.
		oMonth.setId(2);
		RadioButton oMonth2 = new RadioButton(mCurActivity);
		oMonth2.setText("5元包月（50首）");
		oMonth2.setId(1);
		RadioButton oMonth3 = new RadioButton(mCurActivity);
		oMonth3.setText("3元包月（20首）");
		oMonth3.setId(0);

		monthGroup.addView(oMonth);
		monthGroup.addView(oMonth2);
		monthGroup.addView(oMonth3);

		oMonth.setChecked(true);
		smsView.addView(monthGroup);
	}

	private RadioGroup monthGroup;

	@Override
	protected void initContentView(LinearLayout contentView) {
	}

	@Override
	protected void sureClicked() {

		try {
			switch (orderType) {
			case sms:// 短信开通
				Log.d(LOG_TAG, "open songmonth by sms");

				mCurActivity.popView(null); // 回到上一层
				break;

			case net:
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void cancelClicked() {
		mCurActivity.popView(null); // 返回上一层
	}

	@Override
	protected void updateNetView() {

		baseView.setVisibility(View.GONE);

		List<SongMonthInfo> songMonthInfos = policyObj.getSongMonthInfos();

		// 获取SongMonth资费信息
		if (songMonthInfos != null && songMonthInfos.size() > 0) {
			setUserTip("点击确认将开通全曲包月下载功能\n");
			// The field is replaced, but the constructor's group stays in the SMS area.
			monthGroup = new RadioGroup(mCurActivity);

			int count = 0;
			RadioButton oMonth;
			for (SongMonthInfo songMonthInfo : songMonthInfos) {
				oMonth = new RadioButton(mCurActivity);
				oMonth.setText(songMonthInfo.getTypeDesc());
				// The id is the parsed type, so a type "3" becomes id 3; a non-numeric type throws
				// here.
				oMonth.setId(Integer.parseInt(songMonthInfo.getType()));
				// Only the first package starts checked, so a selection exists as soon as the list
				// is non-empty.
				if (count == 0) {
					oMonth.setChecked(true);
				}
				monthGroup.addView(oMonth);
				count++;
			}

			rootView.addView(monthGroup);
		} else { // 全曲包月查询不到资费信息
			// A null or empty list ends the activity, passing the policy's result code and message
			// on to the caller.
			Result result = new Result();
			result.setResCode(policyObj.getResCode());
			result.setResMsg(policyObj.getResMsg());
			mCurActivity.closeActivity(result);
		}
	}
}
