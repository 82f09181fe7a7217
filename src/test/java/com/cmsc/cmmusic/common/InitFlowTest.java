/*
 * Robolectric tests of how the library identifies the user before ordering: no network, a SIM
 * initialised through the server, a changed or unknown SIM, SMS verify-code login and the IMSI
 * checks. Each test starts from HostApp.setUp with the default SIM and no marker file. It then
 * drives the order screen through Screens, types into fields found by their hint, and reads
 * MusicServer's recorded requests and SMS. The Authorization test shows the precedence: an empty
 * IMSI, then the IMSI digest after init, then a token once one is stored.
 */
package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.InitCmmInterface;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MusicServer;

/**
 * The init flow: how the library tells who the user is before it asks for a policy (no network, a stored
 * token, an initialised SIM, an unknown SIM), the SIM marker file, and the Authorization each request carries.
 */
@RunWith(RobolectricTestRunner.class)
public class InitFlowTest {

	/**
	 * Text the order screen shows once a network policy has loaded; the inner spaces are part of
	 * the label and must match exactly.
	 */
	private static final String NET_SONG = "歌   曲:   晨风";

	private Application app;
	/**
	 * Exists only after a successful init within the test, since HostApp.setUp deletes it.
	 */
	private File marker;

	@Before
	public void setUp() throws Exception {
		app = HostApp.setUp(HostApp.IMSI);
		marker = new File("/data/data/" + app.getPackageName() + "/scmsc.si");
	}

	@Test
	public void noNetworkGivesSmsOrder() {
		// A null active network makes the device appear offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// the order view shows its SMS panel: no products, no verify-code login
		String shown = Screens.awaitText(fullSongScreen(), "确认");
		assertFalse(shown, shown.contains("标清版") || shown.contains("获取短信验证码"));
		// Neither the init check nor the policy request is sent, so the SMS panel is chosen
		// without any server round trip.
		assertNull(MusicServer.lastRequest("checksmsinitreturn"));
		assertNull(MusicServer.lastRequest("1.0/song/policy"));
	}

	@Test
	public void initialisedSimGetsNetworkPolicy() throws Exception {
		// no marker yet: the server knows the SIM, the marker is written
		assertTrue(Screens.awaitText(fullSongScreen(), NET_SONG).contains("13800000001"));
		assertTrue(marker.exists());
		assertEquals(md5(HostApp.IMSI), GetAppInfoInterface.getIMSI(app));
		// The init check sends the same digest that getIMSI now returns, in its IMSI field.
		assertTrue(MusicServer.lastRequest("checksmsinitreturn").contains("IMSI=\"" + md5(HostApp.IMSI) + "\""));
		assertTrue(FullSongManagerInterface.getFullSongPolicy(app, "60084600001").contains("<mobile>13800000001</mobile>"));
		// the marker of the same SIM: initialised without asking the server (which would now fail)
		MusicServer.refuseNext("checksmsinitreturn");
		// The screen still reaches the policy with the init check refused, so the marker alone
		// decided the SIM was initialised.
		Screens.awaitText(fullSongScreen(), NET_SONG);
	}

	@Test
	public void changedSimIsNotInitialised() throws Exception {
		assertTrue(InitCmmInterface.isGetPhoneNumber(app));
		// another subscriber's SIM, which the server knows: the marker says the SIM changed
		setSim("460001234567802");
		assertFalse(InitCmmInterface.isGetPhoneNumber(app));
		// getIMSI still gives the first SIM's digest, so a SIM change does not overwrite the
		// stored value.
		assertEquals(md5(HostApp.IMSI), GetAppInfoInterface.getIMSI(app));
	}

