/*
 * Robolectric tests of the library's direct, callback-free calls against MusicServer's preset
 * data: catalogue queries, raw XML ranks, streams, recommendations, app identity values, the init
 * HttpPost and the preference log. setUp rebuilds the host app with a known SIM before every test,
 * so no test depends on another's stored IMSI digest or token. Answers are compared as string
 * lists, built by the map, ids, names and all helpers from result lists or raw XML.
 */
package com.cmsc.cmmusic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cmsc.cmmusic.common.data.AlbumInfo;
import com.cmsc.cmmusic.common.data.ChartInfo;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.SongRecommendResult;
import com.cmsc.cmmusic.common.data.StreamRsp;
import com.cmsc.cmmusic.common.data.TagInfo;
import com.cmsc.cmmusic.init.GetAppInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.HttpPost;
import com.cmsc.cmmusic.init.InitCmmInterface;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.MusicServer;

/** The direct public calls: catalogue, listening, recommendations, app identity, preference log. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueCallTest {

	/**
	 * Fresh from HostApp.setUp for each test and passed as the Context to every call.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = HostApp.setUp(HostApp.IMSI);
	}

	@Test
	public void charts() {
		List<ChartInfo> charts = MusicQueryInterface.getChartInfo(app, 1, 10).getChartInfos();
		assertEquals(List.of("C01:新歌榜", "C02:热歌榜"), map(charts, c -> c.getChartCode() + ":" + c.getChartName()));
	}

	@Test
	public void musicLists() {
		// Page 1 with size 2 of chart C02 returns two songs, while resCounter reports the chart's
		// full total of three, so the counter is not the page length.
		assertEquals("3", MusicQueryInterface.getMusicsByChartId(app, "C02", 1, 2).getResCounter());
		assertEquals(List.of("60084600002", "60084600003"), ids(MusicQueryInterface.getMusicsByChartId(app, "C02", 1, 2).getMusics()));
		assertEquals(List.of("远方", "夜路"), names(MusicQueryInterface.getMusicsByAlbumId(app, "60084600501", 1, 10).getMusics()));
		assertEquals(List.of("月光", "晨风"), names(MusicQueryInterface.getMusicsBySingerId(app, "1001", 1, 10).getMusics()));
		assertEquals(List.of("月光", "夜路"), names(MusicQueryInterface.getMusicsByTagId(app, "3", 1, 10).getMusics()));
		assertEquals(List.of("远方"), names(MusicQueryInterface.getMusicsByKey(app, "远", "1", 1, 10).getMusics()));
	}

	@Test
	public void ranksAsXml() {
		String songs = MusicQueryInterface.getSongRank(app, "C01", 1, 10);
		// Rank calls return the server's XML as a string rather than parsed objects, so they are
		// checked with the regex helper all.
		assertEquals(List.of("60084600000", "60084600001", "60084600002"), all(songs, "musicId"));
		assertEquals(List.of("光年", "路上"), all(MusicQueryInterface.getAlbumRank(app, 1, 10), "name"));
		assertEquals(List.of("林一"), all(MusicQueryInterface.getSingerRank(app, 1, 1), "singerName"));
	}

	@Test
	public void singleObjects() {
		MusicInfo music = MusicQueryInterface.getMusicInfoByMusicId(app, "60084600000").getMusicInfo();
		// The four fields are joined into one string so that a single assertion shows every
		// mismatch at once.
		assertEquals("月光 林一 光年 20301231", music.getSongName() + " " + music.getSingerName() + " "
				+ music.getAlbumName() + " " + music.getCrbtValidity());
		assertEquals("陈二", MusicQueryInterface.getSingerInfo(app, "1002").getSingerInfo().getSingerName());
	}

	@Test
	public void tagsAndAlbums() {
		// A null parent tag id lists the top-level tags; passing a tag id lists that tag's
		// children.
		List<TagInfo> top = MusicQueryInterface.getTags(app, null, 1, 10).getTagInfos();
		assertEquals(List.of("1:流行", "2:摇滚"), map(top, t -> t.getTagId() + ":" + t.getTagName()));
		assertEquals(List.of("抒情"), map(MusicQueryInterface.getTags(app, "1", 1, 10).getTagInfos(), TagInfo::getTagName));
		List<AlbumInfo> bySinger = MusicQueryInterface.getAlbumsBySingerId(app, "1002", 1, 10).getAlbumInfos();
		assertEquals(List.of("60084600501:路上"), map(bySinger, a -> a.getAlbumId() + ":" + a.getName()));
		assertEquals(List.of("光年"), map(MusicQueryInterface.getAlbumsByMusicId(app, "60084600000", 1, 10).getAlbumInfos(), AlbumInfo::getName));
	}

	@Test
	public void stream() {
		StreamRsp rsp = OnlineListenerMusicInterface.getStream(app, "60084600001", "2");
		assertEquals("http://203.0.113.10:95/files/stream/60084600001_2.mp3", rsp.getStreamUrl());
	}

	@Test
	public void recommendations() {
		assertEquals(List.of("晨风", "夜路"), names(((SongRecommendResult) SongRecommendManagerInterface
				.associateSongRecommend(app, "60084600000", null)).getMusics()));
		assertEquals(List.of("远方", "夜路"), names(((SongRecommendResult) SongRecommendManagerInterface
				.associateSingerSongRecommend(app, "陈二", null)).getMusics()));
		// most owned first: 月光 and 远方 are in subscribers' boxes
		assertEquals(List.of("月光", "远方", "晨风", "夜路"), names(SongRecommendManagerInterface.dealSongRecommend(app, null).getMusics()));
		// for the caller (13800000001, who has 月光): its singer's and its tags' songs
		assertTrue(InitCmmInterface.isGetPhoneNumber(app));
		// isGetPhoneNumber must run first because it identifies the caller from the SIM; without
		// it likeSongRecommend answers 300003, as the next test shows.
		assertEquals(List.of("晨风", "夜路"), names(SongRecommendManagerInterface.likeSongRecommend(app, null).getMusics()));
	}

	@Test
	public void unknownIdsAndMissingAnswers() {
		// An unknown id still yields a result object, carrying code 300001.
		assertEquals("300001", MusicQueryInterface.getMusicsByChartId(app, "C99", 1, 10).getResCode());
		assertEquals("300001", MusicQueryInterface.getMusicsByAlbumId(app, "60084609999", 1, 10).getResCode());
		assertEquals("300001", MusicQueryInterface.getSingerInfo(app, "9999").getResCode());
		MusicInfoResult music = MusicQueryInterface.getMusicInfoByMusicId(app, "60084609999");
		assertEquals("300001", music.getResCode());
		// With an unknown id the result exists but holds no MusicInfo.
		assertNull(music.getMusicInfo());
		// A rank call for an unknown chart still returns XML, and the error sits in its resCode
		// element.
		assertEquals(List.of("300001"), all(MusicQueryInterface.getSongRank(app, "C99", 1, 10), "resCode"));
		assertEquals("300001", OnlineListenerMusicInterface.getStream(app, "60084609999", "2").getResCode());
		assertEquals("300001", SongRecommendManagerInterface.associateSongRecommend(app, "60084609999", null).getResCode());
		// a caller not yet identified (no init, no token)
		assertEquals("300003", SongRecommendManagerInterface.likeSongRecommend(app, null).getResCode());

		// refuseNext makes only the next request to that path fail, so it is set again before each
		// call. Each refused call then returns null instead of a result.
		MusicServer.refuseNext("1.0/search/rank/album/list");
		assertNull(MusicQueryInterface.getAlbumRank(app, 1, 10));
		MusicServer.refuseNext("1.0/stream/query");
		assertNull(OnlineListenerMusicInterface.getStream(app, "60084600001", "2"));
		MusicServer.refuseNext("1.0/search/chart/list");
		assertNull(MusicQueryInterface.getChartInfo(app, 1, 10));
	}

	@Test
	public void appIdentity() throws Exception {
		// The expected codes are shorter than the meta-data strings HostApp.setUp stores, so the
		// getters return only part of each string.
		assertEquals("M100001", GetAppInfoInterface.getChannelCode(app));
		assertEquals("001234567890123456", GetAppInfoInterface.getAppid(app));
		// The key's text gives the modulus in hex (Conscrypt) or in decimal (the JDK's provider).
		String sign = GetAppInfoInterface.getSign(app);
		// assertTrue gets the sign as its message, so a failure prints the value that matched
		// neither digest.
		assertTrue(sign, sign.equals(md5(modulus(16))) || sign.equals(md5(modulus(10))));
		assertEquals("com.cmsc.cmmusic", GetAppInfoInterface.getPackageName(app));
		assertEquals("I1.2", GetAppInfoInterface.getSDKVersion());
		assertEquals("CMNET", GetAppInfoInterface.getNetMode(app));
		assertEquals("A1B2", GetAppInfo.getexCode(app));
		assertEquals("460001234567801", GetAppInfo.getIMSI(app));
		assertEquals("860000000000001", GetAppInfo.getIMEI(app));
		// The Wi-Fi connection info is set here, just before getMacAddress reads it, so the
		// address comes from this test alone.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("02:11:22:33:44:55", GetAppInfo.getMacAddress(app));

		// before the SIM is initialised and before any login: no stored IMSI digest, no token
		assertEquals("", GetAppInfoInterface.getIMSI(app));
		// Before isGetPhoneNumber runs there is no stored digest. Afterwards getIMSI returns the
		// same MD5 of the SIM's IMSI that md5 computes here.
		assertEquals(false, GetAppInfoInterface.isImsiExist(app));
		assertTrue(InitCmmInterface.isGetPhoneNumber(app));
		assertEquals(md5(HostApp.IMSI), GetAppInfoInterface.getIMSI(app));
		assertTrue(GetAppInfoInterface.isImsiExist(app));
		assertEquals(false, GetAppInfoInterface.isTokenExist(app));
		// Saving a token directly is enough for isTokenExist; no login is needed.
		PreferenceUtil.saveToken(app, "t0k3n");
		assertEquals("t0k3n", GetAppInfoInterface.getToken(app));
		assertTrue(GetAppInfoInterface.isTokenExist(app));
	}

	@Test
	public void initHttpPost() throws Exception {
		String url = "http://203.0.113.10:95/sdkServer/1.0/search/singer/infobyid";
		String answer = HttpPost.httpConnection(app, url,
				"<?xml version='1.0' encoding='UTF-8'?><request><singerID>1001</singerID></request>", new ArrayList<String>());
		assertEquals(List.of("林一"), all(answer, "singerName"));
		String request = MusicServer.lastRequest("1.0/search/singer/infobyid");
		// IMSI is empty because no init ran in this test; chCode, appID and excode come from the
		// host meta-data.
		assertTrue(request, request.startsWith("Authorization: OEPAUTH realm=\"OEP\",IMSI=\"\",chCode=\"M100001\",appID=\"001234567890123456\""));
		assertTrue(request, request.contains(",version=\"I1.2\",excode=\"A1B2\""));

		MusicServer.refuseNext("1.0/search/singer/infobyid");
		// A refused request makes httpConnection return null rather than throw.
		assertNull(HttpPost.httpConnection(app, url, "", new ArrayList<String>()));
	}

	@Test
	public void preferenceLog() {
		// Every log entry is preceded by 36 spaces, so two entries read as gap, first, gap,
		// second.
		String gap = " ".repeat(36);
		Logger.log2Preferences(app, "first");
		Logger.log2Preferences(app, "second");
		assertEquals(gap + "first" + gap + "second", Logger.getPreferencesLog(app));
		// After cleaning, the log reads back as an empty string, not null.
		Logger.cleanPreferencesLog(app);
		assertEquals("", Logger.getPreferencesLog(app));
	}

	/**
	 * Keeps the input order, so assertions compare sequence as well as content.
	 */
	private static <T> List<String> map(List<T> items, Function<T, String> f) {
		List<String> out = new ArrayList<>();
		for (T item : items) {
			out.add(f.apply(item));
		}
		return out;
	}

	private static List<String> ids(List<MusicInfo> musics) {
		return map(musics, MusicInfo::getMusicId);
	}

	private static List<String> names(List<MusicInfo> musics) {
		return map(musics, MusicInfo::getSongName);
	}

	/** The texts of the elements of that name in a raw answer, in order. */
	private static List<String> all(String xml, String tag) {
		List<String> out = new ArrayList<>();
		// The tag is put into the regex unescaped, and [^<]* only matches elements with plain
		// text. For example, all("<a><b>1</b></a>", "a") gives an empty list.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		while (m.find()) {
			out.add(m.group(1));
		}
		return out;
	}

	private static String md5(String s) throws Exception {
		// %032x pads the digest with leading zeros to 32 hex characters, which BigInteger drops. A
		// digest starting with byte 0x0f would otherwise print only 31 digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	/** The signing key's modulus in the given radix. */
	private static String modulus(int radix) throws Exception {
		// Reads the same certificate file that HostApp installs as the package signature, so the
		// expected sign is derived from the key the library sees.
		try (InputStream der = CatalogueCallTest.class.getResourceAsStream("/host-cert.der")) {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(der);
			return ((RSAPublicKey) cert.getPublicKey()).getModulus().toString(radix);
		}
	}
}
