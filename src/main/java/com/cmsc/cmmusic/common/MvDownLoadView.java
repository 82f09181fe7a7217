/*
 * Shows the order page for an MV and sends the order. initContentView builds two quality options
 * and a hidden notice. updateNetView fills in their prices and wording from the billing entries in
 * policyObj, so it needs those views to exist already. sureClicked posts a request from the
 * billing entry chosen in updateNetView and the checked quality, and hands any returned play
 * address to a main-thread handler. The handler switches the screen to landscape and saves the
 * address. The fields sdPrice, hdPrice, isFree, isOpenMonth and binfo carry state from
 * updateNetView to the click.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * 定义了订购页面展现的方式和内容
 */
final class MvDownLoadView extends OrderView {
    private static final String LOG_TAG = "MvDownLoadView";
    /** Made by initContentView, which the OrderView constructor calls: no initializer here. */
    private RadioGroup rdGroup;
    /**
     * The billing entry chosen by priority in updateNetView. It stays null when no entry of type
     * 00, 20, 11 or 30 was seen, and then the net path of sureClicked sends nothing.
     */
    private BizInfo binfo;

    /**
     * Price text for each quality, with two trailing spaces appended. A null means no entry for
     * that quality was seen, and that option is hidden.
     */
    private String sdPrice;
    private String hdPrice;
    /**
     * Set by any entry of type 00 or 20; when true, both shown prices are replaced by 0.
     */
    private boolean isFree;
    /**
     * Set only by a type 20 entry; it picks the monthly wording for the tip and the notice.
     */
    private boolean isOpenMonth;
    /**
     * Assigned in initContentView during the base constructor and given no initializer, so it is
     * not reset after that constructor returns.
     */
    private TextView txtMonRemind;
    /**
     * Read from the bundle only after super returns, so it is still null while the base
     * constructor runs. It is first needed at click time.
     */
    private String mvId;

    public MvDownLoadView(Context mContext, Bundle data) {
        super(mContext, data);
        mvId = data.getString("mvId");
        mCurActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Escapes values placed between request tags; a null passes through and is appended as the
     * text null.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }


