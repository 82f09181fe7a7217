/*
 * Ringback-tone order screen adapted for gifting to another phone number. It puts a phone-number
 * field above the base content. When the net view updates, it rewrites the tips, prefills the
 * number and hides the member info. On confirm it validates the number, then sends the gift
 * through EnablerInterface.giveRingback using the policy's gift billing entry. An invalid number
 * or a missing entry leaves the screen open; the other paths close the activity.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.Utils;

import java.util.ArrayList;

final class GiveRingbackView extends RingbackOrderView {
    private static final String LOG_TAG = "GiveRingbackView";
    private TextView txtPhoneTip;
    private EditText edtPhoneNum;
    private LinearLayout phoneNumView;

    public GiveRingbackView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
    }

    @Override
    protected void updateNetView() {
        super.updateNetView();

        setUserTip("点击“确认”将把该歌曲赠送给您的好友");
        txtPhoneTip.setText("请输入好友的手机号码：");
        // Prefills the friend's number from the "PhoneNum" extra; the user can still edit it
        // before confirming.
        edtPhoneNum.setText(curExtraInfo.getString("PhoneNum"));

        memInfoView.setVisibility(View.GONE);
    }

    /**
     * Returns the first non-null entry whose bizType is "30", comparing from the constant so a
     * null type just fails to match. Returns null if the list is null or nothing matches.
     */
    protected BizInfo getBizInfo() {
        ArrayList<BizInfo> bizInfos = policyObj.getBizInfos();
        if (bizInfos == null) {
            return null;
        }

        for (BizInfo binfo : bizInfos) {
            if (binfo == null) {
                continue;
            }
            if ("30".equals(binfo.getBizType())) {
                return binfo;
            }
        }

        return null;
    }

    @Override
    protected void sureClicked() {
        Log.d(LOG_TAG, "sure button clicked");
        
        String phoneNum = edtPhoneNum.getText().toString();
        // Utils.validatePhoneNumber decides validity. On failure the field takes focus and shows a
        // red error, and nothing is sent.
        if (phoneNum == null || !Utils.validatePhoneNumber(phoneNum)) {
            edtPhoneNum.requestFocus();
            edtPhoneNum.setError(Html.fromHtml("<font color='red'>请正确输入手机号码</font>"));
            return;
        }

        try {
        	switch(orderType){
        		case net:
        			BizInfo bizinfo = getBizInfo();
        	        // Without a matching billing entry the switch simply ends, so no request is
        	        // made and the screen stays open.
        	        if (bizinfo == null) {
        	            break;
        	        }
        	        // Sends the friend's number and music id with the entry's code, type, sale
        	        // price and hold2, plus the policy's monthly level. The callback closes the
        	        // activity with the result.
        	        EnablerInterface.giveRingback(mCurActivity, phoneNum, curExtraInfo.getString("MusicId"),
        	        		bizinfo.getBizCode(), bizinfo.getBizType(), bizinfo.getSalePrice(), policyObj.getMonLevel(),
        	                bizinfo.getHold2(), new CMMusicCallback<OrderResult>() {
        	                    @Override
        	                    public void operationResult(OrderResult ret) {
        	                    	mCurActivity.closeActivity(ret);
        	                    }
        	                });
        	        break;
        			
        		case sms:
        			// In sms mode no gift request is sent from here; the activity closes with a
        			// null result.
        			mCurActivity.closeActivity(null);
        			break;
        	}
            
        } catch (Exception e) {
            // Any exception raised while preparing or sending the request is printed and
            // swallowed, leaving the screen open.
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void initContentView(LinearLayout contentView) {
        // Added before calling super so the phone field sits above the base content. It also
        // creates txtPhoneTip and edtPhoneNum, which updateNetView dereferences.
        contentView.addView(getPhoneNumView());
        super.initContentView(contentView);
        updateSpecMemInfoView("推荐：开通咪咕特级会员专享彩铃赠送7折优惠。");
    }

    private LinearLayout getPhoneNumView() {
        phoneNumView = new LinearLayout(mCurActivity);
        phoneNumView.setOrientation(LinearLayout.VERTICAL);
        phoneNumView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        phoneNumView.setVisibility(View.VISIBLE);
        // Top padding of 10 raw pixels, not scaled by density.
        phoneNumView.setPadding(0, 10, 0, 0);
        phoneNumView.setGravity(Gravity.CENTER_VERTICAL);

        // 提示
        txtPhoneTip = new TextView(mCurActivity);
        txtPhoneTip.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        txtPhoneTip.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
        txtPhoneTip.setGravity(Gravity.CENTER);
        phoneNumView.addView(txtPhoneTip);

        edtPhoneNum = new EditText(mCurActivity);
        edtPhoneNum.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        edtPhoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
        // Accepts digits only: the two false arguments disallow a sign and a decimal point.
        edtPhoneNum.setKeyListener(new DigitsKeyListener(false, false));
        phoneNumView.addView(edtPhoneNum);

        return phoneNumView;
    }
    
}
