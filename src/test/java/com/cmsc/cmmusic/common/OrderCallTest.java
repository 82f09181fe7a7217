/*
 * Robolectric tests of the order calls that report through a callback, plus their policy and query
 * calls, for full songs, vibrate rings, CP months and times, exclusive services and user
 * membership. Each test starts from a host app whose SIM has been initialised, and order blocks on
 * a Screens.Callback until the asynchronous result arrives. Priced calls go through the billing
 * class that HostApp.answerPaid controls. Unpaid gives 401 and sends no server request; paid gives
 * an order id that must appear in the request MusicServer records. values and value read fields
 * out of the raw XML the policy calls return.
 */
package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.cmsc.cmmusic.init.SmsLoginInfoRsp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MusicServer;

/** The direct order calls of full songs, vibrate rings, CP, exclusive services and users. */
@RunWith(RobolectricTestRunner.class)
public class OrderCallTest {

	/**
	 * Prefix of every download URL MusicServer hands out; each URL adds a folder and a file name.
	 */
	static final String FILES = "http://203.0.113.10:95/files/";
	/** The 32-character form of song 60084600000. */
	static final String ENC_ID = "9f4b7690fbe26d0a507c224d072054a9";
	/**
	 * Business codes that MusicServer's data knows, used for a CP monthly service and for
	 * queryAssMember and its policy.
	 */
	static final String CP = "600927020000006501", ASS = "600927020000006601";

	/**
	 * Replaced by as() when a test needs another SIM.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		as(HostApp.IMSI);
	}

	/** The host app with that SIM, initialised as a host app does before its calls. */
	private void as(String imsi) throws Exception {
		// Rebuilds the whole host app, so billing returns to unpaid and the marker is rewritten
		// for the new SIM.
		app = initialised(imsi);
	}

	static Application initialised(String imsi) throws Exception {
		Application app = HostApp.setUp(imsi);
		// isGetPhoneNumber runs the init check, which stores the IMSI digest for later calls. Its
		// result is ignored, so a SIM the server does not know leaves the app uninitialised
		// without failing here.
		InitCmmInterface.isGetPhoneNumber(app);
		return app;
	}

	/** Makes the call and waits for what its callback gets. */
	static OrderResult order(Consumer<CMMusicCallback<OrderResult>> call) {
		Screens.Callback<OrderResult> cb = new Screens.Callback<>();
		// The call returns before the result does; await polls until the callback has run.
		call.accept(cb);
		Screens.await(() -> cb.called);
		// A result whose fields are all null is still returned when the request is refused.
		return cb.result;
	}

	/** A monthly open goes to the billing service alone: unpaid "401", or paid under the order id it was given. */
	static void assertMonthly(Consumer<CMMusicCallback<OrderResult>> call) throws Exception {
		// Unpaid, the billing answer itself is the result, with code 401.
		assertEquals("401", order(call).getResCode());
		HostApp.answerPaid(true);
		OrderResult paid = order(call);
		// Reset at once so later orders in the same test are unpaid again.
		HostApp.answerPaid(false);
		assertEquals("0", paid.getResCode());
		// The paid message names the order id the call generated, showing that this id reached
		// billing.
		assertEquals("paid " + paid.getOrderId(), paid.getResMsg());
	}

