/*
 * Builds a song download screen on top of OrderView. initContentView adds a radio group of three
 * quality options, all hidden at first, a member info view, a price row holding a hidden
 * open-monthly button, and a hidden monthly reminder. When the network policy arrives,
 * updateNetView takes the download resource map from policyObj and lets the subclass's
 * showOrderPolicyView reveal options through setupRadioButton. It then shows or removes the
 * special-member hint depending on the member level. On confirm, sureClicked maps the checked
 * option to a rate type and passes the matching BizInfo to the subclass's downloadSong.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.SongOpenPolicy;

import java.util.HashMap;

/**
 * 歌曲下载界面
 */
abstract class DownloadSongView extends OrderView {

    private static final String LOG_TAG = "DownloadSongView";

    private RadioGroup rdGroup;
    private TextView txtMonRemind;
    private Button openMonButton;
    private HashMap<String, BizInfo> resourceMap;

    public DownloadSongView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
    }

    @Override
    protected void initContentView(LinearLayout contentView) {
        // The ids 100, 101 and 102 are what sureClicked maps to rate types "0", "1" and "2"; the
        // standard option starts checked, so one option is selected even before any option is
        // shown.
        rdGroup = new RadioGroup(mCurActivity);
        RadioButton standSong = new RadioButton(mCurActivity);
        standSong.setText("标清版（40kbps）");
        standSong.setId(100);
        standSong.setChecked(true);
        standSong.setVisibility(View.GONE);
        RadioButton highSong = new RadioButton(mCurActivity);
        highSong.setText("高清版（128kbps）");
        highSong.setId(101);
        highSong.setVisibility(View.GONE);
        RadioButton dbSong = new RadioButton(mCurActivity);
        dbSong.setText("杜比高清版");
        dbSong.setId(102);
        dbSong.setVisibility(View.GONE);
        rdGroup.addView(standSong);
        rdGroup.addView(highSong);
        rdGroup.addView(dbSong);

        contentView.addView(rdGroup);
        contentView.addView(getMemInfoView());
        contentView.addView(getPriceView());
        txtMonRemind = new TextView(mCurActivity);
        txtMonRemind.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
        txtMonRemind.setVisibility(View.GONE);
        contentView.addView(txtMonRemind);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void updateNetView() {
        // resourceMap is only assigned when the policy carries biz infos, and both
        // setupRadioButton and getBizInfoByResource read it.
        if (policyObj.getBizInfos() != null) {
            resourceMap = policyObj.getDownloadResourceMap();
            showOrderPolicyView();
        }
        String monLevel = policyObj.getMonLevel();
        // Level "3" hides the reminder and the special member view and removes them from the
        // layout; any other level, including null, appends the special member view with a
        // promotion line.
        if ("3".equals(monLevel)) {
            // 3-特级会员
            if (txtMonRemind != null) {
                txtMonRemind.setVisibility(View.GONE);
                contentView.removeView(txtMonRemind);
            }
            if (specMemInfoView != null) {
                specMemInfoView.setVisibility(View.GONE);
                contentView.removeView(specMemInfoView);
            }
        } else {
            contentView.addView(getSpecMemInfoView());
            updateSpecMemInfoView("推荐：开通咪咕特级会员专享0元无限量下载。");
        }

        Log.d(LOG_TAG, "orderType : " + orderType + " , songName : " + curSongName + " , singerName : "
                + curSingerName);

    }

    protected abstract void showOrderPolicyView();

    /**
     * Tags the button with its rate key so sureClicked can look up its BizInfo later, and shows
     * the button only when resourceMap has that key. Biz type "28" shows a notice that the album
     * must be ordered first instead of a price; any other type shows the sale price formatted by
     * EnablerInterface.getPriceString.
     */
    protected void setupRadioButton(int radioButtonId, String rate, String text) {
        RadioButton radioButton = ((RadioButton) rdGroup.findViewById(radioButtonId));
        radioButton.setTag(rate);
        if (resourceMap.containsKey(rate)) {
            BizInfo bizInfo = resourceMap.get(rate);
            String price = "";
            if (!"28".equals(bizInfo.getBizType())) {
                price = EnablerInterface.getPriceString(bizInfo.getSalePrice()) + "  ";
            } else {
                price = "无法下载！请先订购该歌曲所属数字专辑";
            }
            radioButton.setText(text + "/" + price);
            radioButton.setVisibility(View.VISIBLE);
        } else {
            radioButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置包⽉信提⽰
     * 
     * @param tip
     */
    protected void setupMonTip(String tip) {
        // The reminder is shown and openMonButton is hidden only for a non-empty remaining count,
        // for example the tip followed by "5" and "首歌曲". openMonButton is created in getPriceView,
        // so that must have run first.
        String restTimes = policyObj.getRestTimes();
        Logger.i("TAG", "restTimes = " + restTimes);
        if (restTimes != null && !"".equals(restTimes)) {
            txtMonRemind.setText(tip + restTimes + "首歌曲");
            txtMonRemind.setVisibility(View.VISIBLE);
            openMonButton.setVisibility(View.GONE);
        }
    }

    protected BizInfo getBizInfoByResource(String resource) {
        return resourceMap.get(resource);
    }

    protected abstract void downloadSong(final BizInfo bizInfo, String rateType);

    @Override
    protected void sureClicked() {
        Log.d(LOG_TAG, "sure button clicked");
        try {
            switch (orderType) {
            case net: {
                String rateType = "";
                // An id outside 100 to 102 leaves rateType empty. A button with no tag, or a rate
                // missing from resourceMap, yields a null BizInfo, and then nothing is downloaded.
                int checkedId = rdGroup.getCheckedRadioButtonId();
                switch (checkedId) {
                case 100:
                    rateType = "0";
                    break;
                case 101:
                    rateType = "1";
                    break;
                case 102:
                    rateType = "2";
                    break;
                }
                RadioButton radioButton = (RadioButton) rdGroup.findViewById(checkedId);
                BizInfo bizinfo = getBizInfoByResource((String) radioButton.getTag());
                if (bizinfo != null) {
                    downloadSong(bizinfo, rateType);
                }
                break;
            }
            case sms:
                // 获取下载地址
                Log.d(LOG_TAG, "Get download url by sms");
                // The sms path only closes the activity with a null result, and the verifyCode
                // path does nothing beyond logging.
                mCurActivity.closeActivity(null);
                break;
            case verifyCode:
                // 获取验证码
                Log.d(LOG_TAG, "Get download url by sign code");
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCurActivity.showToast("请求失败");
        }
    }

    // 填充价格数据
    private LinearLayout getPriceView() {
        LinearLayout priceView = new LinearLayout(mCurActivity);
        priceView.setOrientation(LinearLayout.HORIZONTAL);
        priceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        priceView.setVisibility(View.VISIBLE);

        // openMonButton is created here, which is why setupMonTip depends on initContentView
        // having built the price view.
        openMonButton = new Button(mCurActivity);
        openMonButton.setHeight(30);
        openMonButton.setText("开通包月");
        openMonButton.setGravity(Gravity.CENTER);
        openMonButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        openMonButton.setVisibility(View.GONE);
        openMonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mCurActivity.showProgressBar("请稍候...");
                // The policy query runs on a background thread. On result code "000000", the
                // screen is swapped to OpenSongMonthView on the handler's thread, and the song
                // month infos are stored in policyObj before the view is updated from it. Any
                // other outcome shows a failure toast, and the progress bar is hidden in finally
                // in every case.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final SongOpenPolicy songOpenPolicy = EnablerInterface
                                    .querySongOpenPolicyByNet(mCurActivity);
                            if (songOpenPolicy != null && "000000".equals(songOpenPolicy.getResCode())) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OpenSongMonthView openSongMonthView = new OpenSongMonthView(mCurActivity,
                                                new Bundle());
                                        mCurActivity.setContentView(openSongMonthView);
                                        policyObj.setSongMonthInfos(songOpenPolicy.getSongMonthInfos());
                                        openSongMonthView.updateView(policyObj);
                                    }
                                });
                            } else {
                                mCurActivity.showToast("请求失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCurActivity.showToast("请求失败");
                        } finally {
                            mCurActivity.hideProgressBar();
                        }
                    }
                }.start();
            }
        });
        priceView.addView(openMonButton);
        return priceView;
    }

}
