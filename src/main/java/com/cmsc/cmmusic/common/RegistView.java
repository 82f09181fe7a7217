/*
 * Builds a registration form for the host activity and submits it to a remote register endpoint.
 * The constructor lays the screen out in a fixed order: the logo and the form rows go into a
 * scrolling column, then the button row and a tip text are added below it. Clicking the register
 * button runs sureClicked, which checks the phone number and both password fields and then starts
 * a worker thread. That thread sends the number and the encrypted password, parses the reply into
 * a RegistResult and hands it to the activity. Cancel hands null to the same closeActivity call.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.RegistResult;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 和注册有关的View
 */
public class RegistView extends LinearLayout {

	/**
	 * Set by the constructor's cast, so the context passed in must be a CMMusicActivity. Progress,
	 * toasts and closing the screen all go through this reference.
	 */
	protected CMMusicActivity mCurActivity = null;
	/**
	 * 主线程
	 */
	protected Handler mHandler = null;
	/**
	 * 根控件
	 */
	protected LinearLayout rootView = null;
	/**
	 * 固定传下来的Bundle信息
	 */
	protected Bundle curExtraInfo = null;
	/**
	 * 定购的资费政策
	 */
	protected OrderPolicy policyObj;
	/**
	 * 按钮区域
	 */
	protected LinearLayout btnView = null;
	/**
	 * 确定注册按钮
	 */
	protected Button btnSure = null;
	/**
	 * 取消注册
	 */
	protected Button btnCancel = null;
	
	/**
	 * edtName, edtPwd and edtConfirm are created in initContentView and read only in sureClicked.
	 */
	private EditText edtName;
	private EditText edtPwd;
	private EditText edtConfirm;
	/**
	 * The listener on this checkbox enables or disables btnSure, so it must exist before
	 * initBtnView reads its checked state.
	 */
	private CheckBox tipCb;

	private TextView linkTv;
	/**
	 * Holds the agreement text, with a single link span set over its whole length.
	 */
	private SpannableString msp;
	// 密钥
	private static final String key = "DES_KEY_PLACEHOLDER";

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param extraInfo
	 */
	public RegistView(Context context, Bundle extraInfo) {
		super(context);
		mCurActivity = (CMMusicActivity) context;
		mHandler = new Handler();
		curExtraInfo = extraInfo;

		LinearLayout.LayoutParams params = null;

		// This view holds three children in order: the ScrollView with the logo and form, the
		// button row, and the bottom tip. Only the first of them scrolls.
		setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(params);

		// 根控件
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(params);
		rootView.setPadding(10, 5, 10, 20);

		// rootView goes inside a ScrollView so the logo and input rows can scroll on short
		// screens.
		ScrollView sv = new ScrollView(context);
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sv.setLayoutParams(fParams);
		sv.addView(rootView);
		addView(sv);
		// 添加logo
		initLogoView();
		// 添加内容区域
		initContentView(context);
		// 添加按钮区域
		initBtnView(context);
		// 添加底部区域
		initBottomView(context);
	}

	/**
	 * logo显示位置
	 */
	private void initLogoView() {
		LinearLayout.LayoutParams params = null;
		LinearLayout logoView = new LinearLayout(mCurActivity);
		logoView.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		logoView.setLayoutParams(params);

		String fileName = "logo.png";
		Bitmap bmp = null;
		Drawable img = null;
		InputStream is = null;
		try {
			is = mCurActivity.getAssets().open(fileName.toLowerCase());
			bmp = BitmapFactory.decodeStream(is);
			img = new BitmapDrawable(bmp);
			is.close();

			ImageView iv = new ImageView(mCurActivity);
			iv.setImageDrawable(img);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The height is a fixed 100 raw pixels and is not passed through dip2px, so it does
			// not scale with density.
			params = new LayoutParams(LayoutParams.FILL_PARENT, 100);
			iv.setLayoutParams(params);

			logoView.addView(iv);

		} catch (Exception e) {
			e.printStackTrace();
		}

		rootView.addView(logoView);
	}

	/**
	 * 内容区
	 */
	private void initContentView(Context ctx) {

		LinearLayout.LayoutParams layParam = null;

		final int MARGIN_TOP = dip2px(10.0f);
		final int MARGIN_RIGHT = dip2px(10.0f);
		final int MARGIN_LEFT = dip2px(10.0f);

		// 账户名
		LinearLayout lay_name = new LinearLayout(ctx);
		lay_name.setOrientation(LinearLayout.HORIZONTAL);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		layParam.setMargins(MARGIN_LEFT, MARGIN_TOP, MARGIN_RIGHT, 0);
		lay_name.setLayoutParams(layParam);

		TextView tvName = new TextView(ctx);
		// Both the label and the input use FILL_PARENT width, so LinearLayout hands out the
		// negative leftover space by weight. The label (weight 2) gets 1/3 of the row and the
		// input (weight 1) gets 2/3.
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 2);
		tvName.setLayoutParams(layParam);
		tvName.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		tvName.setText("账户名：");
		tvName.setGravity(Gravity.FILL_HORIZONTAL);
		lay_name.addView(tvName);

