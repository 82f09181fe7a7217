/*
 * Robolectric tests for the one-off order and give screens. Each test opens a screen through a
 * public manager call or through the showActivityDefault Intent, waits for the policy texts, and
 * clicks through Screens. It then checks the result in the shared callback and, when an order goes
 * out, the request body MusicServer last received. Priced content without answerPaid(true) stops
 * at billing with "401" and sends no order request, while free content or paid billing reaches the
 * server and comes back with "000000". Tests that open more than one screen clear cb.called in
 * between, since one callback serves them all.
 */
package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.InitCmmInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.MusicServer;

/**
 * The order screens (ReqTypes 1-5, 14, 15, 19, 22-27) as a host app starts them: each
 * opens, fetches its policy from the server stand-in, shows content and price, and on "确认" goes
 * through its order path to the host's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenOrderTest {

	/**
	 * Subscriber without the ringback function, so openRingback shows the opening price and the
	 * auto-open ringback order goes through crbt/simpOrder.
	 */
	private static final String IMSI_NO_RINGBACK = "460001234567803";

	private Activity host;
	/**
	 * Typed as OrderResult, so unlike the month tests the result is read without casts.
	 */
	private final Screens.Callback<OrderResult> cb = new Screens.Callback<>();

	@Before
	public void setUp() throws Exception {
		// Each test starts from the default subscriber. Tests that need another one call
		// HostApp.setUp again before their first library call.
		HostApp.setUp(HostApp.IMSI);
		host = Screens.host();
	}

	/** Confirms with the button's text and waits for the host's callback. */
	private OrderResult confirm(CMMusicActivity screen, String button) {
		Screens.click(screen, button);
		// Pumps the main looper until the library, which works on its own threads, reports back.
		Screens.await(() -> cb.called);
		assertTrue(screen.isFinishing());
		return cb.result;
	}

	/**
	 * An Intent-only screen: the Intent as CMMusicActivity.showActivityDefault builds it (payMode 0, ReqType,
	 * ExtraInfo with the keys the screen reads), the host's callback kept for the result.
	 */
	private CMMusicActivity openIntent(int reqType, String musicId) {
		Bundle extras = new Bundle();
		// Only the MusicId key is set, which is the one key the screens started here read from the
		// extras.
		extras.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(host, extras, reqType, cb);
		return Screens.open(host);
	}

	/**
	 * Returns the first EditText in depth-first child order, so it is only used on screens that
	 * show a single input.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void fullSongScreenPricedIsUnpaid() {
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084600000", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "歌   曲:   月光", "歌   手:   林一", "13800000001，点击“确认”直接下载歌曲至手机",
				"标清版（40kbps）/2.0 元", "高清版（128kbps）/3.0 元", "杜比高清版/2.0 元");
		OrderResult result = confirm(screen, "确认");
		assertEquals("401", result.getResCode());
		// An unpaid priced order never sends song/downlink.
		assertNull(MusicServer.lastRequest("song/downlink"));
	}

	/** A device held in landscape gets the same screen, locked to portrait. */
	@Test
	@Config(qualifiers = "land")
	public void fullSongScreenStartsInLandscape() {
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084600001", cb);
		CMMusicActivity screen = Screens.open(host);
		Screens.assertShows(Screens.awaitText(screen, "确认"), "歌   曲:   晨风");
		// The requested orientation is portrait even though the device starts in landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
	}

	@Test
	public void fullSongScreenPaidOrderReachesServer() throws Exception {
		// Set before opening, so billing answers paid and the downlink request is sent.
		HostApp.answerPaid(true);
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084600000", cb);
		CMMusicActivity screen = Screens.open(host);
		Screens.awaitText(screen, "确认");
		OrderResult result = confirm(screen, "确认");
		assertEquals("000000", result.getResCode());
		assertEquals("http://203.0.113.10:95/files/song/600846000002_0.mp3", result.getDownUrl());
		String sent = MusicServer.lastRequest("song/downlink");
		// The order id in the callback result is the one sent in the request's orderId attribute,
		// so the paid result and the request belong to the same order.
		Screens.assertShows(sent, "orderId=\"" + result.getOrderId() + "\"", "<bizCode>600902000000010001</bizCode>");
	}

	@Test
	public void ringbackOrderScreen() {
		RingbackManagerInterface.buyRingBack(host, "60084600001", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "歌   曲:   晨风", "13800000001，点击“确认”将该歌曲设置为您的彩铃", "彩铃有效期：2030-12-31",
				"彩铃价格: 免费");
		OrderResult result = confirm(screen, "确认");
		assertEquals("000000", result.getResCode());
		Screens.assertShows(MusicServer.lastRequest("crbt/order"), "<musicId>60084600001</musicId>",
				"<bizCode>600902000000010121</bizCode>");
	}

	@Test
	public void vibrateRingScreen() {
		VibrateRingManagerInterface.queryVibrateRingDownloadUrl(host, "60084600001", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "歌   曲:   晨风", "点击“确认”直接下载来电铃声至手机", "标清版（40kbps）/免费");
		OrderResult result = confirm(screen, "确认");
		assertEquals("000000", result.getResCode());
		assertEquals("http://203.0.113.10:95/files/ring/600846000011_0.mp3", result.getDownUrl());
	}

	@Test
	public void openRingbackScreen() throws Exception {
		HostApp.setUp(IMSI_NO_RINGBACK);
		RingbackManagerInterface.openRingback(host, cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "13800000003，点击”确认“将开通彩铃功能", "开通彩铃功能价格： 5.0 元");
		assertEquals("401", confirm(screen, "确认").getResCode());
	}

	@Test
	public void giveRingbackScreen() {
		RingbackManagerInterface.giveRingBack(host, "60084600001", "123", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "13800000001，点击“确认”将把该歌曲赠送给您的好友", "请输入好友的手机号码：", "彩铃价格: 免费");
		EditText phone = editText(screen.getWindow().getDecorView());
		// The input starts filled with the friend number passed to giveRingBack.
		assertEquals("123", phone.getText().toString());
		Screens.click(screen, "确认");
		// An invalid number sets an error on the input; no callback fires and no crbt/present
		// request is sent.
		assertEquals("请正确输入手机号码", phone.getError().toString());
		assertFalse(cb.called);
		assertNull(MusicServer.lastRequest("crbt/present"));

		phone.setText("13800000002");
		OrderResult result = confirm(screen, "确认");
		assertEquals("000000", result.getResCode());
		Screens.assertShows(MusicServer.lastRequest("crbt/present"), "<receivemdn>13800000002</receivemdn>",
				"<bizCode>600902000000010123</bizCode>");
	}

	@Test
	public void cpFullSongScreen() {
		CPManagerInterface.getCPFullSongTimeDownloadUrl(host, "60084600002", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "歌   曲:   远方", "歌   手:   陈二", "点击“确认”直接下载歌曲至手机", "高清版（128kbps）/2.0 元");
		// The CP full-song screen offers only the high-quality option, so the lower one must not
		// appear.
		assertFalse(shown, shown.contains("标清版"));
		// The option is clicked before confirming, so the order is for that option.
		Screens.click(screen, "高清版（128kbps）/2.0 元");
		assertEquals("401", confirm(screen, "确认").getResCode());
	}

	@Test
	public void cpVibrateRingScreen() {
		CPManagerInterface.queryCPVibrateRingTimeDownloadUrl(host, "60084600000", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "歌   曲:   月光", "点击“确认”直接下载来电铃声至手机", "标清版（40kbps）/2.0 元",
				"高清版（128kbps）/2.0 元");
		assertEquals("401", confirm(screen, "确认").getResCode());
	}

	@Test
	public void exclusiveScreen() {
		// The exclusive screen fetches no order policy, so the host has the SIM identified first.
		assertTrue(InitCmmInterface.isGetPhoneNumber(host));
		ExclusiveManagerInterface.exclusiveOnce(host, "700000000002", "seq1", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认支付");
		Screens.assertShows(shown, "远方 独家版权", "0.0元", "星光音乐", "4001000801", "免费");
		OrderResult result = confirm(screen, "确认支付");
		assertEquals("000000", result.getResCode());
		Screens.assertShows(MusicServer.lastRequest("exclusive/open"), "definedseq=\"seq1\"",
				"<serviceId>700000000002</serviceId>");
	}

	@Test
	public void exclusiveScreenPricedIsUnpaid() {
		assertTrue(InitCmmInterface.isGetPhoneNumber(host));
		ExclusiveManagerInterface.exclusiveOnce(host, "700000000001", "seq2", cb);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认支付");
		Screens.assertShows(shown, "夜路 独家版权", "2.0元");
		assertEquals("401", confirm(screen, "确认支付").getResCode());
	}

	@Test
	public void autoOpenMemberOrderRingbackScreen() {
		// The music id goes through the MusicId extra, which is the only key openIntent sets.
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_RINGBACK_AUTO_OPEN_MUMBER, "60084600002");
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "歌   曲:   远方", "会员级别: 非特级会员", "彩铃有效期：2029-12-31", "彩铃价格: 3.0 元",
				"订购彩铃将会开通特级会员");
		assertEquals("000000", confirm(screen, "确认").getResCode());
		// The order goes through crbt/simpMemberOrder with its own bizCode, not through
		// crbt/order.
		Screens.assertShows(MusicServer.lastRequest("crbt/simpMemberOrder"), "<bizCode>600902000000010221</bizCode>");
	}

	@Test
	public void autoOpenRingbackOrderRingbackScreen() throws Exception {
		HostApp.setUp(IMSI_NO_RINGBACK);
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_RINGBACK_AUTO_OPEN_RINGBACK, "60084600001");
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "13800000003，点击“确认”将该歌曲设置为您的彩铃", "彩铃价格: 免费", "订购彩铃将会开通彩铃功能");
		assertEquals("000000", confirm(screen, "确认").getResCode());
		Screens.assertShows(MusicServer.lastRequest("crbt/simpOrder"), "<musicId>60084600001</musicId>");
	}

	@Test
	public void digitalAlbumOrderScreenPricedIsUnpaid() {
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_ORDER_DIGITAL_ALBUM, "60084600500");
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "专   辑:   光年", "歌   手:   林一", "点击“确认”将订购该专辑", "已        售：120张",
				"专辑价格：10.0 元/张");
		assertEquals("401", confirm(screen, "确认").getResCode());
	}

	@Test
	public void digitalAlbumGiveScreen() {
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_GIVE_DIGITAL_ALBUM, "60084600501");
		String shown = Screens.awaitText(screen, "确认");
		Screens.assertShows(shown, "专   辑:   路上", "点击“确认”将把该专辑赠送给您的好友", "赠送手机号：", "专辑价格：免费/张");
		// The album give screen has a single input, the receiving number.
		editText(screen.getWindow().getDecorView()).setText("13800000002");
		assertEquals("000000", confirm(screen, "确认").getResCode());
		Screens.assertShows(MusicServer.lastRequest("album/present"), "<serviceId>60084600501</serviceId>",
				"<receiveMdn>13800000002</receiveMdn>");
	}

	@Test
	public void autoOpenDigitalAlbumScreensOrderOrBackTellsHost() {
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_DIGITAL_ALBUM_AUTO_OPEN_RINGBACK, "60084600500");
		Screens.assertShows(Screens.awaitText(screen, "确认"), "专   辑:   光年", "专辑价格：10.0 元/张");
		// The priced album stops at billing with "401".
		assertEquals("401", confirm(screen, "确认").getResCode());

		// Cleared before the second screen, which reports to the same callback.
		cb.called = false;
		screen = openIntent(CMMusicActivity.TYPE_DIGITAL_ALBUM_AUTO_OPEN_MUMBER, "60084600501");
		Screens.assertShows(Screens.awaitText(screen, "确认"), "专   辑:   路上", "专辑价格：免费/张");
		// Back on the member variant closes the screen and fires the callback with a null result.
		screen.onBackPressed();
		Screens.await(() -> cb.called);
		assertTrue(screen.isFinishing());
		assertNull(cb.result);
	}

	@Test
	public void policyErrorsCloseWithTheServersAnswer() {
		// unknown music id
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084699999", cb);
		Screens.open(host);
		Screens.await(() -> cb.called);
		// The server's code is passed to the host unchanged.
		assertEquals("300001", cb.result.getResCode());

		// the ringback function is open already
		cb.called = false;
		RingbackManagerInterface.openRingback(host, cb);
		Screens.open(host);
		Screens.await(() -> cb.called);
		assertEquals("300008", cb.result.getResCode());

		// a missing answer
		cb.called = false;
		MusicServer.refuseNext("crbt/policy");
		RingbackManagerInterface.buyRingBack(host, "60084600001", cb);
		Screens.open(host);
		Screens.await(() -> cb.called);
		// An unanswered policy request closes the screen with a null result rather than a code.
		assertNull(cb.result);

		// a missing answer to the open check
		cb.called = false;
		MusicServer.refuseNext("crbt/open/check");
		RingbackManagerInterface.openRingback(host, cb);
		Screens.open(host);
		Screens.await(() -> cb.called);
		assertNull(cb.result);
	}
}