	@Test
	public void unknownSimGetsVerifyCodeThenTokenGivesNetworkPolicy() throws Exception {
		setSim("460009999999999");
		CMMusicActivity screen = fullSongScreen();
		// An unknown SIM gets the verify-code panel instead of a policy, and no marker is written.
		Screens.awaitText(screen, "获取短信验证码");
		assertFalse(marker.exists());
		type(screen, "请输入您的手机号码", "13800000004");
		Screens.click(screen, "获取短信验证码");
		// MusicServer records the code it sends to each number; the test polls until it exists,
		// then types it back.
		Screens.await(() -> MusicServer.lastSms("13800000004") != null);
		type(screen, "请输入短信验证码", MusicServer.lastSms("13800000004"));
		Screens.click(screen, "确认");
		// the token is stored and the flow starts again: the policy of the token's subscriber
		assertTrue(Screens.awaitText(screen, NET_SONG).contains("13800000004"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The token saved by the login comes first in the Authorization header, in place of the
		// IMSI field.
		String token = PreferenceUtil.getToken(app);
		assertTrue(MusicServer.lastRequest("1.0/song/policy").startsWith("Authorization: OEPAUTH realm=\"OEP\",Token=\"" + token + "\""));
	}

	@Test
	public void imsiRules() throws Exception {
		// Rejected forms: fifteen equal digits, 14 digits, 16 digits, and 15 characters ending in
		// a letter. For each, no init request reaches the server.
		for (String bad : new String[] { "111111111111111", "46000123456780", "4600012345678011", "46000123456780a" }) {
			setSim(bad);
			assertFalse(bad, InitCmmInterface.isGetPhoneNumber(app));
			assertNull(bad, MusicServer.lastRequest("checksmsinitreturn"));
		}
		// No SIM at all: not initialised, no request sent, and an empty stored IMSI.
		setSim(null);
		assertFalse(InitCmmInterface.isGetPhoneNumber(app));
		assertNull(MusicServer.lastRequest("checksmsinitreturn"));
		assertEquals("", GetAppInfoInterface.getIMSI(app));
		// 15 digits, not all the same: the server is asked about its digest (and does not know it)
		setSim("460009999999999");
		assertFalse(InitCmmInterface.isGetPhoneNumber(app));
		assertTrue(MusicServer.lastRequest("checksmsinitreturn").contains("IMSI=\"" + md5("460009999999999") + "\""));
	}

	@Test
	public void authorizationSchemes() throws Exception {
		// Everything after the identity field is the same in all three requests. The version sent
		// is C5.4 here, unlike the I1.2 that getSDKVersion returns.
		String rest = ",appID=\"001234567890123456\",pubKey=\"" + GetAppInfoInterface.getSign(app)
				+ "\",netMode=\"CMNET\",packageName=\"com.cmsc.cmmusic\",version=\"C5.4\",excode=\"A1B2\"\n";
		// Before init the IMSI field is present but empty.
		assertEquals("Authorization: OEPAUTH realm=\"OEP\",IMSI=\"\"" + rest, chartRequestAuth());
		assertTrue(InitCmmInterface.isGetPhoneNumber(app));
		assertEquals("Authorization: OEPAUTH realm=\"OEP\",IMSI=\"" + md5(HostApp.IMSI) + "\"" + rest, chartRequestAuth());
		PreferenceUtil.saveToken(app, "t0k3n");
		// With a token stored, Token replaces the IMSI field entirely, even though an IMSI digest
		// is also stored.
		assertEquals("Authorization: OEPAUTH realm=\"OEP\",Token=\"t0k3n\"" + rest, chartRequestAuth());
	}

	private String chartRequestAuth() {
		assertNotNull(MusicQueryInterface.getChartInfo(app, 1, 1));
		String request = MusicServer.lastRequest("1.0/search/chart/list");
		// Keeps only the first line with its newline, which is the Authorization header; for
		// example, "A\nbody" gives "A\n".
		return request.substring(0, request.indexOf('\n') + 1);
	}

	private CMMusicActivity fullSongScreen() {
		Activity host = Screens.host();
		// Starting a full-song download from an Activity opens the library's order screen, which
		// Screens.open returns.
		FullSongManagerInterface.getFullSongDownloadUrl(host, "60084600001", new Screens.Callback<OrderResult>());
		return Screens.open(host);
	}

	private void setSim(String imsi) {
		// Only the subscriber id changes; the marker file and the stored digest stay in place,
		// which the changed-SIM test relies on.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	private static void type(Activity screen, String hint, String text) {
		EditText field = find(screen.getWindow().getDecorView(), hint);
		field.setText(text);
	}

	private static EditText find(View view, String hint) {
		// Depth-first search of the view tree; the first EditText whose hint equals the text wins.
		if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
			return (EditText) view;
		}
		// The loop re-checks instanceof on every round, so a leaf view skips it and the method
		// returns null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = find(((ViewGroup) view).getChildAt(i), hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String md5(String s) throws Exception {
		// The same zero-padded MD5 as in CatalogueCallTest, giving the digest the library stores
		// for an IMSI.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
