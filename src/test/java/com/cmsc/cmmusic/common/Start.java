/*
 * Follows one entry, picked by the system properties, to its answer, with
 * HostApp.setUp(HostApp.IMSI) run before any library call. musicInfo and charts print their answer
 * at once and return. The three screen entries only start an order, so the run then takes the
 * opened CMMusicActivity, prints its text once 确认 shows, clicks 确认 and waits for the callback
 * before printing its OrderResult. An unknown entry throws IllegalArgumentException before any
 * screen is opened.
 */
package com.cmsc.cmmusic.common;

import android.app.Activity;

import com.cmsc.cmmusic.common.data.ChartInfo;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.OrderResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the library in its host, Robolectric, as a host app does. -Dentry picks the
 * public entry: fullSong (default), ringback, vibrateRing (screens) or musicInfo, charts (direct calls);
 * -Did the song (default 60084600001 of the server stand-in's data).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		HostApp.setUp(HostApp.IMSI);
		String entry = System.getProperty("entry", "fullSong");
		String id = System.getProperty("id", "60084600001");
		Activity host = Screens.host();
		Screens.Callback<OrderResult> callback = new Screens.Callback<OrderResult>();
		switch (entry) {
		case "fullSong":
			FullSongManagerInterface.getFullSongDownloadUrl(host, id, callback);
			break;
		case "ringback":
			RingbackManagerInterface.buyRingBack(host, id, callback);
			break;
		case "vibrateRing":
			VibrateRingManagerInterface.queryVibrateRingDownloadUrl(host, id, callback);
			break;
		case "musicInfo":
			MusicInfo info = MusicQueryInterface.getMusicInfoByMusicId(host, id).getMusicInfo();
			System.out.println(info.getSongName() + " / " + info.getSingerName() + " / " + info.getAlbumName());
			return;
		case "charts":
			for (ChartInfo chart : MusicQueryInterface.getChartInfo(host, 1, 10).getChartInfos()) {
				System.out.println(chart.getChartCode() + " " + chart.getChartName());
			}
			return;
		default:
			throw new IllegalArgumentException("entry: fullSong, ringback, vibrateRing, musicInfo or charts");
		}
		CMMusicActivity screen = Screens.open(host);
		System.out.println("== the screen shows:\n" + Screens.awaitText(screen, "确认"));
		Screens.click(screen, "确认");
		Screens.await(() -> callback.called);
		OrderResult result = callback.result;
		System.out.println("== the callback gets: resCode=" + result.getResCode() + " resMsg=" + result.getResMsg()
				+ " downUrl=" + result.getDownUrl());
	}
}
