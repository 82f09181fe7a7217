package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cmsc.cmmusic.common.data.BizInfo;

/**
 * Digital album order screen for the auto-open-ringback flow. The confirm orders the album as
 * DigitalAlbumOrderView does.
 */
public class AutoOpenRingbackOrderDigitalAlbumView extends DigitalAlbumOrderView {
    // 自动开彩铃
    public AutoOpenRingbackOrderDigitalAlbumView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
    }

    @Override
    protected void sureClicked() {
        Log.d(getClass().getName(), "sure button clicked");
        BizInfo bizInfo = getPhonePayTypeBizInfo();
        if (bizInfo == null) {
            return;
        }
        super.sureClicked();
    }
}
