/*
 * Builds a login form for CMMusicActivity entirely in code: a scrolling column with an asset logo,
 * a digits-only account field, a password field and a remember-name checkbox, with a login button
 * row added below the scroll area. The constructor calls initLogoView, initContentView and
 * initBtnView in that order, which fixes the order in which the views stack. Pressing the button
 * runs sureClicked, which validates the input and stores the remember choice through
 * PreferenceUtil. It then posts an XML login request on a worker thread and hands the parsed
 * LoginResult to closeActivity.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.LoginResult;
import com.cmsc.cmmusic.common.data.OrderPolicy;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginView extends LinearLayout {

	protected CMMusicActivity mCurActivity;
	protected Handler mHandler = null;
	protected LinearLayout rootView = null;
	protected OrderPolicy policyObj;
	protected Bundle curExtraInfo = null;
	protected LinearLayout btnView = null;
	protected Button btnSure = null;
	protected Button btnCancel = null;
	private EditText edtName;
	private EditText edtPwd;
	private CheckBox tipCb;
	/**
	 * Key handed to DES.encryptDES together with the password in sureClicked.
	 */
	private final static String KEY = "CHANGEME";

	public LoginView(Context context, Bundle extraInfo) {
		super(context);

		// The context must be a CMMusicActivity; any other Context makes this cast throw
		// ClassCastException.
		mCurActivity = (CMMusicActivity) context;
		mHandler = new Handler();
		this.curExtraInfo = extraInfo;

		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		rootView.setPadding(10, 5, 10, 20);

		ScrollView sv = new ScrollView(context);
		sv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// Only rootView sits inside the ScrollView, so the logo and fields scroll on short screens
		// while the button row, added to this layout later, stays outside it.
		sv.addView(rootView);
		this.addView(sv);

		// init the logo
		initLogoView();
		// init the content
		initContentView(context);
		// init the button
		initBtnView(context);
	}

	// logo任务区
	private void initLogoView() {
		// 应用logo
		LinearLayout logoView = new LinearLayout(mCurActivity);
		logoView.setOrientation(LinearLayout.VERTICAL);
		logoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		try {
			// Any failure opening or decoding the asset is caught below, and logoView is still
			// added, empty, so the rest of the form builds normally.
			final InputStream inStream = mCurActivity.getAssets().open("logo.png");
			Bitmap bm = BitmapFactory.decodeStream(inStream);
			Drawable logoDrawable = new BitmapDrawable(bm);
			inStream.close();

			ImageView imgLogo = new ImageView(mCurActivity);
			imgLogo.setImageDrawable(logoDrawable);
			imgLogo.setScaleType(ScaleType.FIT_CENTER);

			// The height of 100 is in raw pixels; it does not go through dip2px like the margins
			// do.
			imgLogo.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					100));
			logoView.addView(imgLogo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		rootView.addView(logoView);
	}

	private void initContentView(Context context) {
		// 账号任务区
		LinearLayout loginLayout = new LinearLayout(context);
		loginLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layParam = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layParam.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		loginLayout.setLayoutParams(layParam);

		// 账号
		TextView name = new TextView(context);
		name.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 2));
		name.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		name.setText("账户名：");
		name.setGravity(Gravity.FILL_HORIZONTAL);
		loginLayout.addView(name);

		edtName = new EditText(mCurActivity);
		edtName.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		edtName.setInputType(InputType.TYPE_CLASS_PHONE);
		// DigitsKeyListener(false, false) accepts only 0-9, with no sign or decimal point,
		// matching the digits-only pattern in validatePhoneNumber.
		edtName.setKeyListener(new DigitsKeyListener(false, false));
		loginLayout.addView(edtName);
		rootView.addView(loginLayout);

		// 密码任务区
		LinearLayout pwdLayout = new LinearLayout(context);
		pwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		layParam = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layParam.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		pwdLayout.setLayoutParams(layParam);

		// 密码
		TextView pwd = new TextView(context);
		pwd.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 2));
		pwd.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		pwd.setText("密码：");
		pwd.setGravity(Gravity.FILL_HORIZONTAL);
		pwdLayout.addView(pwd);

		edtPwd = new EditText(mCurActivity);
		edtPwd.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		pwdLayout.addView(edtPwd);
		rootView.addView(pwdLayout);

		// 提示任务区
		LinearLayout tipLayout = new LinearLayout(context);
		tipLayout.setOrientation(LinearLayout.HORIZONTAL);
		layParam = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layParam.setMargins(dip2px(20), dip2px(10), dip2px(10), 0);
		tipLayout.setLayoutParams(layParam);

		// 提示
		tipCb = new CheckBox(context);
		tipCb.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tipCb.setText("记住账户名");
		tipCb.setGravity(Gravity.CENTER_VERTICAL);
		tipLayout.addView(tipCb);
		// Any toggle clears the first-use flag, so the automatic pre-check below happens only
		// until the user first touches the box or logs in.
		tipCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean isFirst = PreferenceUtil.getFirstUse(mCurActivity);
				if (isFirst) {
					PreferenceUtil.saveFirstUse(mCurActivity, false);
				}
			}
		});
		rootView.addView(tipLayout);

		// On first use the box starts checked. The saved check state below can then only add to
		// that, so a first run with no saved state still shows it checked.
		boolean isFirst = PreferenceUtil.getFirstUse(mCurActivity);
		if (isFirst) {
			tipCb.setChecked(true);
		}

		// The saved name is restored only when the saved check state is true, even though both
		// click handlers always store the name.
		boolean checkState = PreferenceUtil.getCheckState(mCurActivity);
		if (checkState) {
			tipCb.setChecked(checkState);
			String savedName = PreferenceUtil.getName(mCurActivity);
			edtName.setText(savedName);
		}
	}

	private void initBtnView(Context context) {
		// 定制按钮区
		btnView = new LinearLayout(context);
		btnView.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layParam = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layParam.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		btnView.setLayoutParams(layParam);

		// 按钮确定
		btnSure = new Button(context);
		btnSure.setText("登陆");
		btnSure.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		btnView.addView(btnSure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureClicked();
			}
		});
		// Added to this view, not rootView, so the button sits below the ScrollView rather than
		// inside it.
		this.addView(btnView);
	}

	/**
	 * Saves the checkbox state and the current name the same way sureClicked does, then closes the
	 * activity with a null result instead of a LoginResult.
	 */
	protected void cancelClicked() {
		String name = edtName.getText().toString();
		if (tipCb.isChecked()) {
			PreferenceUtil.saveCheckState(mCurActivity, true);
			PreferenceUtil.saveName(mCurActivity, name);
		} else {
			PreferenceUtil.saveCheckState(mCurActivity, false);
			PreferenceUtil.saveName(mCurActivity, name);
		}
		mCurActivity.closeActivity(null);
	}

	protected void sureClicked() {
		final String phoneNo = edtName.getText().toString();
		final String pwd = edtPwd.getText().toString();
		// The number is checked before the password. An invalid number only shows an error on
		// edtName, and nothing is saved or sent.
		if (phoneNo != null && validatePhoneNumber(phoneNo)) {
			if (pwd == null || "".equals(pwd)) {
				setErrorText(edtPwd, "密码不能为空");
				return;
			}

			// A login attempt clears the first-use flag just as toggling the checkbox does.
			boolean isFirst = PreferenceUtil.getFirstUse(mCurActivity);
			if (isFirst) {
				PreferenceUtil.saveFirstUse(mCurActivity, false);
			}

			// Both branches save the name; only the stored check state differs, and that state
			// decides whether initContentView restores the name later.
			String name = edtName.getText().toString();
			if (tipCb.isChecked()) {
				PreferenceUtil.saveCheckState(mCurActivity, true);
				PreferenceUtil.saveName(mCurActivity, name);
			} else {
				PreferenceUtil.saveCheckState(mCurActivity, false);
				PreferenceUtil.saveName(mCurActivity, name);
			}
			mCurActivity.showProgressBar("请稍候...");
			// The request runs off the UI thread. The finally block hides the progress bar whether
			// the login succeeds or throws.
			new Thread(new Runnable() {
				public void run() {
					try {
						StringBuilder sb = new StringBuilder();
						// the password is sent DES-encrypted
						String encryptedPwd = DES.encryptDES(pwd, KEY);
						sb.append("<accountName>")
						  .append(phoneNo)
						  .append("</accountName>");
						sb.append("<password>")
						  .append(encryptedPwd)
						  .append("</password>");

						// The two elements are built as a fragment and wrapped into the full
						// request by EnablerInterface.buildRequsetXml.
						final String reqeuestString = EnablerInterface.buildRequsetXml(sb.toString());
						String resultmsg = HttpPostCore.httpConnectionToString(mCurActivity,
								"http://203.0.113.1:90/wapServer/1.0/pay/member/login", reqeuestString);
						// On success the parsed result goes to closeActivity. Any exception from
						// encryption, the HTTP call or parsing shows a toast instead and leaves
						// the form open.
						LoginResult loginRst = EnablerInterface.getLoginResult(resultmsg);
						mCurActivity.closeActivity(loginRst);
					} catch (Exception e) {
						e.printStackTrace();
						mCurActivity.showToast("登陆失败，请重试");
					} finally {
						mCurActivity.hideProgressBar();
					}
				}
			}).start();
		} else {
			setErrorText(edtName, "请正确输入手机号码");
		}
	}

	private boolean validatePhoneNumber(String phoneNumber) {
		// Accepts an optional leading 0, then 1, then exactly ten digits. For example, 13800138000
		// (11 chars) and 013800138000 (12 chars) match, while 23800138000 and 1380013800 do not.
		Pattern pat = Pattern.compile("^0{0,1}(1)[0-9]{10}$");
		Matcher matcher = pat.matcher(phoneNumber);
		return matcher.matches();
	}

	private void setErrorText(EditText etView, String content) {

		// The message is wrapped in a blue font tag and parsed by Html.fromHtml. The field gets
		// focus first so that its error popup shows there.
		CharSequence html = Html.fromHtml("<font color='blue'>" + content
				+ "</font>");

		etView.requestFocus();
		etView.setError(html);
	}

	private int dip2px(float dpValue) {
		final float scale = mCurActivity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
		// 1.5 gives 15.5, which becomes 15; at density 2.0 it gives 20.5, which becomes 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Logs and returns DisplayMetrics.heightPixels for the activity's resources.
	 */
	protected int getScreenHeightPx() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = mCurActivity.getResources().getDisplayMetrics();
		int screenHeightPixels = dm.heightPixels;

		Log.d("getScreenHeightPx=", screenHeightPixels + "");
		return screenHeightPixels;
	}

	protected int getScreenHeightDip() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = mCurActivity.getResources().getDisplayMetrics();
		int screenHeightPixels = dm.heightPixels;
		Log.d("getScreenHeightDip=", screenHeightPixels + "");
		return screenHeightPixels;
	}

}
