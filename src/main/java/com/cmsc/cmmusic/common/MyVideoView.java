/*
 * Video view for landscape MV playback that adds nothing to VideoView.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.widget.VideoView;

/**
 * 横屏播放 MV 的视频控件: CMMusicActivity plays the saved play URI in it.
 */
class MyVideoView extends VideoView {

	MyVideoView(Context context) {
		super(context);
	}
}
