/*
 * Robolectric tests that start each member and monthly screen the way a host app does, through the
 * public interface calls or through the Intent that CMMusicActivity.showActivityDefault builds.
 * They then read the shown texts, type and click through Screens, and check what reaches the
 * single shared callback. setUp resets HostApp for the default subscriber before every test. as()
 * swaps in another subscriber partway through a test, and identifySim() must run before the
 * screens whose first request comes ahead of their own init check. MusicServer.refuseNext drops
 * one answer and MusicServer.lastRequest shows what a screen sent.
 */
package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.MusicServer;

/**
 * The member and monthly screens (ReqTypes 6, 7, 9, 10, 16, 17, 18, 20, 21, 28, 29 and
 * payMode 1) as a host app starts them: each opens, fetches its policy from the server stand-in, shows
 * content and price, and on "确认" goes through its order path to the host's callback. Monthly orders go
 * through the billing stand-in: unpaid gives the pay code "401", paid gives "0".
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenMonthTest {

	/**
	 * Subscriber for whom these screens find the service already open: member screens close with
	 * "300008", the CP month screen closes with the toast "already opened", and the MV month
	 * screen closes when every listed service is open.
	 */
	private static final String IMSI_LEVEL3 = "460001234567802";
	/**
	 * Subscriber without the ringback function; for this subscriber the own-ring month screen
	 * shows an extra notice before it orders.
	 */
	private static final String IMSI_NO_RINGBACK = "460001234567803";

	/**
	 * Replaced by setUp and by as(), so any screen opened after as() starts from an Activity built
	 * under the new subscriber.
	 */
	private Activity host;
	/**
	 * One callback serves every screen a test opens, so a test that opens a second screen clears
	 * called by hand first. It is typed as Result and passed as a raw CMMusicCallback where calls
	 * expect OrderResult, so tests cast cb.result back to OrderResult to read order fields.
	 */
	private final Screens.Callback<Result> cb = new Screens.Callback<>();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the default subscriber with no
		// answerPaid or refuseNext state left over from the last one.
		HostApp.setUp(HostApp.IMSI);
		host = Screens.host();
	}

	/** Another subscriber for this test. */
	private void as(String imsi) throws Exception {
		HostApp.setUp(imsi);
		// The host is rebuilt after the reset, so the next library call comes from a fresh
		// Activity rather than the previous subscriber's one.
		host = Screens.host();
	}

	/**
	 * The host lets the library identify the SIM first (the public init check). ReqTypes 20, 21 and 29
	 * send their first request (diycrbt/queryMonth, crbt/querymonth) before the screen's own init check,
	 * so on a device where the SIM was never identified the server does not know the caller.
	 */
	private void identifySim() {
		// Asserted here so that a failed identification stops the test at this point instead of
		// showing up later as a screen that never gets its data.
		assertTrue(com.cmsc.cmmusic.init.InitCmmInterface.isGetPhoneNumber(host));
	}

	/** Clicks the button and waits for the host's callback; the screen is closed. */
	private Result confirm(CMMusicActivity screen, String button) {
		Screens.click(screen, button);
		// The library answers on its own threads, so the result is only there once await has
		// pumped the main looper until the callback fires.
		Screens.await(() -> cb.called);
		// The callback must arrive with the screen already closing; a result reported while the
		// screen stays open fails here.
		assertTrue(screen.isFinishing());
		return cb.result;
	}

	/** An Intent-only screen, with the Intent built as CMMusicActivity.showActivityDefault builds it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private CMMusicActivity openIntent(int reqType, Bundle extras) {
		// The raw cast lets the Result-typed callback pass as the call's callback. The call only
		// records the started Intent, and Screens.open then builds the screen from it.
		CMMusicActivity.showActivityDefault(host, extras, reqType, (CMMusicCallback) cb);
		return Screens.open(host);
	}

	/** The host's callback as the public calls take it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private CMMusicCallback<OrderResult> orderCb() {
		// The same object as cb, so whatever the public call reports lands in cb.called and
		// cb.result.
		return (CMMusicCallback) cb;
	}

	/** Types into the shown input with that hint. */
	private static void type(Activity screen, String hint, String text) {
		// Searches the whole window from the decor view, so inputs nested inside layouts are found
		// too.
		EditText input = input(screen.getWindow().getDecorView(), hint);
		if (input == null) {
			// Fails with the hint in the message instead of a NullPointerException on the next
			// line.
			throw new AssertionError("no input \"" + hint + "\"");
		}
		input.setText(text);
	}

	/**
	 * Depth-first search that returns the first EditText, in child order, whose hint equals the
	 * given text. Unlike Screens.find, it does not skip views that are not visible.
	 */
	private static EditText input(View view, String hint) {
		if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = input(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void openMemberScreen() throws Exception {
		UserManagerInterface.openMember(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "会员开通价格");
		// Asserts the subscriber's number and the monthly price together, so the test fails if
		// either the number lookup or the price lookup goes wrong.
		Screens.assertShows(shown, "尊敬的手机用户\n13800000001，点击“确认”将开通咪咕特级会员功能", "会员开通价格：6.0 元/月");
		// Without answerPaid(true) the order stops at billing, so the code is the pay code and not
		// a server answer.
		assertEquals("401", confirm(screen, "确认").getResCode());
	}

	@Test
	public void openMemberScreenForTopMemberCloses() throws Exception {
		as(IMSI_LEVEL3);
		UserManagerInterface.openMember(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		// No button is pressed: for this subscriber the screen closes and calls back by itself
		// once its policy request returns.
		Screens.await(() -> cb.called);
		assertTrue(screen.isFinishing());
		assertEquals("300008", cb.result.getResCode());
	}

	@Test
	public void songMonthScreen() throws Exception {
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_OPEN_SONGMONTH, new Bundle());
		String shown = Screens.awaitText(screen, "歌曲包月");
		Screens.assertShows(shown, "尊敬的手机用户\n13800000001，点击确认将开通全曲包月下载功能", "歌曲包月3元(20首)", "歌曲包月5元(50首)");
		// "取消" still closes the screen and fires the callback, but with a null result.
		assertNull(confirm(screen, "取消"));
	}

	@Test
	public void songMonthScreenInSmsMode() throws Exception {
		// showActivitySMS takes no callback, so this test waits for the screen to close instead of
		// waiting on cb.
		CMMusicActivity.showActivitySMS(host, new Bundle(), CMMusicActivity.TYPE_OPEN_SONGMONTH);
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "元包月");
		Screens.assertShows(shown, "10元包月（200首）", "5元包月（50首）", "3元包月（20首）");
		// The package list is shown without a song/month/query request ever reaching MusicServer.
		assertNull(MusicServer.lastRequest("song/month/query"));
		Screens.click(screen, "确认");
		Screens.await(screen::isFinishing);
	}

	@Test
	public void crbtOpenCheckScreen() throws Exception {
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_CRBT_CHECK_OPEN, new Bundle());
		Screens.assertShows(Screens.texts(screen), "查询对应手机号是否开通了彩铃功能");
		// A seven-digit number is rejected on the device: the screen stays open and nothing is
		// sent.
		type(screen, "请输入要查询的手机号码", "1380000");
		Screens.click(screen, "确认");
		assertFalse(screen.isFinishing());
		assertNull(MusicServer.lastRequest("crbt/open/check"));
		type(screen, "请输入要查询的手机号码", "13800000003");
		Result result = confirm(screen, "确认");
		assertEquals("100100", result.getResCode());
		// The number typed second is the one sent, inside the MSISDN element of the request.
		assertTrue(MusicServer.lastRequest("crbt/open/check").contains("<MSISDN>13800000003</MSISDN>"));
	}

	@Test
	public void cpMonthScreen() throws Exception {
		CPManagerInterface.openCPMonth(host, "600927020000006501", "seq1", orderCb());
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确认支付");
		Screens.assertShows(shown, "价格：", "5.0元", "星光音乐", "4001000801", "开通后每月5元");
		assertEquals("401", confirm(screen, "确认支付").getResCode());
	}

	@Test
	public void associateMemberScreenPaid() throws Exception {
		// Set before the screen opens, so billing answers paid and the order reaches the server,
		// which returns the associate member key.
		HostApp.answerPaid(true);
		CPManagerInterface.openAssociateMember(host, "600927020000006601", "seq1", orderCb());
		CMMusicActivity screen = Screens.open(host);
		Screens.assertShows(Screens.awaitText(screen, "确认支付"), "8.0元", "开通后每月8元");
		OrderResult result = (OrderResult) confirm(screen, "确认支付");
		assertEquals("0", result.getResCode());
		assertEquals("K6601", result.getAssMemberkey());
	}

	@Test
	public void cpMonthScreenAlreadyOpenShowsToast() throws Exception {
		as(IMSI_LEVEL3);
		CPManagerInterface.openCPMonth(host, "600927020000006501", "seq1", orderCb());
		CMMusicActivity screen = Screens.open(host);
		Screens.await(() -> cb.called);
		assertTrue(screen.isFinishing());
		// The toast is read after the callback, because the screen shows it on the same closing
		// path.
		assertEquals("already opened", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownRingScreen() throws Exception {
		as(IMSI_LEVEL3);
		RingbackManagerInterface.buyOwnRingback(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		Screens.assertShows(Screens.awaitText(screen, "铃音名称"), "尊敬的手机用户13800000002,请输入铃音名称和文字内容");
		// Only the text content is filled in here, so the click must not reach diycrbt/createRing.
		type(screen, "请输入彩铃的文字内容", "你好");
		Screens.click(screen, "确认");
		assertNull(MusicServer.lastRequest("diycrbt/createRing"));
		type(screen, "请输入铃音名称", "问候");
		// Once the name is typed as well, the same button creates the ring and orders it in one
		// confirm.
		assertEquals("000000", confirm(screen, "确认").getResCode());
		// Only the start of the ring id is checked, so any id beginning with 9 passes.
		assertTrue(MusicServer.lastRequest("diycrbt/orderDiycrbt").contains("<crbtId>9"));
	}

	@Test
	public void ownRingScreenNoAnswerThenNoDiyMonth() throws Exception {
		RingbackManagerInterface.buyOwnRingback(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		Screens.awaitText(screen, "铃音名称");
		type(screen, "请输入铃音名称", "问候");
		type(screen, "请输入彩铃的文字内容", "你好");
		// Only the next createRing answer is dropped: the first click shows the failure toast and
		// leaves the screen open. The second click gets an answer and then closes with "300002"
		// for this default subscriber, where IMSI_LEVEL3 gets "000000".
		MusicServer.refuseNext("diycrbt/createRing");
		Screens.click(screen, "确认");
		Screens.await(() -> "制作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("300002", confirm(screen, "确认").getResCode());
	}

	@Test
	public void mvMonthScreen() throws Exception {
		Bundle extras = new Bundle();
		// Two service ids are passed in; both appear on the screen, and the confirm orders the
		// first one.
		extras.putStringArray("serviceIds", new String[] { "600927020000006901", "600927020000006902" });
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_MV_MONTH, extras);
		String shown = Screens.awaitText(screen, "MV包月A");
		Screens.assertShows(shown, "13800000001, 您尚未开通任何一个MV包月点播功能", "MV包月B", "会员级别:  非会员", "开通特级会员");
		assertEquals("000000", confirm(screen, "确认").getResCode());
		assertTrue(MusicServer.lastRequest("mv/open").contains("<serviceId>600927020000006901</serviceId>"));
	}

	@Test
	public void mvMonthScreenAllOpenCloses() throws Exception {
		as(IMSI_LEVEL3);
		Bundle extras = new Bundle();
		extras.putStringArray("serviceIds", new String[] { "600927020000006901" });
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_MV_MONTH, extras);
		Screens.await(() -> cb.called);
		assertTrue(screen.isFinishing());
		// The screen closes without any click, and the reason is carried in the result message
		// rather than in the result code.
		assertEquals("指定的包月类型已开通！", cb.result.getResMsg());
	}

	/**
	 * MvDownLoadView (portrait) gives the host the download URL and saves it as the play URI; a refused
	 * order after it keeps that URI and the portrait screen. The landscape start of the same Intent then
	 * shows only MyVideoView, playing that URI.
	 */
	@Test
	@Config(qualifiers = "land")
	public void mvDownloadScreenThenLandscapePlayer() throws Exception {
		// The config starts the test in landscape, but the qualifiers switch to portrait first, so
		// the first two starts of the Intent get the download screen.
		RuntimeEnvironment.setQualifiers("port");
		Bundle extras = new Bundle();
		extras.putString("mvId", "60084600901");
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_MV_DOWNLOAD, extras);
		String shown = Screens.awaitText(screen, "流畅版");
		Screens.assertShows(shown, "歌   曲:   远方MV", "歌   手:   陈二", "流畅版（300kbps/480*272）/免费", "点击“确认”直接在线浏览歌曲MV", "开通特级会员");
		OrderResult result = (OrderResult) confirm(screen, "确认");
		assertEquals("000000", result.getResCode());
		String url = "http://203.0.113.10:95/files/mv/60084600901_050014.mp3";
		assertEquals(url, result.getDownUrl());
		// A successful download request turns the screen toward landscape for playing.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

		// Cleared by hand because the next screen reports to the same callback.
		cb.called = false;
		// With the downlink answer dropped, the result has no URL and the orientation is not
		// switched. The test name states that the saved play URI stays the one from the first run.
		MusicServer.refuseNext("mv/downlink");
		CMMusicActivity refused = openIntent(CMMusicActivity.TYPE_MV_DOWNLOAD, extras);
		Screens.awaitText(refused, "流畅版");
		assertNull(((OrderResult) confirm(refused, "确认")).getDownUrl());
		assertFalse(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == refused.getRequestedOrientation());

		// In landscape the same extras open only the player view, and its path is the URL returned
		// by the first, successful run.
		RuntimeEnvironment.setQualifiers("land");
		CMMusicActivity player = openIntent(CMMusicActivity.TYPE_MV_DOWNLOAD, extras);
		// The screen's content view is the first child of android.R.id.content.
		View content = ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof MyVideoView);
		assertEquals(url, shadowOf((VideoView) content).getVideoPath());
		assertFalse(player.isFinishing());
	}

	@Test
	public void keyOrderOwnRingMonthScreen() throws Exception {
		as(IMSI_LEVEL3);
		// The identification runs before the Intent is opened, because this screen's first request
		// comes ahead of its own init check.
		identifySim();
		CMMusicActivity screen = openIntent(CMMusicActivity.TYPE_KEY_ORDER_OWN_RING_MONTH, new Bundle());
		String shown = Screens.awaitText(screen, "确定");
		Screens.assertShows(shown, "尊敬的手机用户13800000002,点击“确认”，将开通个性化彩铃包月功能。\n\n当前包月级别：个性化彩铃3元包月",
				"3元包月", "5元包月");
		// Set after the screen is shown but before the confirm, so the billing answer depends on
		// the state at confirm time, not at open.
		HostApp.answerPaid(true);
		// Picks the 5元 option before confirming, so the order is for that option.
		Screens.click(screen, "5元包月");
		OrderResult result = (OrderResult) confirm(screen, "确定");
		assertEquals("0", result.getResCode());
		// Only the presence of an order id is checked, not its value.
		assertNotNull(result.getOrderId());
	}

	@Test
	public void ownRingMonthScreen() throws Exception {
		identifySim();
		RingbackManagerInterface.ownRingMonth(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "确定");
		Screens.assertShows(shown, "尊敬的手机用户13800000001,点击“确认”，将开通个性化彩铃包月功能。\n\n当前包月级别：未开通个性化彩铃包月",
				"3元包月", "5元包月");
		assertEquals("401", confirm(screen, "确定").getResCode());
	}

	@Test
	public void ownRingMonthScreenWithoutMonthAnswer() throws Exception {
		identifySim();
		// With diycrbt/queryMonth unanswered, the screen still shows both options, without the
		// current-level line.
		MusicServer.refuseNext("diycrbt/queryMonth");
		RingbackManagerInterface.ownRingMonth(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		Screens.assertShows(Screens.awaitText(screen, "确定"), "3元包月", "5元包月");
	}

	@Test
	public void ownRingMonthScreenWithoutRingback() throws Exception {
		as(IMSI_NO_RINGBACK);
		RingbackManagerInterface.ownRingMonth(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		Screens.awaitText(screen, "确定");
		// For a subscriber without ringback, the first "确定" only shows the ringback notice; the
		// callback has not fired yet, and a second "确定" goes on to billing.
		Screens.click(screen, "确定");
		Screens.assertShows(Screens.awaitText(screen, "您目前不是中国移动彩铃用户"), "非彩铃用户定制个性化彩铃包月将自动开通彩铃功能每月5元");
		assertFalse(cb.called);
		assertEquals("401", confirm(screen, "确定").getResCode());
	}

	@Test
	public void bjhyScreen() throws Exception {
		UserManagerInterface.openBjhy(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "会员开通价格");
		Screens.assertShows(shown, "尊敬的手机用户\n13800000001，点击“确认”将开通咪咕超清白金会员功能", "会员开通价格：3.0 元/月");
		assertEquals("401", confirm(screen, "确认").getResCode());
	}

	@Test
	public void bjhyScreenClosesWithoutAnswerOrWhenOpen() throws Exception {
		// With mon/bizInfo unanswered, the screen closes at once with a null result.
		MusicServer.refuseNext("mon/bizInfo");
		UserManagerInterface.openBjhy(host, orderCb());
		CMMusicActivity screen = Screens.open(host);
		Screens.await(() -> cb.called);
		assertTrue(screen.isFinishing());
		assertNull(cb.result);
		// Cleared before switching subscriber, because the next screen reports through the same
		// callback.
		cb.called = false;
		as(IMSI_LEVEL3);
		UserManagerInterface.openBjhy(host, orderCb());
		Screens.open(host);
		Screens.await(() -> cb.called);
		assertEquals("300008", cb.result.getResCode());
	}

	@Test
	public void crbtMonthScreenPaid() throws Exception {
		HostApp.answerPaid(true);
		identifySim();
		RingbackManagerInterface.orderRingbackMonth(host, "600927020000006402", "seq1", orderCb());
		CMMusicActivity screen = Screens.open(host);
		String shown = Screens.awaitText(screen, "彩铃包月开通价格");
		Screens.assertShows(shown, "您尚未开通“流行彩铃包月”彩铃包月订购功能", "彩铃包月开通价格：3.0 元/月");
		assertEquals("0", confirm(screen, "确认").getResCode());
	}

	@Test
	public void crbtMonthScreenSubscribedOrUnknown() throws Exception {
		as(IMSI_LEVEL3);
		identifySim();
		// A service this subscriber already has closes at once with "000000". The unknown id after
		// it closes with "300001", and neither case waits for a click.
		RingbackManagerInterface.orderRingbackMonth(host, "600927020000006401", "seq1", orderCb());
		Screens.open(host);
		Screens.await(() -> cb.called);
		assertEquals("000000", cb.result.getResCode());
		cb.called = false;
		RingbackManagerInterface.orderRingbackMonth(host, "600927020000009999", "seq1", orderCb());
		Screens.open(host);
		Screens.await(() -> cb.called);
		assertEquals("300001", cb.result.getResCode());
	}
}
