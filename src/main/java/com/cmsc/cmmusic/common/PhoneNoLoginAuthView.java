/*
 * Shows an SMS-code login form: a prompt, a digits-only phone field, and a row holding the code
 * field beside a button that requests a code. Both the request button and sureClicked validate
 * input on the calling thread, then make the network call on a new thread; the progress bar shown
 * first is hidden in finally. A successful login saves the returned token, then either posts a
 * restart of the activity flow when more than one view is stacked, or closes the activity with a
 * Result carrying the login's code and message. updateView ignores order policies.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SmsLoginAuthResult;
import com.cmsc.cmmusic.init.Utils;

/**
 * 手机号码登录鉴权界面
 */
final class PhoneNoLoginAuthView extends BaseView {
    // 输入手机号码编辑框
    private EditText edPhoneNum;
    // 输入短信验证码编辑框
    private EditText edSignCode;

    public PhoneNoLoginAuthView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
        // Made visible in the constructor, because this screen appears without waiting for any
        // policy update.
        this.setVisibility(View.VISIBLE);
        // 提示文字
        TextView txtUserTip = new TextView(mCurActivity);
        txtUserTip.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
        txtUserTip.setText("\n尊敬的用户，您正在使用中国移动提供的音乐服务，请使用短信验证码登录。");
        rootView.addView(txtUserTip);

        edPhoneNum = new EditText(mCurActivity);
        edPhoneNum.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 输入手机号码编辑框提示文字
        edPhoneNum.setHint("请输入您的手机号码");
        // 设置键盘为电话号码样式
        edPhoneNum.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        // DigitsKeyListener(false, false) accepts digits only, with no sign or decimal point, so a
        // leading '+' cannot be typed.
        edPhoneNum.setKeyListener(new DigitsKeyListener(false, false));

        rootView.addView(edPhoneNum);

        LinearLayout signView = new LinearLayout(mCurActivity);
        signView.setOrientation(LinearLayout.HORIZONTAL);
        // The row takes weight 1 in rootView, and its two children each take weight 0.5, so the
        // code field and the button share the row equally.
        signView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        signView.setGravity(android.view.Gravity.CENTER_VERTICAL);

        // 短信验证码编辑框
        edSignCode = new EditText(mCurActivity);
        edSignCode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        // 输入验证码提示文字
        edSignCode.setHint("请输入短信验证码");
        edSignCode.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        edSignCode.setKeyListener(new DigitsKeyListener(false, false));

        signView.addView(edSignCode);

        // 获取验证码按钮
        Button sendSms = new Button(mCurActivity);
        sendSms.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        sendSms.setText("获取短信验证码");
        sendSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation happens before any thread starts; an invalid number puts a red error
                // on the field and no request is sent.
                final String phoneNo = edPhoneNum.getText().toString();

                if (phoneNo == null || !Utils.validatePhoneNumber(phoneNo)) {
                    edPhoneNum.requestFocus();
                    edPhoneNum.setError(Html.fromHtml("<font color='red'>"
                            + "请正确输入手机号码" + "</font>"));
                    return;
                }

                mCurActivity.showProgressBar("请稍候...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only "000000" counts as sent; a null result, any other code or an
                            // exception all show the same retry toast.
                            Result smsSignResult = EnablerInterface.getValidateCode(mCurActivity, phoneNo);
                            if (smsSignResult != null && "000000".equals(smsSignResult.getResCode())) {
                                mCurActivity.showToast("验证码短信已发出，请注意查收");
                            } else {
                                mCurActivity.showToast("获取短信验证码失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCurActivity.showToast("获取短信验证码失败，请重试");
                        } finally {
                            mCurActivity.hideProgressBar();
                        }
                    }
                }).start();
            }
        });

        signView.addView(sendSms);

        rootView.addView(signView);

    }

    @Override
    protected void sureClicked() {
        // Both fields are read on the calling thread, and the worker thread uses only these final
        // copies.
        final String phoneNo = edPhoneNum.getText().toString();
        final String signCode = edSignCode.getText().toString();

        if (phoneNo == null || !Utils.validatePhoneNumber(phoneNo)) {
            edPhoneNum.requestFocus();
            edPhoneNum.setError(Html.fromHtml("<font color='red'>"
                    + "请正确输入手机号码" + "</font>"));
            return;
        }

        // For the code only emptiness is checked here, unlike the phone number, which must pass
        // Utils.validatePhoneNumber.
        if (signCode == null || signCode.length() == 0) {
            edSignCode.requestFocus();
            edSignCode.setError(Html.fromHtml("<font color='red'>"
                    + "请输入短信验证码" + "</font>"));
            return;
        }

        mCurActivity.showProgressBar("请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmsLoginAuthResult result = EnablerInterface.smsLoginAuth(mCurActivity, phoneNo, signCode);
                    if (result != null && "000000".equals(result.getResCode())) {
                        mCurActivity.showToast("登录成功");

                        // The token is saved before the branch below, so it is stored on either
                        // path.
                        PreferenceUtil.saveToken(mCurActivity, result.getToken());
                        // With more than one view on the activity's stack, start() is posted
                        // through mHandler; otherwise the activity is closed with a new Result
                        // copied from the login's code and message.
                        if (mCurActivity.getViewStackSize() > 1) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCurActivity.start();
                                }
                            });
                        } else {
                            Result authRet = new Result();
                            authRet.setResCode(result.getResCode());
                            authRet.setResMsg(result.getResMsg());
                            mCurActivity.closeActivity(authRet);
                        }
                    } else if (result != null) {
                        mCurActivity.showToast(result.getResMsg());
                    } else {
                        mCurActivity.showToast("登录失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCurActivity.showToast("登录失败，请重试");
                } finally {
                    mCurActivity.hideProgressBar();
                }

            }
        }).start();
    }

    @Override
    void updateView(OrderPolicy orderPolicy) {
        // 无需更新
    }
}
