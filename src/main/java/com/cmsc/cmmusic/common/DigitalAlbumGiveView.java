/*
 * Turns the digital album order screen into a gift screen by adding a recipient phone field above
 * the inherited album details and sending a give request instead of an order. It reuses the
 * parent's getPhonePayTypeBizInfo, so the gift is charged with the same biz entry whose price the
 * parent shows.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.Html;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.Utils;

final class DigitalAlbumGiveView extends DigitalAlbumOrderView {

    private EditText edtPhoneNum;

    private TextView txtPhoneTip;

    public DigitalAlbumGiveView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
    }

    @Override protected void updateNetView() {
        // The parent sets its own order tip first; calling setUserTip afterwards replaces it with
        // the gift wording.
        super.updateNetView();
        setUserTip("点击“确认”将把该专辑赠送给您的好友");
    }

    @Override protected void initContentView(LinearLayout layout) {
        // Added before the parent's content so the recipient field sits at the top of the layout.
        layout.addView(getPhoneNumView());
        super.initContentView(layout);
    }

    private LinearLayout phoneNumView;

    /**
     * Builds a vertical block with a label and a digits-only phone field and stores the field in
     * edtPhoneNum, which sureClicked reads, so this must run before any click.
     */
    private LinearLayout getPhoneNumView() {
        phoneNumView = new LinearLayout(mCurActivity);
        phoneNumView.setOrientation(LinearLayout.VERTICAL);
        phoneNumView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        phoneNumView.setVisibility(View.VISIBLE);
        phoneNumView.setPadding(0, 10, 0, 0);
        phoneNumView.setGravity(Gravity.CENTER_VERTICAL);
        txtPhoneTip = new TextView(mCurActivity);
        txtPhoneTip.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtPhoneTip.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
        txtPhoneTip.setText("\n赠送手机号：");
        phoneNumView.addView(txtPhoneTip);

        edtPhoneNum = new EditText(mCurActivity);
        edtPhoneNum.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        edtPhoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
        edtPhoneNum.setKeyListener(new DigitsKeyListener(false, false));

        phoneNumView.addView(edtPhoneNum);
        return phoneNumView;
    }

    @Override protected void sureClicked() {
        final String phoneNum = edtPhoneNum.getText().toString();
        // An invalid number marks the field with an error and stops before any request.
        if (phoneNum == null || !Utils.validatePhoneNumber(phoneNum)) {
            edtPhoneNum.requestFocus();
            edtPhoneNum.setError(Html.fromHtml("<font color='red'>请正确输入手机号码</font>"));
            return;
        }

        BizInfo bizInfo = getPhonePayTypeBizInfo();
        // With no biz entry nothing is sent and the screen stays open.
        if (bizInfo == null) { return; }
        // The recipient number is sent with the chosen entry's biz code, sale price and hold value
        // plus the policy's month level; the callback closes the screen with the result.
        EnablerInterface.giveDigitalAlbum(mCurActivity, curExtraInfo.getString("MusicId"), phoneNum, bizInfo.getBizCode(), bizInfo.getSalePrice(),
                policyObj.getMonLevel(), bizInfo.getHold2(), new CMMusicCallback<OrderResult>() {
            @Override public void operationResult(OrderResult ret) {
                mCurActivity.closeActivity(ret);
            }
        });
    }
}