    /**
     * The initializer runs after the OrderView constructor returns and uses mCurActivity, so that
     * field has to be set by then. Binding to the main looper makes the UI calls below run on the
     * main thread wherever the message is sent from.
     */
    Handler handler = new Handler(mCurActivity.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mCurActivity.hideProgressBar();
            // 设置为横屏
            mCurActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // msg.obj is expected to be the play address as a String, as posted from the order
            // callback. The message's what code is not read, so any message to this handler is
            // treated the same way.
            String playUri = (String) msg.obj;
            PreferenceUtil.savePlayUri(mCurActivity, playUri);
        }
    };

    @Override
    protected void updateNetView() {
        curSongName = "歌   曲:   " + policyObj.getMvInfo().getMvName();
        curSingerName = "歌   手:   " + policyObj.getMvInfo().getSingerName();

        ArrayList<BizInfo> bizInfos = policyObj.getBizInfos();
        // With no billing entries, both prices stay null, so both options are hidden below and
        // binfo is left as it was.
        if (bizInfos != null) {

            // Keeps only the first entry seen for each accepted type. Later entries of the same
            // type are not stored, but they still update the prices, so the last entry seen for a
            // quality sets the shown price.
            HashMap<String, BizInfo> map = new HashMap<String, BizInfo>();

            // The loop variable shadows the binfo field, so the field is set only by the priority
            // search after this loop.
            for (BizInfo binfo : bizInfos) {
                if (binfo != null) {

                    String bizType = binfo.getBizType();
                    Logger.i("TAG", "bizType = " + bizType);

                    if ("20".equalsIgnoreCase(bizType)) {
                        if (!map.containsKey("20")) {
                            map.put("20", binfo);
                        }
                        String resource = binfo.getResource();
                        // 050014 is the code rate sureClicked sends for the smooth option and
                        // 050013 the one for the HD option. An entry with any other resource
                        // leaves both prices as they were.
                        if ("050014".equals(resource)) {
                            sdPrice = EnablerInterface.getPriceString(binfo
                                    .getSalePrice()) + "  ";
                        } else if ("050013".equals(resource)) {
                            hdPrice = EnablerInterface.getPriceString(binfo
                                    .getSalePrice()) + "  ";
                        }
                        // A type 20 entry marks the MV as both free and monthly. Later that forces
                        // both prices to 0 and picks the monthly notice.
                        isFree = true;
                        isOpenMonth = true;
                    } else if ("21".equalsIgnoreCase(bizType)
                            || "22".equalsIgnoreCase(bizType)) {
                        // 21、22 类型不参与价格展示
                    } else if ("11".equalsIgnoreCase(bizType)) {
                        if (!map.containsKey("11")) {
                            map.put("11", binfo);
                        }
                        String resource = binfo.getResource();
                        if ("050014".equals(resource)) {
                            sdPrice = EnablerInterface.getPriceString(binfo
                                    .getSalePrice()) + "  ";
                        } else if ("050013".equals(resource)) {
                            hdPrice = EnablerInterface.getPriceString(binfo
                                    .getSalePrice()) + "  ";
                        }
                    } else if ("00".equalsIgnoreCase(bizType)) {
                        if (!map.containsKey("00")) {
                            map.put("00", binfo);
                        }
                        String resource = binfo.getResource();
                        if ("050014".equals(resource)) {
                            sdPrice = EnablerInterface.getPriceString(binfo
                                    .getSalePrice()) + "  ";
                        } else if ("050013".equals(resource)) {
                            hdPrice = EnablerInterface.getPriceString(binfo
                                    .getSalePrice()) + "  ";
                        }
                        // A type 00 entry marks the MV free but not monthly.
                        isFree = true;
                    } else if ("30".equalsIgnoreCase(bizType)) {
                        if (!map.containsKey("30")) {
                            map.put("30", binfo);
                        }
                        // A type 30 entry changes a price only when its sale price is not blank.
                        // The other types pass their sale price to getPriceString unchecked.
                        String price = binfo.getSalePrice();
                        if (price != null && price.trim().length() > 0) {
                            String resource = binfo.getResource();
                            if ("050014".equals(resource)) {
                                sdPrice = EnablerInterface.getPriceString(binfo
                                        .getSalePrice()) + "  ";
                            } else if ("050013".equals(resource)) {
                                hdPrice = EnablerInterface.getPriceString(binfo
                                        .getSalePrice()) + "  ";
                            }
                        }
                    }
                }
            }
            // 按 00、20、11、30 的优先级选取计费信息
            for (Entry<String, BizInfo> entry: map.entrySet()){
                // Each pass scans the map for one key and stops there; the later passes run only
                // while the field is still null. Example: if only types 30 and 11 were seen, the
                // 00 and 20 passes find nothing and the 11 entry is chosen.
                String key = entry.getKey();
                if ("00".equals(key)){
                    binfo = entry.getValue();
                    break;
                }
            }
            if(binfo == null) {
                for (Entry<String, BizInfo> entry: map.entrySet()){
                    String key = entry.getKey();
                    if ("20".equals(key)){
                        binfo = entry.getValue();
                        break;
                    }
                }
            }
            if(binfo == null) {
                for (Entry<String, BizInfo> entry: map.entrySet()){
                    String key = entry.getKey();
                    if ("11".equals(key)){
                        binfo = entry.getValue();
                        break;
                    }
                }
            }
            if(binfo == null) {
                for (Entry<String, BizInfo> entry: map.entrySet()){
                    String key = entry.getKey();
                    if ("30".equals(key)){
                        binfo = entry.getValue();
                        break;
                    }
                }
            }
        }


        // This branch shows the stored price text unchanged and applies only when that text is not
        // blank and the MV is not free. Example: a type 11 entry with rate 050014 and no free
        // entry shows the smooth label followed by that entry's formatted price.
        if (sdPrice != null && sdPrice.trim().length() > 0
                && !sdPrice.equals("0") && !isFree) {
            RadioButton rdSong1 = (RadioButton) rdGroup
                    .findViewById(100);
            rdSong1.setText("流畅版（300kbps/480*272）/" + sdPrice);
        } else if (sdPrice != null) {

            // When the MV is free, the price text becomes 0 and is formatted by getPriceString;
            // otherwise a blank price goes through getPriceString as it is.
            if (isFree) {
                sdPrice = "0";
            }

            RadioButton rdSong1 = (RadioButton) rdGroup
                    .findViewById(100);
            rdSong1.setText("流畅版（300kbps/480*272）/"
                    + EnablerInterface.getPriceString(sdPrice));
        } else {
            RadioButton rdSong1 = (RadioButton) rdGroup
                    .findViewById(100);
            // No entry for the smooth rate was seen, so the option is hidden. Its checked state
            // from initContentView is not changed here, so getCheckedRadioButtonId can still
            // return 100.
            rdSong1.setVisibility(View.GONE);
        }

        // The HD option follows the same three cases, using hdPrice and id 101.
        if (hdPrice != null && hdPrice.trim().length() > 0
                && !hdPrice.equals("0") && !isFree) {
            RadioButton rdSong2 = (RadioButton) rdGroup
                    .findViewById(101);
            rdSong2.setText("高清版（700kbps/640*352）/" + hdPrice);
        } else if (hdPrice != null) {

            if (isFree) {
                hdPrice = "0";
            }

            RadioButton rdSong2 = (RadioButton) rdGroup
                    .findViewById(101);
            rdSong2.setText("高清版（700kbps/640*352）/"
                    + EnablerInterface.getPriceString(hdPrice));
        } else {
            RadioButton rdSong2 = (RadioButton) rdGroup
                    .findViewById(101);
            rdSong2.setVisibility(View.GONE);
        }

        // Both branches only log restTimes. They differ only in the tip and notice wording, chosen
        // by whether a type 20 entry was seen.
        if (isOpenMonth) {
            setUserTip("您已成功开通MV点播包月，点击“确认”直接在线浏览歌曲MV");
            String restTimes = policyObj.getRestTimes();
            Logger.i("TAG", "restTimes = " + restTimes);

            txtMonRemind.setText("温馨提示：包月内点播不收取费用；通过手机点播歌曲MV产生的流量费，按当地运营商资费标准收取");
            txtMonRemind.setVisibility(View.VISIBLE);
        } else {
            setUserTip("点击“确认”直接在线浏览歌曲MV");

            String restTimes = policyObj.getRestTimes();
            Logger.i("TAG", "restTimes = " + restTimes);

            txtMonRemind
                    .setText("温馨提示:点播不成功不收取费用；通过手机点播歌曲MV产生的流量费，按当地运营商资费标准收取");
            txtMonRemind.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void sureClicked() {
        Log.d(LOG_TAG, "sure button clicked");
        try {
            switch (orderType) {
                case net:// 通过网络获取下载地址
                    Log.d(LOG_TAG, "Get download url by net");
                    // With no billing entry chosen, the net path sends no request and does not
                    // close the page.
                    if (binfo != null) {
                        String bizCode = binfo.getBizCode();
                        String bizType = binfo.getBizType();
                        String codeRate = "";
                        // Maps the checked option to its code rate, 100 to 050014 and 101 to
                        // 050013. With nothing checked, the rate stays empty and goes out as an
                        // empty element.
                        switch (rdGroup.getCheckedRadioButtonId()) {
                            case 100:
                                codeRate = "050014";// 标清
                                break;

                            case 101:
                                codeRate = "050013";// 高清
                                break;

                            default:
                                break;
                        }
                        Log.d(LOG_TAG, "get url by net . bizCode : " + bizCode
                                + " , bizType : " + bizType);

                        StringBuilder req = new StringBuilder();
                        req.append("<mvId>");
                        // Ids and types are escaped. The code rate is one of the fixed values
                        // above and is appended directly.
                        req.append(xmlText(mvId));
                        req.append("</mvId>");
                        req.append("<bizCode>");
                        req.append(xmlText(bizCode));
                        req.append("</bizCode>");
                        req.append("<biztype>");
                        req.append(xmlText(bizType));
                        req.append("</biztype>");
                        req.append("<codeRate>");
                        req.append(codeRate);
                        req.append("</codeRate>");

                        String request = EnablerInterface.buildRequsetXml(req
                                .toString());

                        String url = "http://203.0.113.10:95/sdkServer/1.0/mv/downlink";

                        // buildOrderParam packs the url and body for the order call, which reports
                        // back through the callback.
                        MiguSdkUtil.order(mCurActivity, MiguSdkUtil.buildOrderParam(mCurActivity, url, request),
                                new CMMusicCallback<OrderResult>() {
                                    @Override
                                    public void operationResult(OrderResult ret) {
                                        // Only a result with a download address posts a message to
                                        // the handler; the page is closed with the result either
                                        // way.
                                        if (ret.getDownUrl() != null) {
                                            handler.obtainMessage(0, ret.getDownUrl()).sendToTarget();
                                        }
                                        // The message is sent before closeActivity, so it is
                                        // already queued on the main looper when the page closes.
                                        mCurActivity.closeActivity(ret);
                                    }
                                });

                    }
                    break;

                case sms:// 通过短信获取下载地址
                    Log.d(LOG_TAG, "Get download url by sms");
                    // The sms path sends no request and closes the page with no result.
                    mCurActivity.closeActivity(null);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown in this method while building or placing the order is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void initContentView(LinearLayout contentView) {

        // The group is kept in a field so updateNetView can relabel or hide its options and
        // sureClicked can read the checked one.
        rdGroup = new RadioGroup(mCurActivity);

        // 流畅版选项 id 为 100，高清版选项 id 为 101
        RadioButton rdSong1 = new RadioButton(mCurActivity);
        rdSong1.setText("流畅版（300kbps/480*272）");
        rdSong1.setId(100);
        // The smooth option starts checked, so a click with no change of choice sends the 050014
        // rate.
        rdSong1.setChecked(true);

        RadioButton rdSong2 = new RadioButton(mCurActivity);
        rdSong2.setText("高清版（700kbps/640*352）");
        rdSong2.setId(101);

        rdGroup.addView(rdSong1);
        rdGroup.addView(rdSong2);
        contentView.addView(rdGroup);

        // getMemInfoView sits between the quality options and the notice.
        contentView.addView(getMemInfoView());

        txtMonRemind = new TextView(mCurActivity);
        txtMonRemind.setTextAppearance(mCurActivity,
                android.R.style.TextAppearance_Medium);
        txtMonRemind.setPadding(0, 10, 10, 0);
        // The notice stays hidden until updateNetView sets its text and makes it visible.
        txtMonRemind.setVisibility(View.GONE);
        contentView.addView(txtMonRemind);

    }

}
