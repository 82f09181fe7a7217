/*
 * Builds the own-ringback screen entirely in code: a scrollable column with the logo, a prompt
 * showing the phone number and two text inputs, and a confirm/cancel bar pinned to the bottom.
 * Confirm checks both inputs and shows the progress bar. A worker thread then asks for a ringback
 * made from the text and, when that answer is "000000", orders it by its crbtId and hands the
 * order's callback result to popOwnRingView. Failures end in a toast. Cancel calls popOwnRingView
 * with null.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.OwnRingRsp;

import java.io.InputStream;

/**
 * 自制彩铃（文字生成个性化彩铃并订购）的界面类
 */
final class OrderOwnRingView extends RelativeLayout {

	private final CMMusicActivity mCurActivity;

	private EditText edtRingName;
	private EditText edtContent;

	/**
	 * @param context
	 *            CMMusicActivity
	 * @param extraInfo
	 *            Bundle 含手机号码 "phoneNum"
	 * @param mode
	 *            not used
	 * @param policy
	 *            not used
	 */
	public OrderOwnRingView(Context context, Bundle extraInfo, int mode,
			OrderPolicy policy) {
		super(context);
		// The context must be a CMMusicActivity, or this cast throws ClassCastException.
		mCurActivity = (CMMusicActivity) context;
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		LinearLayout parentView = new LinearLayout(context);
		parentView.setOrientation(LinearLayout.VERTICAL);
		parentView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// 内容布局控件; the 100 px bottom padding keeps the inputs above the button bar.
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setPadding(20, 10, 10, 100);

		TextView txtUserTip = new TextView(context);
		txtUserTip.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		// If the Bundle has no "phoneNum", string concatenation inserts the text "null".
		txtUserTip.setText("尊敬的手机用户" + extraInfo.getString("phoneNum")
				+ ",请输入铃音名称和文字内容，点击“确认”，将制作并订购您的个性化彩铃。");
		rootView.addView(txtUserTip);

		TextView txtName = new TextView(context);
		txtName.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		txtName.setText("\n铃音名称：");
		rootView.addView(txtName);

		edtRingName = new EditText(context);
		edtRingName.setHint("请输入铃音名称");
		rootView.addView(edtRingName);

		TextView txtContent = new TextView(context);
		txtContent.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		txtContent.setText("\n文字内容：");
		rootView.addView(txtContent);

		edtContent = new EditText(context);
		edtContent.setHint("请输入彩铃的文字内容");
		rootView.addView(edtContent);

		parentView.addView(initLogoView());
		parentView.addView(rootView);

		// Only the content scrolls; the button bar is added later by initBtnView as a sibling, so
		// it is drawn over the scroll view and stays at the bottom.
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		scrollView.addView(parentView);
		addView(scrollView);

		initBtnView(context);
	}

	/**
	 * 确认：文字生成铃音，成功后订购该铃音
	 */
	private void sureClicked() {
		final String ringName = edtRingName.getText().toString();
		final String content = edtContent.getText().toString();
		// The name is checked first, so when both fields are empty only the name field shows an
		// error. Input is not trimmed, so text made only of spaces passes.
		if ("".equals(ringName)) {
			setErrorText(edtRingName, "铃音名称不能为空");
			return;
		} else if ("".equals(content)) {
			setErrorText(edtContent, "文字内容不能为空");
			return;
		}

		// The progress bar is shown on the UI thread before the worker starts, and the finally
		// block hides it on every path.
		mCurActivity.showProgressBar("请稍候...");
		// The network calls run on this worker thread, off the UI thread; the toasts and the
		// hiding of the progress bar are also requested from here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// No value set for bgMusic or sex is documented anywhere in the code; "0" is sent for both.
					OwnRingRsp rsp = EnablerInterface.getTextOwnRingRsp(
							mCurActivity, content, "0", "0", ringName);
					// "000000" is the success code of every answer, and only then is the made
					// ringback ordered, by its crbtId.
					if ("000000".equals(rsp.getResCode())) {
						EnablerInterface.orderOwnRingback(mCurActivity,
								rsp.getCrbtId(),
								new CMMusicCallback<OrderResult>() {
									@Override
									public void operationResult(OrderResult ret) {
										mCurActivity.popOwnRingView(ret);
									}
								});
					} else {
						// Any other code shows the server's message, and nothing is ordered.
						mCurActivity.showToast(rsp.getResMsg());
					}
				} catch (Exception e) {
					// Also covers a null response (the request method logs it with toString()).
					e.printStackTrace();
					mCurActivity.showToast("制作失败，请重试");
				} finally {
					mCurActivity.hideProgressBar();
				}
			}
		}).start();
	}

	/**
	 * 取消：以空结果返回
	 */
	private void cancelClicked() {
		// A null result lets the activity tell a cancel apart from an order outcome.
		mCurActivity.popOwnRingView(null);
	}

	private void setErrorText(EditText etView, String content) {
		etView.requestFocus();
		// The message is wrapped in a font tag so the error pop-up text renders blue.
		etView.setError(Html.fromHtml("<font color='blue'>" + content
				+ "</font>"));
	}

	/**
	 * 初始化Logo布局
	 */
	private LinearLayout initLogoView() {
		LinearLayout logoView = new LinearLayout(mCurActivity);
		logoView.setPadding(0, 5, 0, 0);
		logoView.setGravity(Gravity.CENTER);
		logoView.setOrientation(LinearLayout.VERTICAL);
		// If "logo.png" cannot be opened or decoded, an empty logo row is returned.
		try {
			// The logo is read from the app's assets under the fixed name "logo.png".
			InputStream inStream = mCurActivity.getAssets().open("logo.png");
			Bitmap bitmap = BitmapFactory.decodeStream(inStream);
			Drawable drawable = new BitmapDrawable(bitmap);
			inStream.close();
			ImageView logo = new ImageView(mCurActivity);
			logo.setImageDrawable(drawable);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logoView.addView(logo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logoView;
	}

	/** 按钮布局 */
	private void initBtnView(Context ctx) {
		LinearLayout btnView = new LinearLayout(ctx);
		btnView.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_BOTTOM pins the bar to the bottom edge of this RelativeLayout.
		layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnView.setLayoutParams(layParam);

		Button btnSure = new Button(ctx);
		btnSure.setText("确认");
		// Both buttons have weight 0.5, so they split the row equally.
		btnSure.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureClicked();
			}
		});
		btnView.addView(btnSure);

		Button btnCancel = new Button(ctx);
		btnCancel.setText("取消");
		btnCancel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelClicked();
			}
		});
		btnView.addView(btnCancel);

		addView(btnView);
	}
}
