/*
 * Shows a money-transfer form and submits the transfer to the SDK server. The constructor builds
 * the layout in a fixed order: a logo plus the receiver ID, amount and payment-password rows
 * inside a scroll view, then a button row and a hint block outside it. The transfer button
 * validates the fields first. A worker thread then builds an XML request from the sender UID in
 * the extras Bundle, the inputs and the encoded password, posts it, and closes the activity with
 * the parsed TransferResult. The Context must be a CMMusicActivity, since it is cast to one and
 * used for toasts, the progress bar and closing.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.TransferResult;

import java.io.InputStream;

/**
 * 转账界面
 */
final class TransferView extends LinearLayout {
	/**
	 * This key is passed with the payment password to DES.encryptDES when the request is built.
	 */
	private static final String KEY  = "DES_KEY_PLACEHOLDER";
	protected CMMusicActivity mCurActivity;
    protected Handler mHandler = null;
    protected OrderPolicy policyObj;
    /**
     * Holds the logo and input rows. It is the only child of the ScrollView, so only this part
     * scrolls.
     */
    protected LinearLayout rootView = null;
    /**
     * The Bundle given to the constructor; sureClicked reads the sender's "UID" from it when
     * building the request.
     */
    protected Bundle curExtraInfo = null;
    protected LinearLayout btnView = null;
	protected Button btnSure = null;
	protected Button btnCancel = null;
	private CheckBox tipCb;
	private EditText edtName;
	private EditText edtPayPwd;
	private EditText edtAmount;
	
	
	public TransferView(Context context, final Bundle extraInfo) {
		super(context);
		// The cast throws ClassCastException if the view is created with any other kind of
		// Context.
		mCurActivity = (CMMusicActivity)context;
		mHandler = new Handler();
		curExtraInfo = extraInfo;
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootView.setPadding(10, 5, 10, 20);
		
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(rootView);
		// Only the scroll view is added here. initBtnView and initBottomView add their parts
		// straight to this view afterwards, so the buttons and hints come after the scrolling
		// area.
		this.addView(scrollView);
		
		initLogoView();
		initContentView(context);
		initBtnView(context);
		
		initBottomView(context);
	}
	
	
	private void initLogoView() {
		LinearLayout logoView = new LinearLayout(mCurActivity);
		logoView.setOrientation(LinearLayout.VERTICAL);
		logoView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		try {
			// A missing or unreadable logo asset is only logged; logoView is still added to
			// rootView, just empty.
			InputStream inStream = mCurActivity.getAssets().open("logo.png");
			Bitmap bitmap = BitmapFactory.decodeStream(inStream);
			Drawable drawable = new BitmapDrawable(bitmap);
			inStream.close();
			ImageView logo = new ImageView(mCurActivity);
			logo.setImageDrawable(drawable);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logo.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 100));
			logoView.addView(logo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rootView.addView(logoView);
	}
	