	/** The texts of all elements of that name in the XML. */
	static List<String> values(String xml, String name) {
		List<String> out = new ArrayList<>();
		// Same pattern as CatalogueCallTest.all: elements that contain other elements do not
		// match.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		while (m.find()) {
			out.add(m.group(1));
		}
		return out;
	}

	static String value(String xml, String name) {
		List<String> all = values(xml, name);
		// First element's text, or null when the XML has no element of that name.
		return all.isEmpty() ? null : all.get(0);
	}

	// full song

	@Test
	public void fullSongDownloadUrl() throws Exception {
		OrderResult r = order(cb -> FullSongManagerInterface.getFullSongDownloadUrl(app, "60084600001",
				"600902000000010101", "00", "1", "0", "0", "A2", cb));
		assertEquals("000000", r.getResCode());
		assertEquals(FILES + "song/600846000012_1.mp3", r.getDownUrl());
		// a product of another song
		r = order(cb -> FullSongManagerInterface.getFullSongDownloadUrl(app, "60084600001", "600902000000010001",
				"00", "1", "0", "0", "A2", cb));
		// A product that belongs to another song is refused with 300001, yet the callback is still
		// called.
		assertEquals("300001", r.getResCode());
		// no answer: the callback gets the result without a code or URL
		MusicServer.refuseNext("song/downlink");
		r = order(cb -> FullSongManagerInterface.getFullSongDownloadUrl(app, "60084600001", "600902000000010101",
				"00", "1", "0", "0", "A2", cb));
		// The refused request still reaches the callback, with neither code nor URL set.
		assertNull(r.getResCode());
		assertNull(r.getDownUrl());
	}

	@Test
	public void fullSongPricedIsPaidFirstAndSentDecrypted() throws Exception {
		Consumer<CMMusicCallback<OrderResult>> call = cb -> FullSongManagerInterface.getFullSongDownloadUrl(app,
				ENC_ID, "600902000000010002", "00", "2", "300", "0", "A1", cb);
		assertEquals("401", order(call).getResCode());
		// While unpaid, no download request was sent at all.
		assertNull(MusicServer.lastRequest("song/downlink"));
		HostApp.answerPaid(true);
		OrderResult r = order(call);
		assertEquals("000000", r.getResCode());
		assertEquals(FILES + "song/600846000002_2.mp3", r.getDownUrl());
		String sent = MusicServer.lastRequest("song/downlink");
		// The paid order id travels in the header, and musicId in the body carries a song id that
		// differs from ENC_ID.
		assertTrue(sent, sent.contains(",orderId=\"" + r.getOrderId() + "\""));
		assertTrue(sent, sent.contains("<musicId>600846000002</musicId>"));
	}

	@Test
	public void giveFullSong() {
		OrderResult r = order(cb -> FullSongManagerInterface.giveFullSong(app, "13800000002", "60084600001",
				"600902000000010101", "00", "0", "0", "A2", cb));
		assertEquals("000000", r.getResCode());
		assertTrue(MusicServer.lastRequest("song/present")
				.contains("<receivemdn>13800000002</receivemdn><musicId>600846000012</musicId>"));
		r = order(cb -> FullSongManagerInterface.giveFullSong(app, "13900000000", "60084600001",
				"600902000000010101", "00", "0", "0", "A2", cb));
		// A receiver unknown to MusicServer gives 300001.
		assertEquals("300001", r.getResCode());
	}

	@Test
	public void fullSongPolicy() {
		String xml = FullSongManagerInterface.getFullSongPolicy(app, "60084600000");
		assertEquals("000000", value(xml, "resCode"));
		assertEquals("13800000001", value(xml, "mobile"));
		// Products appear in the order the server lists them.
		assertEquals(List.of("600902000000010001", "600902000000010002", "600902000000010003", "600902000000010004"),
				values(xml, "bizCode"));
		assertEquals("300001", value(FullSongManagerInterface.getFullSongPolicy(app, "60084699999"), "resCode"));
		MusicServer.refuseNext("song/policy");
		// A refused policy request gives null, not an empty XML string.
		assertNull(FullSongManagerInterface.getFullSongPolicy(app, "60084600000"));
	}

	// vibrate ring

	@Test
	public void vibrateRingOrderAndPaidGift() throws Exception {
		OrderResult r = order(cb -> VibrateRingManagerInterface.getVibrateRingDownloadUrl(app, "60084600001",
				"600902000000010111", "00", "1", "0", "0", "A2", cb));
		assertEquals("000000", r.getResCode());
		assertEquals(FILES + "ring/600846000011_1.mp3", r.getDownUrl());
		// This gift is priced, so it goes through billing like a priced full-song order.
		Consumer<CMMusicCallback<OrderResult>> gift = cb -> VibrateRingManagerInterface.giveVibrateRing(app,
				"13800000002", "60084600000", "600902000000010013", "30", "100", "0", "A1", cb);
		assertEquals("401", order(gift).getResCode());
		HostApp.answerPaid(true);
		r = order(gift);
		assertEquals("000000", r.getResCode());
		String sent = MusicServer.lastRequest("ring/present");
		assertTrue(sent, sent.contains(",orderId=\"" + r.getOrderId() + "\""));
		assertTrue(sent, sent.contains("<musicId>600846000001</musicId>"));
	}

	@Test
	public void vibrateRingPolicyAndPrelisten() {
		String xml = VibrateRingManagerInterface.getVibrateRingPolicy(app, "60084600000");
		assertEquals(List.of("600902000000010011", "600902000000010012", "600902000000010013"), values(xml, "bizCode"));
		// salePrice values pair with the bizCode list by position.
		assertEquals(List.of("100", "150", "100"), values(xml, "salePrice"));
		DownloadResult listen = VibrateRingManagerInterface.getRingPrelisten(app, "60084600000");
		assertEquals("000000", listen.getResCode());
		assertEquals(FILES + "listen/600846000001.mp3", listen.getDownUrl());
		// a song without a vibrate ring
		assertEquals("300001", VibrateRingManagerInterface.getRingPrelisten(app, "60084600002").getResCode());
		MusicServer.refuseNext("ring/query");
		// Prelisten returns null when the ring query is refused.
		assertNull(VibrateRingManagerInterface.getRingPrelisten(app, "60084600000"));
	}

	// CP

	@Test
	public void cpMonthDownloadsUntilCancelled() throws Exception {
		// Switches to a second SIM, which MusicServer's data has subscribed to the CP month.
		as("460001234567802");
		QueryResult month = CPManagerInterface.queryCPMonth(app, CP);
		assertEquals("000000", month.getResCode());
		assertEquals(CP, month.getBizInfos().get(0).getBizCode());
		OrderResult r = order(cb -> CPManagerInterface.queryCPFullSongDownloadUrl(app, CP, "60084600002", "1", cb));
		assertEquals(FILES + "cp/600846000022_1.mp3", r.getDownUrl());
		r = order(cb -> CPManagerInterface.queryCPVibrateRingDownloadUrl(app, CP, "60084600003", "2", cb));
		assertEquals(FILES + "cp/600846000031_2.mp3", r.getDownUrl());
		// a song the CP month does not cover
		r = order(cb -> CPManagerInterface.queryCPFullSongDownloadUrl(app, CP, "60084600000", "1", cb));
		assertEquals("300001", r.getResCode());
		// While subscribed, the month policy answers 300008 instead of listing products; after the
		// cancel it lists the product and its price.
		assertEquals("300008", value(CPManagerInterface.queryCPMonthPolicy(app, CP), "resCode"));
		// the server takes the cancel (300014), then the unsubscribe payment: unpaid
		assertEquals("401", order(cb -> CPManagerInterface.cancelCPMonth(app, CP, "500", cb)).getResCode());
		assertEquals("300002", CPManagerInterface.queryCPMonth(app, CP).getResCode());
		// Downloads stop once the month is cancelled.
		r = order(cb -> CPManagerInterface.queryCPFullSongDownloadUrl(app, CP, "60084600002", "1", cb));
		assertEquals("300002", r.getResCode());
		String xml = CPManagerInterface.queryCPMonthPolicy(app, CP);
		assertEquals(List.of(CP), values(xml, "bizCode"));
		assertEquals("500", value(xml, "salePrice"));
	}

	@Test
	public void cpAssociateMemberAndOpen() throws Exception {
		String xml = CPManagerInterface.queryAssMemberPolicy(app, ASS);
		assertEquals(List.of(ASS), values(xml, "bizCode"));
		assertEquals("800", value(xml, "salePrice"));
		assertEquals("300002", CPManagerInterface.queryAssMember(app, ASS, "K6601").getResCode());
		assertEquals("300005", CPManagerInterface.queryAssMember(app, ASS, "K0000").getResCode());
		// nothing to cancel: the server's answer comes back unchanged, no payment
		assertEquals("300002", order(cb -> CPManagerInterface.cancelAssMember(app, ASS, "800", cb)).getResCode());
		// Opening the month goes to billing alone, checked unpaid and then paid by assertMonthly.
		assertMonthly(cb -> CPManagerInterface.openCpMonth(app, CP, "500", "seq1", cb));
	}

	@Test
	public void cpTimesDownloadsArePaid() throws Exception {
		Consumer<CMMusicCallback<OrderResult>> song = cb -> CPManagerInterface.getCpFullSongTimeDownloadUrl(app,
				"60084600003", "1", "0", cb);
		// Each times download is priced, so unpaid gives 401 before any request is sent.
		assertEquals("401", order(song).getResCode());
		HostApp.answerPaid(true);
		OrderResult r = order(song);
		assertEquals(FILES + "cp/600846000032_1.mp3", r.getDownUrl());
		// The paid order id is sent in the header of the times download request.
		assertTrue(MusicServer.lastRequest("cp/timesdownlink").contains(",orderId=\"" + r.getOrderId() + "\""));
		// Billing is still answering paid from the step above, so this ring download succeeds
		// without an unpaid check.
		r = order(cb -> CPManagerInterface.getCPVibrateRingTimeDownloadUrl(app, "60084600003", "2", "0", cb));
		assertEquals(FILES + "cp/600846000031_2.mp3", r.getDownUrl());
	}

	// exclusive

	@Test
	public void exclusiveTimesOrder() throws Exception {
		OrderResult r = order(cb -> ExclusiveManagerInterface.exclusiveTimesOrder(app, "700000000002",
				"600927020000006702", "0", "0", "seq7", cb));
		assertEquals("000000", r.getResCode());
		String sent = MusicServer.lastRequest("exclusive/open");
		// definedseq carries the caller's sequence string in the header, while serviceId goes in
		// the XML body.
		assertTrue(sent, sent.contains("definedseq=\"seq7\"") && sent.contains("<serviceId>700000000002</serviceId>"));
		r = order(cb -> ExclusiveManagerInterface.exclusiveTimesOrder(app, "700000000009", "600927020000006702", "0",
				"0", "seq7", cb));
		assertEquals("300001", r.getResCode());
		Consumer<CMMusicCallback<OrderResult>> priced = cb -> ExclusiveManagerInterface.exclusiveTimesOrder(app,
				"700000000001", "600927020000006701", "200", "0", "seq8", cb);
		// This service has a price (200 in getServiceEx's answer below), so the order needs
		// payment first.
		assertEquals("401", order(priced).getResCode());
		HostApp.answerPaid(true);
		r = order(priced);
		assertEquals("000000", r.getResCode());
		assertTrue(MusicServer.lastRequest("exclusive/open").contains(",orderId=\"" + r.getOrderId() + "\""));
	}

	@Test
	public void serviceEx() {
		String xml = ExclusiveManagerInterface.getServiceEx(app, "700000000001");
		assertEquals("夜路 独家版权", value(xml, "copyrightName"));
		assertEquals("200", value(xml, "price"));
		xml = ExclusiveManagerInterface.getServiceEx(app, CP);
		assertEquals("星光唱片", value(xml, "cpName"));
		assertEquals("星光音乐包月", value(xml, "serviceName"));
		assertEquals("300001", value(ExclusiveManagerInterface.getServiceEx(app, "700000000009"), "resCode"));
	}

	// user

	@Test
	public void userInfoAndPolicies() throws Exception {
		GetUserInfoRsp user = UserManagerInterface.getUserInfo(app);
		// The default SIM has no user info: code 301001 and a null user.
		assertEquals("301001", user.getResCode());
		assertNull(user.getUserInfo());
		assertEquals("300002", UserManagerInterface.qureyBjhy(app).getResCode());
		assertEquals(List.of("600927020000006200"), values(UserManagerInterface.queryBjhyPolicy(app), "bizCode"));
		assertEquals(List.of("600927020000006001", "600927020000006002"),
				values(UserManagerInterface.queryMemberPolicy(app), "bizCode"));
		// openBJHY goes through billing and gets the same unpaid-then-paid check.
		assertMonthly(cb -> UserManagerInterface.openBJHY(app, "600927020000006200", "300", cb));
		// The second SIM is a member in MusicServer's data, so the queries succeed and the policy
		// calls no longer list products.
		as("460001234567802");
		user = UserManagerInterface.getUserInfo(app);
		assertEquals("000000", user.getResCode());
		assertEquals("3", user.getUserInfo().getMemLevel());
		assertEquals("13800000002", user.getUserInfo().getMobile());
		assertEquals("000000", UserManagerInterface.qureyBjhy(app).getResCode());
		assertEquals("300008", value(UserManagerInterface.queryBjhyPolicy(app), "resCode"));
		assertEquals("300008", value(UserManagerInterface.queryMemberPolicy(app), "resCode"));
	}

	@Test
	public void smsAuthLoginValidate() {
		// Before any SMS login no token is stored, so validation answers 300005.
		assertEquals("300005", UserManagerInterface.smsAuthLoginValidate(app).getResCode());
		// the host's SMS login screen saves the token
		Activity host = Screens.host();
		Screens.Callback<Result> login = new Screens.Callback<>();
		UserManagerInterface.smsAuthLogin(host, login);
		// smsAuthLogin opens the library's login screen from the host Activity, and Screens.open
		// returns it.
		CMMusicActivity screen = Screens.open(host);
		type(screen, "请输入您的手机号码", "13800000004");
		Screens.click(screen, "获取短信验证码");
		Screens.await(() -> MusicServer.lastSms("13800000004") != null);
		type(screen, "请输入短信验证码", MusicServer.lastSms("13800000004"));
		Screens.click(screen, "确认");
		Screens.await(() -> login.called);
		assertEquals("000000", login.result.getResCode());
		SmsLoginInfoRsp info = UserManagerInterface.smsAuthLoginValidate(app);
		assertEquals("000000", info.getResCode());
		assertEquals("13800000004", info.getMobile());
		// The validated token equals the one the login saved.
		assertEquals(PreferenceUtil.getToken(app), info.getToken());
	}

	private static void type(Activity activity, String hint, String text) {
		EditText field = find(activity.getWindow().getDecorView(), hint);
		if (field == null) {
			// The error lists every text on the screen, so a missing field can be diagnosed.
			throw new AssertionError("no field \"" + hint + "\" in:\n" + Screens.texts(activity));
		}
		field.setText(text);
	}

	private static EditText find(View view, String hint) {
		// The null check skips views without a hint before contentEquals compares the CharSequence
		// hint.
		if (view instanceof EditText && ((EditText) view).getHint() != null
				&& hint.contentEquals(((EditText) view).getHint())) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = find(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
