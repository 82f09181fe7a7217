package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmsc.cmmusic.common.data.OrderResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {

	@Before
	public void setUp() throws Exception {
		HostApp.setUp(HostApp.IMSI);
	}

	@Test
	public void fullSongScreen() {
		Activity host = Screens.host();
		Screens.Callback<OrderResult> cb = new Screens.Callback<>();
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084600001", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		System.out.println(shown);
		Screens.click(screen, "确认");
		Screens.await(() -> cb.called);
		System.out.println(cb.result);
		assertEquals("000000", cb.result.getResCode());
	}
}
