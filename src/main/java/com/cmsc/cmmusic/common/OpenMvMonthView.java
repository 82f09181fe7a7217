/*
 * Shows the MV monthly packages the user can still open and orders the selected one. The
 * constructor stores the policy, builds the tip, one radio button per available package and a
 * hidden member-level row, then calls updateNetView to fill them. Confirming sends the checked
 * button's serviceId through MiguSdkUtil.order and closes the activity with the result. The two
 * member buttons replace the content with OpenMemberView. After a successful payment, that view
 * calls setPolicy then updateNetView here to refresh the member rows. The policy must be non-null,
 * because construction and every refresh read it.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.MVMonthPolicy;
import com.cmsc.cmmusic.common.data.MVOrderInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.MemberOpenPolicy;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.UserInfo;

import java.util.ArrayList;

final class OpenMvMonthView extends BaseView {
	private static final String LOG_TAG = "OpenMvMonthView";

	private Button openMemButton;

	private Button openSpecMemButton;

	protected LinearLayout memInfoView;

	protected LinearLayout specMemInfoView;

	private RadioGroup rdGroup;

	/**
	 * Read by initContentView, updateNetView, updateMemInfoView and the promotion button, so it
	 * must not be null.
	 */
	private MVMonthPolicy policy = null;

	private TextView memLevelTxt;

	private TextView specMemInfoTxt;

	private TextView txtUserTip;

	protected LinearLayout contentView; // 包月类型所在的layout

	public OpenMvMonthView(Context context, Bundle bundle, MVMonthPolicy policy) {
		super(context, bundle);

		// This must be assigned before initContentView, which builds the radio buttons from the
		// policy's available packages.
		this.policy = policy;

		initContentView(context);

		setVisibility(View.VISIBLE);
		// Runs after initContentView because it writes to txtUserTip and contentView.
		updateNetView();
	}

	public MVMonthPolicy getPolicy() {
		return policy;
	}

	/**
	 * Replacing the policy does not rebuild the package radio buttons; only updateNetView
	 * refreshes the tip and member rows from it.
	 */
	public void setPolicy(MVMonthPolicy policy) {
		this.policy = policy;
	}

	@Override
	protected void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");
		mCurActivity.showProgressBar("请稍候...");

		// Each button's id equals its child index, set in initContentView, so the checked id
		// doubles as the index. The first button is checked there, so a selection exists whenever
		// the list is non-empty; an empty list closes as the activity does without packages.
		View view = rdGroup.getChildAt(rdGroup.getCheckedRadioButtonId());
		if (view == null) {
			OrderResult result = new OrderResult();
			result.setResCode(policy.getResCode());
			result.setResMsg("未找到指定的包月类型！");
			mCurActivity.closeActivity(result);
			return;
		}
		// The tag of the checked button holds its serviceId, so a tag "X" is sent as
		// "<serviceId>X</serviceId>" wrapped by buildRequsetXml.
		String request = EnablerInterface.buildRequsetXml("<serviceId>"
				+ view.getTag() + "</serviceId>");
		String url = "http://203.0.113.10:95/sdkServer/1.0/mv/open";
		// The callback closes the activity with whatever OrderResult comes back, whether it
		// succeeded or failed.
		MiguSdkUtil.order(mCurActivity, MiguSdkUtil.buildOrderParam(mCurActivity, url, request), new CMMusicCallback<OrderResult>() {
			@Override
			public void operationResult(OrderResult ret) {
				mCurActivity.closeActivity(ret);
			}
		});
	}

	public void updateNetView() {
		Log.i("TAG", "policy = " + policy);
		// isOpen chooses between the wording "you still have unopened packages" and "you have
		// opened none".
		if (policy.isOpen()) {
			txtUserTip.setText("尊敬的手机用户\n" + policy.getMobile()
					+ ", 您还有未开通的MV包月点播功能，请问您是否需要开通?");
		} else {
			txtUserTip.setText("尊敬的手机用户\n" + policy.getMobile()
					+ ", 您尚未开通任何一个MV包月点播功能，请问您是否需要开通？");
		}

		updateMemInfoView();

		// 级别判断
		UserInfo userInfo = policy.getUserInfo();
		String memLevel = null;
		if (userInfo != null) {
			memLevel = userInfo.getMemLevel();
		}

		// Any level other than "3", including a null user info, gets the promotion row. The old
		// row is removed and a freshly built one is added, so repeated refreshes don't stack
		// copies. updateSpecMemInfoView then makes it visible.
		if (!"3".equals(memLevel)) {// 非特级会员
			contentView.removeView(specMemInfoView);
			contentView.addView(getSpecMemInfoView());
			updateSpecMemInfoView("推荐：开通咪咕特级会员专享MV包月开通7折优惠。");
		} else {
			// Top-level members lose the promotion row, if it was ever built.
			if (specMemInfoView != null) {
				specMemInfoView.setVisibility(View.GONE);
				contentView.removeView(specMemInfoView);
			}
		}
	}

	private void initContentView(Context context) {
		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 提示
		txtUserTip = new TextView(context);
		txtUserTip.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		txtUserTip.setPadding(10, 10, 10, 10);
		contentView.addView(txtUserTip);

		rdGroup = new RadioGroup(mCurActivity);
		// A null list leaves the group empty, and sureClicked then takes its "not found" branch.
		ArrayList<MVOrderInfo> infos = policy.getAvalibleMvInfo();
		if (infos != null) {
			for (int i = 0, len = infos.size(); i < len; i++) {
				MVOrderInfo info = infos.get(i);
				RadioButton rb = new RadioButton(mCurActivity);
				rb.setText(info.getName());
				rb.setId(i);
				// The serviceId stored as the tag is what sureClicked sends.
				rb.setTag(info.getServiceId());
				if (i == 0) {
					rb.setChecked(true);
				}
				rdGroup.addView(rb);
			}
		}
		contentView.addView(rdGroup);

		// 会员信息
		contentView.addView(getMemInfoView());

		contentView.setVisibility(View.VISIBLE);

		this.rootView.addView(contentView);
	}

	protected LinearLayout getMemInfoView() {
		memInfoView = new LinearLayout(mCurActivity);
		memInfoView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams memInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		memInfoParams.setMargins(10, 10, 10, 10);
		memInfoView.setLayoutParams(memInfoParams);

		// The row stays hidden until updateMemInfoView finds user info.
		memInfoView.setVisibility(View.GONE);

		openMemButton = new Button(mCurActivity);
		openMemButton.setHeight(30);
		openMemButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		openMemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurActivity.showProgressBar("请稍候...");
				// The member policy query runs off the UI thread, and the view swap is posted back
				// through mHandler.
				new Thread() {
					public void run() {

						try {
							// 直接查询会员的开通策略，如果用户没有开通，取相关的计费信息
							final MemberOpenPolicy memberOpenPolicy = EnablerInterface
									.queryMemberOpenPolicyByNet(mCurActivity);

							// A null policy or a code other than "000000" shows the toast and
							// returns; finally still hides the progress bar.
							if (memberOpenPolicy == null
									|| !"000000"
											.equals(memberOpenPolicy.getResCode())) {
								mCurActivity.showToast("请求失败");
								return;
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// 直接进入会员开通界面
									OpenMemberView openMemberView = new OpenMemberView(
											mCurActivity, new Bundle());
									mCurActivity.setContentView(openMemberView);

									// 用新的数据更新视图
									policyObj.setClubUserInfos(memberOpenPolicy
											.getClubUserInfos());
									openMemberView.updateView(policyObj);
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							mCurActivity.showToast("请求失败");
						} finally {
							// This runs when the thread ends, which can be before the posted
							// runnable has swapped the view.
							mCurActivity.hideProgressBar();
						}
					};
				}.start();
			}
		});
		openMemButton.setVisibility(View.GONE);

		memLevelTxt = new TextView(mCurActivity);
		memLevelTxt.setTextAppearance(mCurActivity,
				android.R.style.TextAppearance_Medium);

		memInfoView.addView(memLevelTxt);
		memInfoView.addView(openMemButton);
		return memInfoView;
	}

	protected LinearLayout getSpecMemInfoView() {
		specMemInfoView = new LinearLayout(mCurActivity);
		specMemInfoView.setOrientation(LinearLayout.VERTICAL);
		specMemInfoView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		specMemInfoView.setVisibility(View.GONE);

		openSpecMemButton = new Button(mCurActivity);
		openSpecMemButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		openSpecMemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurActivity.showProgressBar("请稍候...");
				// The thread does no network work here; it only posts the view swap and then hides
				// the progress bar.
				new Thread() {
					public void run() {
						try {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// 会员开通界面
									OpenMemberView openMemberView = new OpenMemberView(
											mCurActivity, new Bundle());
									mCurActivity.setContentView(openMemberView);

									// 填入数据
									OrderPolicy policyObj = new OrderPolicy();
									policyObj.setResCode(policy.getResCode());
									policyObj.setResMsg(policy.getResMsg());
									policyObj.setMobile(policy.getMobile());
									policyObj.setmVOrderInfos(policy
											.getmVOrderInfos());
									policyObj.setUserInfo(policy.getUserInfo());
									policyObj
											.setOrderType(OrderPolicy.OrderType.net);
									openMemberView.updateView(policyObj);
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							mCurActivity.showToast("请求失败");
						} finally {
							mCurActivity.hideProgressBar();
						}
					};
				}.start();
			}
		});
		openSpecMemButton.setText("了解咪咕特级会员");
		openSpecMemButton.setVisibility(View.GONE);

		specMemInfoTxt = new TextView(mCurActivity);
		specMemInfoTxt.setTextAppearance(mCurActivity,
				android.R.style.TextAppearance_Medium);

		specMemInfoView.addView(specMemInfoTxt);
		specMemInfoView.addView(openSpecMemButton);
		return specMemInfoView;
	}

	void updateSpecMemInfoView(String specMemInfo){
		// The row is built only for non-top-level members, so the call does nothing before
		// getSpecMemInfoView has run.
		if(specMemInfoView == null)
			return;
		openSpecMemButton.setVisibility(View.VISIBLE);
		specMemInfoTxt.setText(specMemInfo);
		specMemInfoView.setVisibility(View.VISIBLE);
	}
	protected void updateMemInfoView() {
		UserInfo userInfo = policy.getUserInfo();

		// Without user info or the row, nothing changes and the row stays hidden.
		if (userInfo == null || memInfoView == null) {
			return;
		}

		String memLevel = userInfo.getMemLevel();
		String memLevelString = null; // 级别名称
		openMemButton.setVisibility(View.VISIBLE);
		// Mapping: "1" gives 普通会员, "2" gives 高级会员, "3" gives 特级会员 with the upgrade button hidden,
		// and any other value, including null, gives 非会员. The upgrade button is shown in every
		// case but "3".
		if ("1".equals(memLevel)) {
			memLevelString = "普通会员";
			openMemButton.setText("开通特级会员");
		} else if ("2".equals(memLevel)) {
			memLevelString = "高级会员";
			openMemButton.setText("开通特级会员");
		} else if ("3".equals(memLevel)) {
			memLevelString = "特级会员";
			openMemButton.setVisibility(View.GONE);
		} else {
			memLevelString = "非会员";
			openMemButton.setText("开通特级会员");
		}
		memLevelTxt.setText("会员级别:  " + memLevelString + "   ");

		memInfoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Refreshes in this view go through setPolicy and updateNetView instead, so this override does
	 * nothing.
	 */
	@Override
	void updateView(OrderPolicy policy) {
	}

}
