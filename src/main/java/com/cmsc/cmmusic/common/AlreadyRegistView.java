/*
 * Builds a full-screen notice telling the user that their phone number is already registered, with
 * one confirm button that closes the hosting CMMusicActivity. The constructor builds everything in
 * a fixed order: a vertical root layout inside a scroll view, then the logo from assets, then the
 * message built from the "mobile" entry of the extras bundle, and last a button bar pinned to the
 * bottom of this RelativeLayout. The context passed in must be a CMMusicActivity, because it is
 * cast and then used for assets, display metrics and closing the screen.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderPolicy;

import java.io.InputStream;

final class AlreadyRegistView extends RelativeLayout {
    protected LinearLayout btnView;
    protected Button btnSure;
    protected OrderPolicy policyObj;

	protected CMMusicActivity mCurActivity = null;
	protected Handler mHandler = null;

    protected LinearLayout rootView = null;
    protected Bundle curExtraInfo = null;


    public AlreadyRegistView(Context context, Bundle extraInfo) {
        super(context);
        this.btnView = null;
        this.btnSure = null;

        // The cast throws ClassCastException for any other kind of context. Every later helper
        // reads resources through this field, so it must be set before the init calls below.
        mCurActivity = ((CMMusicActivity) context);

    	mHandler = new Handler();

        curExtraInfo = extraInfo;

    	// Filling the parent is what lets the ALIGN_PARENT_BOTTOM rule in initBtnView pin the
    	// button bar to the bottom of the screen.
    	setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    	// 根布局
    	this.rootView = new LinearLayout(context);
        this.rootView.setOrientation(LinearLayout.VERTICAL);
        this.rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.rootView.setPadding(10, 5, 10, 20);
        
        ScrollView scrollView = new ScrollView(context);
        // The scroll area is the getScreenHeightDip() value minus 100, so it stops short of the
        // bottom where the button bar sits. For example, 1280 gives 1180.
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeightDip() - 100));
        scrollView.addView(this.rootView);
    	addView(scrollView);

    	// Each init step appends to rootView, so this call order is the on-screen order: logo
    	// first, then the message.
    	initLogoView();	// logo图片
    	initContentView (context);

    	initBtnView(context);
    }
    
	private void initLogoView() {
        // 构建logo布局
    	LinearLayout logoView = new LinearLayout(mCurActivity);
    	logoView.setOrientation(LinearLayout.VERTICAL);
    	logoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	// 图片
    	try {
    		// A missing or undecodable logo.png is caught below and only printed, so the screen
    		// still opens.
    		InputStream inStream = mCurActivity.getAssets().open("logo.png");
	    	Bitmap img = BitmapFactory.decodeStream (inStream);

	    	Drawable logoImg = new BitmapDrawable(img);
	       	inStream.close();

	    	ImageView logo = new ImageView(mCurActivity);
	        logo.setImageDrawable(logoImg);
	        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        // The logo row has a fixed height of 100 px and the image is scaled to fit inside it.
	        logo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100));
	        logoView.addView(logo);
    	} catch (Exception e) {
            e.printStackTrace();
        }
    	// This runs whether or not loading succeeded, so a failed logo leaves an empty row at the
    	// top.
    	rootView.addView(logoView); // 布局添加logo
	}

	private void initContentView (Context ctx) {
    	// 已注册
        LinearLayout nameView = new LinearLayout(ctx);
        nameView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llname = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With 10 dp margins at density 2.0, dip2px gives 20 px on the left, top and right.
        llname.setMargins(dip2px(10.0f), dip2px(10.0f), dip2px(10.0f), 0);
        nameView.setLayoutParams(llname);
        TextView nameTip = new TextView(ctx);
        nameTip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2.0f));
        nameTip.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        
        // If the bundle has no "mobile" entry, getString returns null and the message shows the
        // text "null".
        String notice = "尊敬的手机用户" + curExtraInfo.getString("mobile");
        notice += "您已经成功注册过，可以直接通过此手机号进行登陆。";
        
       nameTip.setText(notice);
        nameTip.setGravity (Gravity.FILL_HORIZONTAL);
        nameView.addView(nameTip);
        this.rootView.addView(nameView);
	}

    private void initBtnView(Context ctx) {
        this.btnView = new LinearLayout(ctx);
        this.btnView.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This pins the bar to the bottom of this RelativeLayout, below the shortened scroll view.
        layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layParam.setMargins(dip2px(10.0f), dip2px(10.0f), dip2px(10.0f), 0);
        this.btnView.setLayoutParams(layParam);

        this.btnSure = new Button(ctx);
        this.btnSure.setText("确定");
        // The weight of 1 lets the single button stretch across the bar.
        this.btnSure.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        this.btnView.addView(btnSure);

        btnSure.setOnClickListener (new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is routed through sureClicked so that a subclass can override what
				// confirm does.
				sureClicked ();
			}
		});
        addView(this.btnView);
    }

    /**
     * 取消点击事件
     */
    protected void cancelClicked() {
    	mCurActivity.closeActivity(null);
    }

    /**
     * 确认点击事件
     */
    protected void sureClicked() {
    	// Closes with a null result, because this screen places no order.
    	mCurActivity.closeActivity(null);
    }

    private int dip2px(float dpValue) {
        float scale = mCurActivity.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.5, which
        // is cast to 15.
        return (int) ((dpValue * scale) + 0.5f);
    }

    protected int getScreenHeightPx() {
    	int px = mCurActivity.getResources().getDisplayMetrics().heightPixels;
    	Log.d("getScreenHeightPx=", Integer.toString(px));
    	return px;
    }

    protected int getScreenHeightDip() {
    	// Returns the raw heightPixels value, the same value as getScreenHeightPx, and logs it on
    	// each call.
    	int dip = mCurActivity.getResources().getDisplayMetrics().heightPixels;
    	Log.d("getScreenHeightDip=", Integer.toString(dip));
    	return dip;
    }

}
