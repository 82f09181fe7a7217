/*
 * Builds, entirely in code, a confirmation page for ordering a monthly personalized ringback
 * package: a logo and content area inside a scroll view, with a confirm/cancel bar pinned over the
 * bottom. The constructor lays out the frame and buttons, then initViews fills the content for the
 * given mode, and the radio group records the chosen 3 or 5 yuan tier in monthType. Confirm runs
 * sureClicked on a worker thread. It may check whether ringback is open, then orders the package
 * found by price, rebuilds the page as OPEN_RINGTONE_MODE through the main-thread handler, or
 * closes the activity with the check response. Cancel closes it with null.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.OrderResult;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 一键订购个性化彩印包月确认页的界面类
 */
final class KeyOrderOwnRingMonthView extends RelativeLayout implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Static, so every instance shares it and each new view overwrites it; the constructor casts
	 * its context, so that context must be a CMMusicActivity or construction throws
	 * ClassCastException.
	 */
	public static CMMusicActivity mCurActivity;

	/**
	 * Bound to the main looper so the worker thread in sureClicked can post page rebuilds back to
	 * the UI thread.
	 */
	protected Handler mHandler = null;

	/**
	 * Content container that initViews empties and refills on every call.
	 */
	protected LinearLayout rootView = null;

	protected LinearLayout andvancedSetContentsLL = null;

	/**
	 * Price tier in yuan as text; it starts at "3" to match the radio button checked by default,
	 * and only onCheckedChanged changes it.
	 */
	private String monthType = "3";
	// 3元包月包每月可免费订购30首个性彩铃；5元包月包每月可免费订购不限次彩铃。

	protected Bundle curExtraInfo = null;

	protected LinearLayout btnView = null;
	protected Button btnSure = null, btnCancel = null;

	/** 一键订购个性化彩印包月模式 */
	public static final int KEY_ORDER_OWN_RING_MONTH_MODE = 1;

	/** 开通个性化彩铃包月模式 */
	public static final int OWN_RING_MONTH_MODE = 2;

	/** 开通彩铃包月模式 */
	public static final int OPEN_RINGTONE_MODE = 3;

	/**
	 * View ids for the radio buttons: 20 and 21 belong to the KEY_ORDER_OWN_RING_MONTH_MODE page,
	 * 22 and 23 to the OWN_RING_MONTH_MODE page.
	 */
	public static final int THREE_YUAN_MONTHLY = 20;
	public static final int FIVE_YUAN_MONTHLY = 21;
	public static final int THREE_YUAN_MONTHLY_ORMMR = 22;
	public static final int FIVE_YUAN_MONTHLY_ORMMR = 23;

	private RadioGroup rdGroup;

	private String phoneNum = "";
	private TextView txtUserTip;
	private TextView bottomTxtTip;

	/**
	 * Last mode passed to initViews; sureClicked reads it to choose whether to run the open check.
	 */
	private int mode;
	private OrderPolicy policy;
	private CrbtOpenCheckRsp crbtOpenCheckRsp;
	/**
	 * Overwritten by initViews with the bundle value; if the bundle lacks that key it becomes null
	 * and the tip text shows "null".
	 */
	private String isOwnRingOrderMonthUser = "非包月用户";

	/**
	 * 个性化彩铃包月
	 * 
	 * @param context
	 *            Context context
	 * @param extraInfo
	 *            Bundle 含手机号码等信息
	 */
	public KeyOrderOwnRingMonthView(Context context, Bundle extraInfo,
			int mode, OrderPolicy policy) {
		super(context);
		this.policy = policy;
		mCurActivity = (CMMusicActivity) context;
		mHandler = new Handler(mCurActivity.getMainLooper());
		curExtraInfo = extraInfo;
		// 整个布局控件
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		LinearLayout parentView = new LinearLayout(context);
		parentView.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		parentView.setLayoutParams(params);

		// Logo 的布局控件
		LinearLayout logoView = this.initLogoView();

		// 每个页面盛放内容的布局控件
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The 100 px bottom padding leaves space under the content, because the button bar is
		// later added to this RelativeLayout aligned to the bottom and draws over the scroll view.
		rootView.setPadding(20, 10, 10, 100);

		parentView.addView(logoView);
		parentView.addView(rootView);

		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(scrollParams);

		scrollView.addView(parentView);

		addView(scrollView);

		phoneNum = extraInfo.getString("phoneNum");
		// 按钮布局初始化
		initBtnView(context);

		setVisibility(View.VISIBLE);

		// initBtnView must already have run, since every mode in initViews calls btnSure, which
		// stays null until the button bar is built.
		initViews(mode);
	}

	/**
	 * 初始化页面布局
	 */
	private void initViews(int mode) {

		// Stored even when no case matches; in that case the content is left as it was and
		// sureClicked does nothing.
		this.mode = mode;
		phoneNum = curExtraInfo.getString("phoneNum");
		isOwnRingOrderMonthUser = curExtraInfo
				.getString("isOwnRingOrderMonthUser");
		Log.i("KeyOrderOwnRingMonthView", "当前手机号码phoneNum = " + phoneNum
				+ ", 是否开通个性化彩铃包月isOwnRingOrderMonthUser = "
				+ isOwnRingOrderMonthUser);
		switch (mode) {
		case KEY_ORDER_OWN_RING_MONTH_MODE:// 一键订购个性化彩印包月

			// Each case clears and rebuilds the content, so a later call (as sureClicked makes for
			// OPEN_RINGTONE_MODE) replaces the old text views and radio group with new ones.
			rootView.removeAllViews();

			txtUserTip = new TextView(mCurActivity);
			txtUserTip.setTextAppearance(mCurActivity,
					android.R.style.TextAppearance_Medium);
			txtUserTip
					.setText("尊敬的手机用户"
							+ phoneNum
							+ ",点击“确认”，将开通个性化彩铃包月功能。\n\n当前包月级别："
							+ isOwnRingOrderMonthUser);
			Log.i("KeyOrderOwnRingMonthView11111", "当前手机号码phoneNum = "
					+ phoneNum + ", 是否开通个性化彩铃包月isOwnRingOrderMonthUser = "
					+ isOwnRingOrderMonthUser);

			rootView.addView(txtUserTip);

			rdGroup = new RadioGroup(mCurActivity);
			RadioButton threeYuanMonthlyR = new RadioButton(mCurActivity);
			threeYuanMonthlyR.setText("3元包月");
			threeYuanMonthlyR.setId(THREE_YUAN_MONTHLY);
			// Checked before the listener is attached, so no onCheckedChanged call happens for
			// this default; monthType already starts at "3" to match.
			threeYuanMonthlyR.setChecked(true);
			RadioButton fiveYuanMonthlyR = new RadioButton(mCurActivity);
			fiveYuanMonthlyR.setText("5元包月");
			fiveYuanMonthlyR.setId(FIVE_YUAN_MONTHLY);
			rdGroup.addView(threeYuanMonthlyR);
			rdGroup.addView(fiveYuanMonthlyR);

			rootView.addView(rdGroup);
			rdGroup.setOnCheckedChangeListener(this);
			bottomTxtTip = new TextView(mCurActivity);
			bottomTxtTip.setTextAppearance(mCurActivity,
					android.R.style.TextAppearance_Medium);
			bottomTxtTip
					.setText("\n\n订购3元包月包每月可免费订购30首个性彩铃；5元包月包每月可免费不限次订购个性彩铃。");
			rootView.addView(bottomTxtTip);
			btnSure.setEnabled(true);
			btnSure.setText("确定");
			break;

		case OWN_RING_MONTH_MODE:// 个性彩铃包月
			rootView.removeAllViews();
			txtUserTip = new TextView(mCurActivity);
			txtUserTip.setTextAppearance(mCurActivity,
					android.R.style.TextAppearance_Medium);
			txtUserTip
					.setText("尊敬的手机用户"
							+ phoneNum
							+ ",点击“确认”，将开通个性化彩铃包月功能。\n\n当前包月级别："
							+ isOwnRingOrderMonthUser);
			Log.i("KeyOrderOwnRingMonthView22222", "当前手机号码phoneNum = "
					+ phoneNum + ", 是否开通个性化彩铃包月isOwnRingOrderMonthUser = "
					+ isOwnRingOrderMonthUser);

			rootView.addView(txtUserTip);

			rdGroup = new RadioGroup(mCurActivity);
			RadioButton threeYuanMonthlyORMMR = new RadioButton(mCurActivity);
			threeYuanMonthlyORMMR.setText("3元包月");
			threeYuanMonthlyORMMR.setId(THREE_YUAN_MONTHLY_ORMMR);
			threeYuanMonthlyORMMR.setChecked(true);
			RadioButton fiveYuanMonthlyORMMR = new RadioButton(mCurActivity);
			fiveYuanMonthlyORMMR.setText("5元包月");
			fiveYuanMonthlyORMMR.setId(FIVE_YUAN_MONTHLY_ORMMR);
			rdGroup.addView(threeYuanMonthlyORMMR);
			rdGroup.addView(fiveYuanMonthlyORMMR);

			rootView.addView(rdGroup);
			rdGroup.setOnCheckedChangeListener(this);
			bottomTxtTip = new TextView(mCurActivity);
			bottomTxtTip.setTextAppearance(mCurActivity,
					android.R.style.TextAppearance_Medium);
			bottomTxtTip
					.setText("\n\n订购3元包月包每月可免费订购30首个性彩铃；5元包月包每月可免费不限次订购个性彩铃。");
			rootView.addView(bottomTxtTip);
			btnSure.setEnabled(true);
			btnSure.setText("确定");

			break;

		// This page has no radio group, so monthType keeps whatever tier was selected before the
		// switch.
		case OPEN_RINGTONE_MODE:
			rootView.removeAllViews();
			txtUserTip = new TextView(mCurActivity);
			txtUserTip.setTextAppearance(mCurActivity,
					android.R.style.TextAppearance_Medium);
			txtUserTip
					.setText("尊敬的手机用户:\n\n\n\n您目前不是中国移动彩铃用户，请再次确认是否定制个性化彩铃包月功能。\n\n");
			rootView.addView(txtUserTip);

			bottomTxtTip = new TextView(mCurActivity);
			bottomTxtTip.setTextAppearance(mCurActivity,
					android.R.style.TextAppearance_Medium);
			bottomTxtTip.setText("\n\n非彩铃用户定制个性化彩铃包月将自动开通彩铃功能每月5元。");
			rootView.addView(bottomTxtTip);

			btnSure.setEnabled(true);
			btnSure.setText("确定");
			break;
		}
	}

	/**
	 * 确定按钮响应函数
	 */
	protected void sureClicked() {
		// OPEN_RINGTONE_MODE follows an open check that found no ringback, so it orders without
		// checking again.
		final boolean checkOpen = mode != OPEN_RINGTONE_MODE;
		switch (mode) {
		case KEY_ORDER_OWN_RING_MONTH_MODE:
		case OWN_RING_MONTH_MODE:
		case OPEN_RINGTONE_MODE:
			mCurActivity.showProgressBar("请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Network call made off the UI thread; in OPEN_RINGTONE_MODE it is skipped
						// and crbtOpenCheckRsp is set to null.
						crbtOpenCheckRsp = checkOpen ? EnablerInterface.crbtOpenCheck(
								mCurActivity, null) : null;
						if (!checkOpen || crbtOpenCheckRsp != null
								&& "000000".equals(crbtOpenCheckRsp
										.getResCode())) {
							// Reached on result code "000000" or when the check was skipped; the
							// lookup price is the tier times 100, e.g. "5" gives 500 and "3" gives
							// 300.
							BizInfo bizInfo = EnablerInterface
									.findBizInfoByPrice(
											Integer.valueOf(monthType) * 100,
											policy);
							EnablerInterface.orderOwnRingMonth(mCurActivity,
									bizInfo.getBizCode(),
									bizInfo.getSalePrice(),
									new CMMusicCallback<OrderResult>() {

										@Override
										public void operationResult(
												OrderResult ret) {
											// The order result becomes the activity's close
											// result, and the progress bar is hidden again after
											// closing.
											mCurActivity.closeActivity(ret);
											mCurActivity.hideProgressBar();
										}

									});
						} else if (crbtOpenCheckRsp != null
								&& "100100".equals(crbtOpenCheckRsp
										.getResCode())) {
							// 非彩铃用户，切换到开通彩铃提示页
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									initViews(OPEN_RINGTONE_MODE);
								}

							});
						} else {
							// Any other result code, or a null response, closes the page with that
							// response as its result.
							mCurActivity.closeActivity(crbtOpenCheckRsp);
						}
					} catch (IOException e) {
						// On IOException or XmlPullParserException the page stays open and tells
						// the user.
						e.printStackTrace();
						mCurActivity.showToast("请求失败");
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						mCurActivity.showToast("请求失败");
					} finally {
						mCurActivity.hideProgressBar();
					}
				}
			}).start();
			break;

		// A mode outside the three constants makes the click do nothing.
		default:
			break;
		}
	}

	/**
	 * 取消按钮的点击响应函数
	 */
	protected void cancelClicked() {
		// The activity is closed with null instead of a response object.
		mCurActivity.closeActivity(null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids from both pages map to the same tier strings, so sureClicked does not need to know
		// which page the choice came from.
		switch (checkedId) {
		case THREE_YUAN_MONTHLY:
			monthType = "3";
			break;
		case FIVE_YUAN_MONTHLY:
			monthType = "5";
			break;
		case THREE_YUAN_MONTHLY_ORMMR:
			monthType = "3";
			break;
		case FIVE_YUAN_MONTHLY_ORMMR:
			monthType = "5";
			break;
		default:
			break;
		}
	}

	/** 获取屏幕高度（像素） */
	protected int getScreenHeightDip() {
		// Returns DisplayMetrics.heightPixels, a raw pixel count, with no conversion to dip.
		int screenHeightDip = 0;
		DisplayMetrics dm = mCurActivity.getResources().getDisplayMetrics();
		screenHeightDip = dm.heightPixels;
		Log.d("getScreenHeightDip=", screenHeightDip + "");
		return screenHeightDip;
	}

	/**
	 * 初始化Logo布局
	 * 
	 * @return LinearLayout
	 */
	private LinearLayout initLogoView() {
		LinearLayout logoView = new LinearLayout(mCurActivity);
		logoView.setId(299);
		logoView.setPadding(0, 5, 0, 0);
		logoView.setGravity(Gravity.CENTER);
		logoView.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoView.setLayoutParams(layParams);
		// Any failure to open or decode the asset is caught and printed, and the empty container
		// is still returned, so the page is built without the logo.
		try {
			InputStream inStream = mCurActivity.getAssets().open("logo.png");
			Bitmap bitmap = BitmapFactory.decodeStream(inStream);
			Drawable drawable = new BitmapDrawable(bitmap);
			inStream.close();
			ImageView logo = new ImageView(mCurActivity);
			logo.setImageDrawable(drawable);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logo.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			logoView.addView(logo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logoView;
	}

	/** 按钮布局 */
	private void initBtnView(Context ctx) {
		btnView = new LinearLayout(ctx);
		btnView.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligned to the bottom and added after the scroll view, so the bar stays fixed at the
		// bottom on top of the scrolling content.
		layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnView.setLayoutParams(layParam);

		btnSure = new Button(ctx);
		btnSure.setText("确认");
		// Both buttons have weight 0.5, so they split the row's width evenly.
		btnSure.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

		btnView.addView(btnSure);

		btnSure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureClicked();
			}
		});

		btnCancel = new Button(ctx);
		btnCancel.setText("取消");
		btnCancel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		btnView.addView(btnCancel);
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(getClass().getSimpleName(), "cancel button clicked");
				cancelClicked();
			}
		});

		addView(btnView);
	}

}
