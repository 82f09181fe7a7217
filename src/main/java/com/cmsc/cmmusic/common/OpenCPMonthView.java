/*
 * Builds, entirely in code, a page inside CMMusicActivity for confirming payment by phone bill for
 * the product in a ServiceExInfo. The Bundle constructor reads that object plus definedseq and
 * optCode. It stacks header, product, price, phone and notice rows vertically, sizing them from
 * the screen metrics, and wires two buttons. Confirm calls EnablerInterface.openCPMonth and closes
 * the activity with the result tagged with the member key; back closes it with null. Only the
 * Bundle constructor builds anything.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.ServiceExInfo;

import java.io.IOException;
import java.io.InputStream;

final class OpenCPMonthView extends LinearLayout {
	private ImageView back;
	private Button btnSure;

	private LinearLayout layoutIcon = null;
	private LinearLayout layoutTitle1 = null;
	private LinearLayout layoutTitle2 = null;
	private LinearLayout layoutServerName = null;
	private LinearLayout layoutAmountAndPhoneNumber = null;
	private LinearLayout layoutAmount = null;
	private LinearLayout layoutPhoneNumber = null;
	private LinearLayout layoutButton = null;
	private LinearLayout layoutNoticeTitle = null;
	private LinearLayout layoutNoticeContent = null;
	private LinearLayout layoutAppName = null;
	private LinearLayout layoutSendMode = null;

	/**
	 * Set only by the Bundle constructor; the metric helpers read resources through it.
	 */
	protected CMMusicActivity cmMusicActivity = null;

	private ServiceExInfo serviceExInfo;
	private String definedseq;
	private String optCode;

	/**
	 * Builds nothing and leaves cmMusicActivity null, as does the AttributeSet constructor; only
	 * the Bundle constructor produces a usable page.
	 */
	public OpenCPMonthView(Context context) {
		super(context);
	}

	public OpenCPMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpenCPMonthView(Context context, Bundle orderInfo) {
		super(context);

		// Must come before the metric helpers below, which read resources through this field; a
		// context that is not a CMMusicActivity throws ClassCastException here.
		cmMusicActivity = (CMMusicActivity) context;

		this.setOrientation(LinearLayout.VERTICAL);
		// Display height minus 25 dp. Each standard row below is a fourteenth of it, e.g. 1920 px
		// at density 3 gives 1845 and rows of 131 px.
		int phoneHeight = this.getOuterHeight();
		int phoneWidth = this.getOuterwidth();
		// Truncated to int, so density 1.5 becomes 1 and anything below 1 becomes 0. That would
		// make the divider lines invisible and zero every dp-based margin.
		final int DENSITY = this.getDensity();

		// The Bundle must carry this entry, or the getters below throw NullPointerException.
		serviceExInfo = (ServiceExInfo) orderInfo.getSerializable("serviceExInfo");

		String appName = this.serviceExInfo.getAppName();
		// Treats the sale price as hundredths of the shown 元 amount, e.g. "1500" gives "15.0". A
		// non-numeric string throws NumberFormatException and the page is never built.
		String price = String.valueOf(Integer.parseInt(this.serviceExInfo.getSalePrice()) / 100.0);
		String noticeBefore = this.serviceExInfo.getNoticeBefore();
		String copyrightName = this.serviceExInfo.getCopyrightName();
		String phoneNumber = this.serviceExInfo.getPhoneNum();
		definedseq = orderInfo.getString("definedseq");
		optCode = orderInfo.getString("optCode");

		View line = new View(context);
		// Divider height is DENSITY pixels, about one dp.
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DENSITY));
		line.setBackgroundColor(0x200B0B0B);

		View line2 = new View(context);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DENSITY));
		line2.setBackgroundColor(0x22222222);

		View line3 = new View(context);
		line3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DENSITY));
		line3.setBackgroundColor(0x22222222);

		View line4 = new View(context);
		line4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DENSITY));
		line4.setBackgroundColor(0x22222222);

		layoutIcon = new LinearLayout(context);
		// A fifth of the width on each side keeps the logo inside the middle three fifths.
		layoutIcon.setPadding(phoneWidth / 5, DENSITY * 3, phoneWidth / 5, DENSITY * 3);
		layoutIcon.setOrientation(LinearLayout.HORIZONTAL);
		layoutIcon.setBackgroundColor(0x22222222);
		layoutIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 14));
		layoutIcon.setGravity(Gravity.CENTER);

		// If the asset is missing or unreadable, this row stays empty instead of failing the whole
		// page.
		try {
			ImageView icon = new ImageView(context);
			InputStream is = context.getAssets().open("logo_and.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			Drawable bitmapDrawable = new BitmapDrawable(bitmap);
			is.close();
			icon.setBackgroundDrawable(bitmapDrawable);
			layoutIcon.addView(icon);
		} catch (IOException e) {
			e.printStackTrace();
		}

		layoutTitle1 = new LinearLayout(context);
		layoutTitle1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 14));
		layoutTitle1.setOrientation(LinearLayout.HORIZONTAL);

		// The back image, its listener and the title text share one try, so if the asset cannot be
		// opened none of them is added to the row.
		try {
			back = new ImageView(context);
			// Width is the row height less the 3 dp top and bottom margins, so the icon fits
			// inside the row.
			LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(phoneHeight / 14 - 6 * DENSITY,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A right margin of a quarter of the width minus 5 dp pushes the title text toward the
			// middle of the row.
			backLp.setMargins(10 * DENSITY, 3 * DENSITY, phoneWidth / 2 - phoneWidth / 4 - 5 * DENSITY, 3 * DENSITY);
			back.setLayoutParams(backLp);
			InputStream is = context.getAssets().open("back_green.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			Drawable bitmapDrawable = new BitmapDrawable(bitmap);
			is.close();
			back.setBackgroundDrawable(bitmapDrawable);
			initBackButton(context);
			layoutTitle1.addView(back);

			TextView title1 = new TextView(context);
			title1.setTextSize(20);
			title1.setGravity(Gravity.CENTER);
			title1.setText("话费支付");
			layoutTitle1.addView(title1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		layoutTitle2 = new LinearLayout(context);
		layoutTitle2.setBackgroundColor(0x22222222);
		layoutTitle2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 14));
		layoutTitle2.setGravity(Gravity.CENTER_VERTICAL);

		TextView title2 = new TextView(context);
		title2.setTextSize(16);
		title2.setText("购买产品");
		layoutTitle2.addView(title2);

		layoutServerName = new LinearLayout(context);
		layoutServerName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 14));
		layoutServerName.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout layoutName = new LinearLayout(context);
		// Name and price each take half the screen width in the same row.
		layoutName.setLayoutParams(new LinearLayout.LayoutParams(phoneWidth / 2, phoneHeight / 14));
		layoutName.setOrientation(LinearLayout.HORIZONTAL);
		layoutName.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout layoutPrice = new LinearLayout(context);
		layoutPrice.setLayoutParams(new LinearLayout.LayoutParams(phoneWidth / 2, phoneHeight / 14));
		layoutPrice.setOrientation(LinearLayout.HORIZONTAL);
		layoutPrice.setGravity(Gravity.CENTER_VERTICAL);

		TextView nameTitle = new TextView(context);
		TextView priceTitle = new TextView(context);
		TextView nameContext = new TextView(context);
		TextView priceContext = new TextView(context);
		nameTitle.setText("商品：");
		nameContext.setTextColor(0xDDFF2700);
		nameContext.setText(copyrightName);
		priceTitle.setText("价格：");
		priceContext.setText(price + "元");
		layoutName.addView(nameTitle);
		layoutName.addView(nameContext);
		layoutPrice.addView(priceTitle);
		layoutPrice.addView(priceContext);

		layoutServerName.addView(layoutName);
		layoutServerName.addView(layoutPrice);

		layoutAppName = new LinearLayout(context);
		layoutAppName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 14));

		TextView layoutAppNameTitle = new TextView(context);
		TextView layoutAppNameContext = new TextView(context);
		layoutAppNameTitle.setText("所属应用：");
		layoutAppNameContext.setText(appName);

		layoutAppName.addView(layoutAppNameTitle);
		layoutAppName.addView(layoutAppNameContext);

		layoutAmountAndPhoneNumber = new LinearLayout(context);
		layoutAmountAndPhoneNumber.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 14));

		layoutAmount = new LinearLayout(context);
		layoutAmount.setOrientation(LinearLayout.HORIZONTAL);
		// Two half-width columns again, amount on the left and phone number on the right, each
		// filling the row height.
		layoutAmount.setLayoutParams(new LinearLayout.LayoutParams(phoneWidth / 2, LinearLayout.LayoutParams.FILL_PARENT));
		layoutAmount.setGravity(Gravity.CENTER_VERTICAL);

		layoutPhoneNumber = new LinearLayout(context);
		layoutPhoneNumber.setOrientation(LinearLayout.HORIZONTAL);
		layoutPhoneNumber.setLayoutParams(new LinearLayout.LayoutParams(phoneWidth / 2,
				LinearLayout.LayoutParams.FILL_PARENT));
		layoutPhoneNumber.setGravity(Gravity.CENTER_VERTICAL);

		TextView payAmountTitle = new TextView(context);
		TextView payAmountContext = new TextView(context);
		TextView phoneNumberTitle = new TextView(context);
		TextView phoneNumberContext = new TextView(context);
		payAmountTitle.setText("话费支付金额：");
		payAmountContext.setText(price + "元");
		phoneNumberTitle.setText("支付手机：");
		phoneNumberTitle.setTextSize(10);
		phoneNumberContext.setText(phoneNumber);
		phoneNumberContext.setTextSize(10);
		layoutAmount.addView(payAmountTitle);
		layoutAmount.addView(payAmountContext);
		layoutPhoneNumber.addView(phoneNumberTitle);
		layoutPhoneNumber.addView(phoneNumberContext);
		layoutAmountAndPhoneNumber.addView(layoutAmount);
		layoutAmountAndPhoneNumber.addView(layoutPhoneNumber);

		layoutButton = new LinearLayout(context);
		// The button row is twice a standard row, a seventh of the usable height.
		layoutButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 7));
		layoutButton.setPadding(10 * DENSITY, 5 * DENSITY, 10 * DENSITY, 5 * DENSITY);
		layoutButton.setBackgroundColor(0x11030303);
		layoutButton.setGravity(Gravity.CENTER);

		btnSure = new Button(context);
		try {
			InputStream is = context.getAssets().open("button_green.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			Drawable bitmapDrawable = new BitmapDrawable(bitmap);
			is.close();
			btnSure.setBackgroundDrawable(bitmapDrawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		btnSure.setText("确认支付");
		btnSure.setTextColor(Color.WHITE);
		btnSure.setTextSize(32);
		layoutButton.addView(btnSure);
		// Must follow the creation of btnSure, since it sets the listener on that button.
		initBtnSure(context);

		layoutNoticeTitle = new LinearLayout(context);
		layoutNoticeTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 14));
		layoutNoticeTitle.setBackgroundColor(0x22222222);
		layoutNoticeTitle.setGravity(Gravity.CENTER_VERTICAL);

		TextView noticeTitle = new TextView(context);
		noticeTitle.setText("温馨提示");
		layoutNoticeTitle.addView(noticeTitle);

		layoutNoticeContent = new LinearLayout(context);
		layoutNoticeContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 7));
		layoutNoticeContent.setGravity(Gravity.CENTER_VERTICAL);

		TextView noticeContext = new TextView(context);
		noticeContext.setText(noticeBefore);
		layoutNoticeContent.addView(noticeContext);

		layoutSendMode = new LinearLayout(context);
		// Empty row a seventh of the height tall, added last as space at the bottom.
		layoutSendMode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				phoneHeight / 7));

		// The order of these calls is the top-to-bottom order on screen.
		addView(layoutIcon);
		addView(layoutTitle1);
		addView(layoutTitle2);
		addView(layoutServerName);
		addView(line);
		addView(layoutAppName);
		addView(line2);
		addView(layoutAmountAndPhoneNumber);
		addView(layoutButton);
		addView(layoutNoticeTitle);
		addView(layoutNoticeContent);
		addView(line3);
		addView(layoutSendMode);
	}

	private int getDensity() {
		return (int) cmMusicActivity.getResources().getDisplayMetrics().density;
	}

	private int getOuterwidth() {
		return cmMusicActivity.getResources().getDisplayMetrics().widthPixels;
	}

	private int getOuterHeight() {
		// Removes 25 dp from the display height before any row sizing.
		return cmMusicActivity.getResources().getDisplayMetrics().heightPixels
				- (int) (25 * cmMusicActivity.getResources().getDisplayMetrics().density);
	}

	private void initBtnSure(Context context) {
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在此订购产品
				EnablerInterface.openCPMonth(cmMusicActivity, serviceExInfo.getBizCode(), serviceExInfo.getSalePrice(),
						definedseq, optCode, new CMMusicCallback<OrderResult>() {
							@Override
							public void operationResult(OrderResult result) {
								// Copies the member key from serviceExInfo onto the result before
								// passing it to the activity; a null result would throw here.
								result.setAssMemberkey(serviceExInfo.getAssMemberkey());
								cmMusicActivity.closeActivity(result);
							}
						});
			}
		});
	}

	private void initBackButton(Context context) {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击返回上一个页面
				cmMusicActivity.closeActivity(null);
			}
		});
	}

}
