/*
 * Abstract base for the order screens. The constructor builds a full-size RelativeLayout that
 * holds a ScrollView, whose vertical rootView starts with a logo loaded from assets, then adds a
 * button bar pinned to the bottom. Subclasses put their content into rootView, refresh it through
 * updateView, and must supply sureClicked; cancelClicked closes the host activity with a null
 * result unless overridden. The context must be a CMMusicActivity, and the view stays hidden until
 * something else makes it visible.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cmsc.cmmusic.common.data.OrderPolicy;

import java.io.InputStream;

/**
 * 订购界面基类，处理界面的显示和对应按钮的逻辑处理
 */
abstract class BaseView extends RelativeLayout {
	/**
	 * Host activity cast from the constructor's context; used for assets, resources, and closing
	 * the screen.
	 */
	protected CMMusicActivity mCurActivity;
	/**
	 * Bound to the main looper, so background threads can post UI changes through it, as
	 * CPFullSongView does after its network query.
	 */
	protected Handler mHandler = null;
	protected LinearLayout rootView = null;
	/**
	 * Arguments given at construction; subclasses read keys such as MusicId from it.
	 */
	protected Bundle curExtraInfo = null;
	public BaseView(Context context,Bundle extraInfo) {
		super(context);
		// Throws ClassCastException if the context is not a CMMusicActivity.
		this.mCurActivity = (CMMusicActivity)context;
		mHandler= new Handler(mCurActivity.getMainLooper());
		this.curExtraInfo = extraInfo;
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Created hidden; nothing in this class sets it visible.
		this.setVisibility(INVISIBLE);
		
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));	
		
		//显示界面
		this.rootView.setPadding(10, 5, 10, 50);
		// The scroll area is the screen height in pixels minus 100 (for example, 1920 becomes
		// 1820), which leaves room for the bottom-aligned button bar.
		ScrollView sContainer = new ScrollView(context);
		sContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getScreenHeightDip() - 100));
		sContainer.addView(this.rootView);
		// Added before initBtnView adds the button bar, so the bar is drawn above the scroll view.
		this.addView(sContainer);
		
		//初始化Logo视图
		this.initLogoView();		

		this.initBtnView(context);
	}

	/**
	 * Public and never assigned in this class; CPFullSongView reads biz infos and the month level
	 * from it, so it must be set before those methods run.
	 */
	public OrderPolicy policyObj;
	/**
	 * 更新界面函数
	 */
	abstract void updateView(OrderPolicy policy);
		
	// 初始化Logo界面
	private void initLogoView() {
		// Runs before any subclass content is added, so the logo is always first in rootView. Any
		// failure, such as a missing logo.png, is only printed, and the empty container is still
		// added.
		LinearLayout logoView = new LinearLayout(mCurActivity);
		logoView.setOrientation(LinearLayout.VERTICAL);
		logoView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		try {
			InputStream inStream = mCurActivity.getAssets().open("logo.png");
			Bitmap bitmap = BitmapFactory.decodeStream(inStream);
			Drawable drawable = new BitmapDrawable(bitmap);
			inStream.close();
			ImageView logo = new ImageView(mCurActivity);
			logo.setImageDrawable(drawable);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logo.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					100));
			logoView.addView(logo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rootView.addView(logoView);
	}

	protected Button btnSure = null;
	protected Button btnCancel = null;
	protected LinearLayout btnView = null;
	/**
	 * Both buttons get weight 0.5, so they split the width evenly. Clicks go only to the
	 * sureClicked and cancelClicked hooks, so subclasses change behaviour by overriding those
	 * rather than replacing the listeners.
	 */
	private void initBtnView(Context ctx) {
		this.btnView = new LinearLayout(ctx);
		btnView.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnView.setLayoutParams(layParam);
		btnSure = new Button(ctx);
		btnSure.setText("确认");
		btnSure.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F));
		btnView.addView(btnSure);
		btnSure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sureClicked();
			}
		});
		btnCancel = new Button(ctx);
		btnCancel.setText("取消");
		btnCancel.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F));
		btnView.addView(btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(getClass().getSimpleName(), "cancel button clicked");
				cancelClicked();
			}
		});
		this.addView(btnView);
	}
	
	//重载确认按钮的逻辑处理函数
	abstract protected void sureClicked();
	//默认取消按钮的逻辑处理
	protected void cancelClicked(){
		// Closes with a null result, the same call the sms branch of CPFullSongView makes.
		mCurActivity.closeActivity(null);
	}
	//尺寸转换
	private int dip2px(float dpValue) {
        final float scale = mCurActivity.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }
	protected int getScreenHeightPx(){
		int screenHeightPx = mCurActivity.getResources().getDisplayMetrics().heightPixels;
		Log.d("getScreenHeightPx=",screenHeightPx+"");
		return screenHeightPx;
	}
	protected int getScreenHeightDip(){
		// Reads heightPixels from the display metrics and logs it; the constructor sizes the
		// scroll area with this value.
		int screenHeightDip = mCurActivity.getResources().getDisplayMetrics().heightPixels;
		Log.d("getScreenHeightDip=",screenHeightDip+"");
		return screenHeightDip;
	}
}
