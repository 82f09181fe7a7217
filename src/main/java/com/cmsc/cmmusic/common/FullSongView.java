/*
 * Full-song variant of the download screen. It fills in the user tips and three code-rate choices
 * that the base DownloadSongView displays. It then turns the chosen billing entry and code rate
 * into a download-URL request whose result closes the activity.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

final class FullSongView extends DownloadSongView {
    private static final String LOG_TAG = "FullSongView";

    public FullSongView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
    }

    @Override
    protected void showOrderPolicyView() {
        setUserTip("点击“确认”直接下载歌曲至手机");
        setupMonTip("您已开通全曲包月下载功能，本月还可以免费下载");

        // Each option pairs a view id and label with the code-rate string for that choice.
        setupRadioButton(100, "000009", "标清版（40kbps）");
        setupRadioButton(101, "020007", "高清版（128kbps）");
        setupRadioButton(102, "020022", "杜比高清版");

        Log.d(
                LOG_TAG,
                "orderType : " + orderType + " , songName : " + curSongName
                        + " , singerName : " + curSingerName);
    }

    @Override
    protected void downloadSong(BizInfo bizinfo, String codeRate) {
        String bizCode = bizinfo.getBizCode();
        String bizType = bizinfo.getBizType();
        Log.d(LOG_TAG, 
                "get url by net . bizCode : " + bizCode + " , bizType : "
                        + bizType);

        // Calls EnablerInterface directly, so the TL init made by FullSongManagerInterface's
        // overload is skipped. The music id comes from the launch bundle and the monthly level
        // from the loaded policy.
        EnablerInterface.getFullSongDownloadUrl(mCurActivity, curExtraInfo.getString("MusicId"), bizCode, bizType, codeRate,
                bizinfo.getSalePrice(), policyObj.getMonLevel(), bizinfo.getHold2(),
                new CMMusicCallback<OrderResult>() {
                    @Override
                    public void operationResult(OrderResult ret) {
                        mCurActivity.closeActivity(ret);
                    }
                });
    }

}