	private void initContentView(Context context) {
		//转账接收者ID
		LinearLayout nameView = new LinearLayout(context);
		nameView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams laypareFist = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		laypareFist.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		nameView.setLayoutParams(laypareFist);

		TextView nameTip = new TextView(context);
		// With both children at MATCH_PARENT, LinearLayout shares out the negative leftover width
		// by weight. So the label with weight 3 ends up narrower than the field with weight 2,
		// about two fifths of the row against three fifths.
		nameTip.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3f));
		nameTip.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		nameTip.setText("收款人ID：");
		nameTip.setGravity(Gravity.FILL_HORIZONTAL);
		nameView.addView(nameTip);
		
		
		edtName = new EditText(mCurActivity);
		edtName.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2f));
		nameView.addView(edtName);
		rootView.addView(nameView);
		
		//转账金额视图
		LinearLayout amountView =new LinearLayout(context);
		amountView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams laypareAmount = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		laypareAmount.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		amountView.setLayoutParams(laypareAmount);
		
		
		TextView amountTip = new TextView(context);
		amountTip.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3f));
		amountTip.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		amountTip.setText("转账金额：");
		amountTip.setGravity(Gravity.FILL_HORIZONTAL);
		amountView.addView(amountTip);
		
		edtAmount = new EditText(mCurActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2f);
		lp.setMargins(15, 0, 0, 0);
		edtAmount.setLayoutParams(lp);
		// Accepts digits and a decimal point but no sign, so a negative amount cannot be typed.
		edtAmount.setKeyListener(new DigitsKeyListener(false, true));
		amountView.addView(edtAmount);
		
		TextView mony = new TextView(context);
		mony.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mony.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		mony.setText("元");
		mony.setGravity(Gravity.FILL_HORIZONTAL);
		amountView.addView(mony);
		rootView.addView(amountView);
		
		//输入密码视图
		LinearLayout confirmView = new LinearLayout(context);
		confirmView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams laypareConfirm = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		laypareConfirm.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		confirmView.setLayoutParams(laypareConfirm);

		TextView confirmTip = new TextView(context);
		confirmTip.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3f));
		confirmTip.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		confirmTip.setText("支付密码：");
		confirmTip.setGravity(Gravity.FILL_HORIZONTAL);
		confirmView.addView(confirmTip);

		edtPayPwd = new EditText(mCurActivity);
		edtPayPwd.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2f));
		confirmView.addView(edtPayPwd);
		rootView.addView(confirmView);
		//第二行为空的输入密码
		LinearLayout tipView = new LinearLayout(context);
		tipView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams laypareTip = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		laypareTip.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		tipView.setLayoutParams(laypareTip);

		TextView confirmTip1 = new TextView(context);
		confirmTip1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3f));
		confirmTip1.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		confirmTip1.setText("");
		confirmTip1.setGravity(Gravity.FILL_HORIZONTAL);
		tipView.addView(confirmTip1);

		TextView confirmTip2 = new TextView(context);
		confirmTip2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2f));
		confirmTip2.setText("（支付密码可以为空）");
		confirmTip2.setTextColor(Color.RED);
		confirmTip2.setGravity(Gravity.FILL_HORIZONTAL);
		tipView.addView(confirmTip2);
		rootView.addView(tipView);
	}
	private void initBtnView(Context context) {

		btnView = new LinearLayout(context);
		btnView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layParam.setMargins(dip2px(10), dip2px(10), dip2px(10), 0);
		btnView.setLayoutParams(layParam);

		btnSure = new Button(context);
		btnSure.setText("转账");
		// Both buttons have weight 0.5, so they share the row's leftover width equally.
		btnSure.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.5f));

		if (tipCb != null)
			btnSure.setEnabled(tipCb.isChecked());
		btnView.addView(btnSure);
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sureClicked();
			}

		});

		btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnCancel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.5f));
		btnView.addView(btnCancel);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(this.getClass().getSimpleName(),
						"cancel button clicked");
				cancelClicked();
			}
		});

		this.addView(btnView);
	}
	
	private void initBottomView(Context context){
		LinearLayout bottomView = new LinearLayout(context);
		bottomView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bottomView.setGravity(Gravity.CENTER_VERTICAL);
		layParam.setMargins(dip2px(20), 0, dip2px(10), 0);
		bottomView.setLayoutParams(layParam);
		// The negative top padding of 25 dp pulls the hint text up toward the button row.
		bottomView.setPadding(0, -dip2px(25), 0, 0);

		TextView tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setText("【提示】\n1、收款人ID为收款人的UID；\n2、转账只能转咪咕币；可以输入小数点后两位，如0.01元；\n3、如果未设置支付密码的用户，可以无须输入密码，直接进行转账；");
		tv.setGravity(Gravity.FILL_HORIZONTAL);
	
		bottomView.addView(tv);
		this.addView(bottomView);

	}
	
	protected void cancelClicked() {
		mCurActivity.closeActivity(null);

	}
	protected void sureClicked() {
		// The text is read on the UI thread and kept in final locals, so the worker thread never
		// touches the EditText views.
		final String receiverId = edtName.getText().toString();
		final String amount = edtAmount.getText().toString();
		final String payPwd = edtPayPwd.getText().toString();
		
		// Only the first failing check is shown: an empty receiver ID is flagged before the amount
		// is checked. The password may stay empty.
		if(receiverId == null || "".equals(receiverId))
		{
			setErrorText(edtName,"请输入正确的用户ID");
			return;
		}
		if(amount == null || "".equalsIgnoreCase(amount))
		{
			setErrorText(edtAmount,"金额不能为空");
			return;
		}
		
		// The progress bar is shown before the worker starts and hidden in its finally block,
		// after success or failure alike.
		mCurActivity.showProgressBar("请稍候...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Each value is concatenated into its element as typed. Only the password goes
					// through DES.encryptDES with KEY first.
					String params = "<UID>"+curExtraInfo.getString("UID")
							+ "</UID><amount>" + amount 
							+ "</amount><RID>" +receiverId+"</RID>" 
					        +"<password>"+DES.encryptDES(payPwd, KEY)+"</password>";
					
					String requestStr = EnablerInterface.buildRequsetXml(params);
					// The request is sent and the reply read on this worker thread, so the form
					// stays responsive while the progress bar shows.
					InputStream is = HttpPostCore.httpConnection(mCurActivity, "http://203.0.113.10:95/sdkServer/1.0/pay/account/transfer", requestStr);
					TransferResult transferResult = XmlPullParserUtils.getTransferResult(is);
					// closeActivity receives whatever getTransferResult parsed, including a result
					// the server reports as failed. Only a thrown exception keeps the form open.
					mCurActivity.closeActivity(transferResult);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, whether network, parsing or encoding, leaves the form open
					// with a retry toast, so the user can correct the inputs and press the button
					// again.
					mCurActivity.showToast("转账失败，请重试");
				} finally {
					mCurActivity.hideProgressBar();
				}
			}
		}).start();
		
		

	}
	/**
	 * Focuses the field first and then sets the error, so the blue HTML message appears on the
	 * field that must be corrected.
	 */
	private void setErrorText(EditText etView, String content) {
		CharSequence msgHtml = Html
				.fromHtml("<font color='blue'>" + content + "</font>");
		etView.requestFocus();
		etView.setError(msgHtml);
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dip2px(float dpValue) {
		// Multiplies by the display density and adds 0.5 before the int cast, which rounds to the
		// nearest pixel. For example, 10 dp at density 1.5 gives 15.5, which becomes 15.
		final float scale = mCurActivity.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Returns the display height in raw pixels from the activity's DisplayMetrics and logs it
	 * under a tag that names the method.
	 */
	protected int getScreenHeightPx() {
		DisplayMetrics metrics = mCurActivity.getResources().getDisplayMetrics();;

		int screenHeight = metrics.heightPixels;
		Log.d("getScreenHeightPx=", "" + screenHeight);
		return screenHeight;
	}
	
	protected int getScreenHeightDip() {
		DisplayMetrics metrics = mCurActivity.getResources().getDisplayMetrics();;

		int screenHeight = metrics.heightPixels;
		Log.d("getScreenHeightDip=", "" + screenHeight);
		return screenHeight;
	}
}