		// 账户名输入框
		edtName = new EditText(mCurActivity);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		edtName.setLayoutParams(layParam);
		edtName.setInputType(InputType.TYPE_CLASS_PHONE);
		// Limits typed characters to the digits 0-9, with no sign or decimal point.
		// validatePhoneNumber then only has to check the length and the leading digits.
		edtName.setKeyListener(new DigitsKeyListener(false, false));
		lay_name.addView(edtName);

		rootView.addView(lay_name);

		// 密码
		LinearLayout lay_pwd = new LinearLayout(ctx);
		lay_pwd.setOrientation(LinearLayout.HORIZONTAL);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		layParam.setMargins(MARGIN_LEFT, MARGIN_TOP, MARGIN_RIGHT, 0);
		lay_pwd.setLayoutParams(layParam);

		TextView tvPwd = new TextView(ctx);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 2);
		tvPwd.setLayoutParams(layParam);
		tvPwd.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		tvPwd.setText("密码：");
		tvPwd.setGravity(Gravity.FILL_HORIZONTAL);
		lay_pwd.addView(tvPwd);

		// 密码输入框
		edtPwd = new EditText(mCurActivity);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		edtPwd.setLayoutParams(layParam);
		lay_pwd.addView(edtPwd);

		rootView.addView(lay_pwd);

		// 确认
		LinearLayout lay_confirm = new LinearLayout(ctx);
		lay_confirm.setOrientation(LinearLayout.HORIZONTAL);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		layParam.setMargins(MARGIN_LEFT, MARGIN_TOP, MARGIN_RIGHT, 0);
		lay_confirm.setLayoutParams(layParam);

		TextView tvConfirm = new TextView(ctx);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 2);
		tvConfirm.setLayoutParams(layParam);
		tvConfirm.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		tvConfirm.setText("确认密码：");
		tvConfirm.setGravity(Gravity.FILL_HORIZONTAL);
		lay_confirm.addView(tvConfirm);

		// 确认输入框
		edtConfirm = new EditText(mCurActivity);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		edtConfirm.setLayoutParams(layParam);
		lay_confirm.addView(edtConfirm);

		rootView.addView(lay_confirm);

		// 提示
		LinearLayout lay_tip = new LinearLayout(ctx);
		lay_tip.setOrientation(LinearLayout.HORIZONTAL);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layParam.setMargins(MARGIN_LEFT, MARGIN_TOP, MARGIN_RIGHT, 0);
		lay_tip.setLayoutParams(layParam);

		// 提示复选
		tipCb = new CheckBox(ctx);

		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 2);
		tipCb.setLayoutParams(layParam);
		tipCb.setText("确认");
		tipCb.setGravity(Gravity.CENTER_VERTICAL);
		lay_tip.addView(tipCb);
		// The enabled state follows the checkbox on every toggle. btnSure is already assigned by
		// the time a user can click, because the constructor finishes initBtnView first.
		tipCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btnSure.setEnabled(true);
				} else {
					btnSure.setEnabled(false);
				}

			}
		});

		// 提示超链接
		linkTv = new TextView(mCurActivity);

		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		linkTv.setLayoutParams(layParam);
		linkTv.setGravity(Gravity.CENTER_VERTICAL);
		lay_tip.addView(linkTv);

		rootView.addView(lay_tip);
		// Needs linkTv, which is created just above, so this call has to stay after it.
		setHyperlinks();
	}

	/**
	 * 按钮区域
	 */
	private void initBtnView(Context ctx) {
		// 按钮区域
		btnView = new LinearLayout(ctx);
		btnView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final int MARGIN_TOP = dip2px(10.0f);
		final int MARGIN_RIGHT = dip2px(10.0f);
		final int MARGIN_LEFT = dip2px(10.0f);
		layParam.setMargins(MARGIN_LEFT, MARGIN_TOP, MARGIN_RIGHT, 0);
		btnView.setLayoutParams(layParam);

		// 确定按钮
		btnSure = new Button(ctx);
		btnSure.setText("注册");
		// Both buttons wrap their content and split the row's spare width by weight, 70% to
		// register and 30% to cancel.
		btnSure.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.7f));
		// 未勾选确认时禁用注册按钮
		if (tipCb != null) {
			btnSure.setEnabled(tipCb.isChecked());
		}
		btnView.addView(btnSure);
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sureClicked();
			}
		});

		// 取消按钮
		btnCancel = new Button(ctx);
		btnCancel.setText("取消");
		btnCancel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.3f));
		btnView.addView(btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(this.getClass().getSimpleName(), "cancel button clicked");
				cancelClicked();
			}
		});

		addView(btnView);

	}

	/**
	 * 底部区域
	 */
	private void initBottomView(Context ctx) {
		// 底部区域
		LinearLayout.LayoutParams layParam = null;
		LinearLayout bottomView = new LinearLayout(ctx);
		bottomView.setOrientation(LinearLayout.VERTICAL);
		layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		bottomView.setGravity(Gravity.CENTER_VERTICAL);
		layParam.setMargins(dip2px(20), 0, dip2px(10.0f), 0);
		bottomView.setLayoutParams(layParam);
		// The negative top padding of 25dp pulls the tip text up toward the button row.
		bottomView.setPadding(0, -dip2px(25.0f), 0, 0);

		TextView tv = new TextView(ctx);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setText("【提示】\n使用本手机号注册免费：");
		tv.setGravity(Gravity.FILL_HORIZONTAL);
		bottomView.addView(tv);
		addView(bottomView);
	}

	/**
	 * 取消
	 */
	protected void cancelClicked() {
		// Passes null instead of a RegistResult. A successful registration passes the parsed
		// result to the same method.
		mCurActivity.closeActivity(null);
	}

	/**
	 * 注册
	 */
	protected void sureClicked() {

		final String phoneNo = edtName.getText().toString();
		final String pwd = edtPwd.getText().toString();
		String pwdConfirm = edtConfirm.getText().toString();
		// The checks run in order: phone, password, confirmation, then match. The first failure
		// marks that field and returns before any network work starts.
		if (null == phoneNo || !validatePhoneNumber(phoneNo)) {
			this.setErrorText(edtName, "请输入正确的手机号码");
			return;
		} else if (null == pwd || "".equalsIgnoreCase(pwd)) {
			this.setErrorText(edtPwd, "密码不能为空");
			return;
		} else if (null == pwdConfirm || "".equals(pwdConfirm)) {
			this.setErrorText(edtConfirm, "密码不能为空");
			return;
		} else if (!pwd.equals(pwdConfirm)) {
			this.setErrorText(edtConfirm, "密码不一致");
			return;
		}

		// The progress bar is shown here on the calling thread. The worker's finally block hides
		// it whether the request succeeds or throws.
		mCurActivity.showProgressBar("请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					StringBuilder sb = new StringBuilder();
					// Only the password is encrypted with DES under the class key. The phone
					// number goes into the XML fragment as plain text.
					sb.append("<MSISDN>").append(phoneNo).append("</MSISDN>")
					.append("<password>").append(DES.encryptDES(pwd, key))
							.append("</password>");// 密码

					String reqStr = EnablerInterface
							.buildRequsetXml(sb.toString());
					String respStr = HttpPostCore
							.httpConnectionToString(
									mCurActivity,
									"http://203.0.113.10:90/wapServer/1.0/pay/member/register", reqStr);

					// The parsed result goes straight to closeActivity, so any reply that parses
					// without throwing ends the screen. Any exception from encrypting, sending or
					// parsing shows a toast and leaves the form open.
					RegistResult res = EnablerInterface.getRegistResult(respStr);
					mCurActivity.closeActivity(res);

				} catch (Exception e) {
					e.printStackTrace();
					mCurActivity.showToast("查询失败，请重试");
				} finally {
					mCurActivity.hideProgressBar();// 关闭进度条
				}
			}
		}).start();
	}

	private void setErrorText(EditText etView, String content) {
		String errHtml = "<font color='blue'>" + content + "</font>";
		Spanned html = Html.fromHtml(errHtml);

		// Focus is moved to the field first so its error popup appears there. The message text is
		// wrapped in a font tag and turned into a Spanned by Html.fromHtml.
		etView.requestFocus();
		etView.setError(html);
	}

	/**
	 * 显示超链接
	 */
	private void setHyperlinks() {
		msp = new SpannableString("《中国移动的用户协议》");
		// The span covers indexes 0 to 11, which is the full 11-character title, so the whole text
		// is one link.
		msp.setSpan(new URLSpan("http://www.baidu.com"), 0, 11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		linkTv.setText(msp);
		// Without LinkMovementMethod, the URLSpan would be drawn but tapping it would not open
		// anything.
		linkTv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * dip(像素密度)转换成为像素
	 */
	private int dip2px(float dpValue) {
		final float scale = mCurActivity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 10dp at density 1.5 gives 15.5, which becomes 15, and at density 2.0 gives 20.5, which
		// becomes 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取屏高(px)
	 */
	protected int getScreenHeightPx() {
		// Reads the display height in pixels and logs it before returning it.
		int v = mCurActivity.getResources().getDisplayMetrics().heightPixels;
		Log.d("getScreenHeightPx=", "" + v);
		return v;
	}

	/**
	 * 获取屏高(dip)
	 */
	protected int getScreenHeightDip() {
		int v = mCurActivity.getResources().getDisplayMetrics().heightPixels;
		Log.d("getScreenHeightDip=", "" + v);
		return v;
	}

	private boolean validatePhoneNumber(final String phoneNumber) {
		// The pattern takes an optional leading 0, then a 1, then exactly ten digits.
		// "10000000000" (11 digits) and "010000000000" (12 digits) match. "20000000000" fails, and
		// so does any 10-digit string.
		Pattern pat = Pattern.compile("^0{0,1}(1)[0-9]{10}$");
		Matcher matcher = pat.matcher(phoneNumber);
		return matcher.matches();
	}

}
