/*
 * Ringback-tone order screen that shows the user's member level, the tone's validity date and its
 * price, and orders through EnablerInterface.buyRingBackByOpenMember. It plugs into OrderView:
 * initContentView creates the four text views, updateNetView fills them from the shared policyObj,
 * and sureClicked acts on orderType. updateNetView writes into the views that initContentView
 * creates, so initContentView has to run first. Users whose first club entry is not level "3" also
 * see a notice that ordering opens the premium membership, at a stated monthly price.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.ClubUserInfo;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class AutoOpenMemberOrderRingbackView extends OrderView {
    private static final String LOG_TAG = "AutoOpenMemberOrderRingbackView";
    /**
     * These four views are created in initContentView and stay null until it runs.
     */
    private TextView notes;
    private TextView txtInvalidDate;
    private TextView txtPrice;
    private TextView userLevel;

    public AutoOpenMemberOrderRingbackView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
    }

    @Override
    protected void updateNetView() {
        setUserTip("点击“确认”将该歌曲设置为您的彩铃");
        MusicInfo musicInfo = this.policyObj.getMusicInfo();
        // Without music info none of the fields is filled, and the log line below prints whatever
        // txtPrice already holds.
        if (musicInfo != null) {
            this.txtInvalidDate.setText("彩铃有效期：" + getFormatTime(musicInfo));
            BizInfo bizinfo = getBizInfo();
            // Only the first club-user entry decides the member level.
            List<ClubUserInfo> clubUserInfoList = this.policyObj.getClubUserInfos();
            ClubUserInfo clubUserInfTmp = null;
            if (clubUserInfoList != null && clubUserInfoList.size() > 0) {
                clubUserInfTmp = clubUserInfoList.get(0);
            }
            String memLevel = null;
            if (clubUserInfTmp != null) {
                memLevel = clubUserInfTmp.getMemLevel();
            }
            // When no biz info is found, the price view keeps its previous text.
            if (bizinfo != null) {
                this.txtPrice.setText("彩铃价格: " + EnablerInterface.getPriceString(bizinfo.getSalePrice()));
            }
            // Only level "3" counts as premium. A null or empty list, a null entry or any other
            // level falls into the else branch and shows the membership notice.
            if ("3".equals(memLevel)) {
                this.userLevel.setText("\n会员级别: 特级会员");
                this.notes.setText("");
                // GONE also removes the notice's space from the layout.
                this.notes.setVisibility(View.GONE);
            } else {
                this.userLevel.setText("\n会员级别: 非特级会员");
                this.notes.setText("\n提示:\n1、订购彩铃将会开通特级会员；\n2、特级会员开通价格: 6元/月");
                this.notes.setVisibility(View.VISIBLE);
            }
        }
        Log.d(LOG_TAG, "get url by net. user : " + this.policyObj.getMobile() + " , price : " + this.txtPrice.getText());
        Log.d(LOG_TAG, "orderType : " + this.orderType + " , songName : " + this.curSongName + " , singerName : " + this.curSingerName);
    }

    /**
     * Prefers the first non-null entry of type "00", "70" or "11" and otherwise falls back to the
     * first entry, which may be null. An empty list gives null.
     */
    private BizInfo getBizInfo() {
        ArrayList<BizInfo> bizInfos = this.policyObj.getBizInfos();
        if (bizInfos == null || bizInfos.isEmpty()) {
            return null;
        }
        // For example, [null, type "10", type "70"] returns the "70" entry, [type "10", type "20"]
        // returns the "10" entry through the fallback, and [null, type "10"] returns null.
        for (BizInfo binfo : bizInfos) {
            if (binfo != null) {
                String bizType = binfo.getBizType();
                if ("00".equals(bizType) || "70".equals(bizType) || "11".equals(bizType)) {
                    return binfo;
                }
            }
        }
        return bizInfos.get(0);
    }

    private String getFormatTime(MusicInfo musicInfo) {
        // Parses the validity as eight digits (year, month, day) and reformats it with dashes. A
        // value that does not parse leaves the empty string.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        String formatTime = "";
        try {
            Date date = sDateFormat.parse(musicInfo.getCrbtValidity());
            // The same formatter is reused for the output pattern after parsing.
            sDateFormat.applyPattern("yyyy-MM-dd");
            formatTime = sDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    // 响应按钮
    @Override
    protected void sureClicked() {
        Log.d(LOG_TAG, "sure button clicked");
        // The progress bar is hidden in the finally block once the switch ends, whether it ends by
        // a break, by an order call or by an exception.
        this.mCurActivity.showProgressBar("请稍候...");
        try {
            switch (this.orderType) {
                case net:
                    Log.d(LOG_TAG, "buy Ringback");
                    BizInfo bizinfo = getBizInfo();
                    // With no biz info the click does nothing further: nothing is ordered and the
                    // screen stays open.
                    if (bizinfo == null) {
                        break;
                    } else {
                        // The callback closes the activity and passes on the order result.
                        EnablerInterface.buyRingBackByOpenMember(this.mCurActivity, this.curMusicID, bizinfo.getBizCode(), bizinfo.getBizType(), new CMMusicCallback<OrderResult>() {
                            @Override
                            public void operationResult(OrderResult result) {
										mCurActivity.closeActivity(result);
                            }
                        });
                        break;
                    }
                case sms:
                    Log.d(LOG_TAG, "Get download url by sms");
                    // The sms path closes the screen with a null result and places no order.
                    this.mCurActivity.closeActivity(null);
                    break;
                case verifyCode:
                    Log.d(LOG_TAG, "Get download url by sign code");
                    // The verifyCode path only logs; the screen stays open.
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the order call is printed and shown to the user as a failure
            // toast.
            this.mCurActivity.showToast("请求失败");
        } finally {
            this.mCurActivity.hideProgressBar();
        }
    }

    @Override
    protected void initContentView(LinearLayout contentView) {
        // The order of the addView calls is the display order: member info, level, validity,
        // price, notice.
        contentView.addView(getMemInfoView());
        this.userLevel = new TextView(this.mCurActivity);
        this.userLevel.setTextAppearance(this.mCurActivity, android.R.style.TextAppearance_Medium);
        contentView.addView(this.userLevel);
        this.txtInvalidDate = new TextView(this.mCurActivity);
        this.txtInvalidDate.setTextAppearance(this.mCurActivity, android.R.style.TextAppearance_Medium);
        contentView.addView(this.txtInvalidDate);
        this.txtPrice = new TextView(this.mCurActivity);
        this.txtPrice.setTextAppearance(this.mCurActivity, android.R.style.TextAppearance_Medium);
        contentView.addView(this.txtPrice);
        this.notes = new TextView(this.mCurActivity);
        this.notes.setTextAppearance(this.mCurActivity, android.R.style.TextAppearance_Medium);
        contentView.addView(this.notes);
    }
}
