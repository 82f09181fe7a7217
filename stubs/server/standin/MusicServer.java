/*
 * Stand-in for the music platform's HTTP server, for tests and the start (not part of the library).
 * It listens on 127.0.0.1:18095; the JVM proxy setting (http.proxyHost/http.proxyPort) brings the
 * library's requests for http://203.0.113.x:95/sdkServer/... and :90/wapServer/... here, and they are
 * routed by path whatever the host. It never connects anywhere.
 *
 * The data (songs, products, services, subscribers) comes from music-data.xml; what requests change
 * (orders, boxes, subscriptions, tokens, registrations, ...) is kept in memory until reset().
 * The caller is told by the Authorization header: IMSI="<md5 hex of a subscriber's IMSI>" or
 * Token="<token from 1.0/crbt/smsLoginAuth>"; IMSI="" is an unknown caller.
 *
 * Answers: HTTP 200, text/xml, <response><resCode>..</resCode><resMsg>..</resMsg>fields</response>,
 * field elements named as the library's data classes' fields (checksmsinitreturn answers
 * <response><code>0|1</code><desc>..</desc></response>). Unknown path: 404. refuseNext: 503.
 *
 * Result codes:
 *   000000 ok
 *   100100 ringback function not opened (crbt/open/check, ringback orders)
 *   300001 unknown content: music, album, MV, service, crbtId, gear, background music, subscriber/account
 *   300002 not subscribed / not ordered / monthly quota used up (crbt/querymonth, diycrbt/queryMonth,
 *          user/bjhy/query, cp/query, cancels of what is not subscribed, monthly downloads, ...)
 *   300003 unknown caller (no IMSI match and no valid token) where the caller must be known
 *   300004 wrong verify code
 *   300005 missing or bad field
 *   300006 wrong password
 *   300007 balance too low
 *   300008 already done (already registered, subscribed, opened, in the box)
 *   300009 not paid (a priced order without the orderId that an accepted payment adds to the header, on
 *          the endpoints that do not bill the subscriber themselves: Orders.SELF_BILLED)
 *   300014 cancel accepted, the monthly unsubscribe payment step follows
 *   301001 no user info: not a member (user/query), member price ordered by a non-member
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MusicServer {

	static final String OK = "000000", NO_RINGBACK = "100100", UNKNOWN = "300001", NOT_OPEN = "300002",
			NO_CALLER = "300003", BAD_CODE = "300004", MISSING = "300005", BAD_PASSWORD = "300006",
			NO_BALANCE = "300007", ALREADY = "300008", NOT_PAID = "300009", CANCEL_PAY = "300014",
			NO_MEMBER = "301001";

	private static HttpServer server;
	static Data data;
	private static final List<String[]> log = new ArrayList<>();
	private static final List<String> refused = new ArrayList<>();

	private MusicServer() {
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		data = Data.load(dataFile());
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("http.proxyPort", 18095)), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", MusicServer::handle);
		server.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "music-server-standin");
			t.setDaemon(true);
			return t;
		}));
		// The server's dispatcher thread takes the daemon state of the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static synchronized void reset() {
		data = Data.load(dataFile());
		log.clear();
		refused.clear();
	}

	/** The verify code last sent by SMS to the number, or null. */
	public static synchronized String lastSms(String msisdn) {
		return data == null ? null : data.codes.get(msisdn);
	}

	/** "Authorization: ..." line, then the body, of the last request to a path ending with path; or null. */
	public static synchronized String lastRequest(String path) {
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i)[0].endsWith(path)) {
				return log.get(i)[1];
			}
		}
		return null;
	}

	/** The next request to a path ending with path gets HTTP 503. */
	public static synchronized void refuseNext(String path) {
		refused.add(path);
	}

	private static Path dataFile() {
		return Path.of(System.getProperty("user.dir")).resolve("stubs/server/standin/music-data.xml");
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		int status = 200;
		String answer = null;
		try {
			synchronized (MusicServer.class) {
				log.add(new String[] { path, "Authorization: " + (auth == null ? "" : auth) + "\n"
						+ new String(body, StandardCharsets.UTF_8) });
				String refuse = refused.stream().filter(path::endsWith).findFirst().orElse(null);
				if (refuse != null) {
					refused.remove(refuse);
					status = 503;
				} else {
					answer = route(new Req(path, ex.getRequestURI().getRawQuery(), auth, body));
					status = answer == null ? 404 : 200;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
		}
		byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static String route(Req r) {
		try {
			switch (r.path.replaceFirst("^/(sdkServer|wapServer)/", "")) {
			case "checksmsinitreturn": return Account.initCheck(r);
			case "1.0/crbt/getValidateCode": return Account.sendCode(r);
			case "1.0/crbt/smsLoginAuth": return Account.smsLogin(r);
			case "1.0/crbt/smsAuthLoginValidate": return Account.tokenInfo(r);
			case "1.0/user/query": return Account.userInfo(r);
			case "1.0/user/member/query": return Account.memberOpen(r);
			case "1.0/user/bjhy/query": return Account.bjhy(r);
			case "1.0/pay/member/check": return Account.memberCheck(r);
			case "1.0/pay/member/register": return Account.register(r);
			case "1.0/pay/member/login": return Account.login(r);
			case "1.0/pay/account/transfer": return Account.transfer(r);

			case "1.0/search/chart/list": return Catalog.charts(r);
			case "1.0/search/rank/song/list": return Catalog.chartSongs(r, "rankId");
			case "1.0/search/music/listbychart": return Catalog.chartSongs(r, "chartCode");
			case "1.0/search/rank/album/list": return Catalog.albumRank(r);
			case "1.0/search/rank/singer/list": return Catalog.singerRank(r);
			case "1.0/search/music/listbyalbum": return Catalog.songsBy(r, "albumId", "album", "albumId");
			case "1.0/search/music/listbysinger": return Catalog.songsBy(r, "singerId", "singer", "singerId");
			case "1.0/search/music/listbytag": return Catalog.songsByTag(r);
			case "1.0/search/music/listbykey": return Catalog.songsByKey(r);
			case "1.0/search/music/querybymusic": return Catalog.musicInfo(r);
			case "1.0/search/singer/infobyid": return Catalog.singerInfo(r);
			case "1.0/search/tag/list": return Catalog.tags(r);
			case "1.0/search/album/listbysinger": return Catalog.albumsBySinger(r);
			case "1.0/search/album/listbymusic": return Catalog.albumsByMusic(r);
			case "1.0/recommond/music": return Catalog.recommendLike(r);
			case "1.0/recommond/msisdn": return Catalog.recommendForMe(r);
			case "1.0/recommond/coop": return Catalog.recommendTop(r);
			case "1.0/stream/query": return Catalog.stream(r);
			case "1.0/ring/query": return Catalog.ringListen(r);
			case "1.0/crbt/prelisten": return Catalog.crbtListen(r);
			case "1.0/diycrbt/bgMusic": return Catalog.bgMusic(r);
			case "1.0/song/policy": return Catalog.policy(r, "song");
			case "1.0/ring/policy": return Catalog.policy(r, "ring");
			case "1.0/crbt/policy": return Catalog.policy(r, "crbt");
			case "1.0/mv/policy": return Catalog.policy(r, "mv");
			case "1.0/album/orderCount": return Catalog.albumPolicy(r);
			case "1.0/song/month/query": return Catalog.songMonths(r);
			case "1.0/mon/bizInfo": return Catalog.servicePolicy(r);
			case "1.0/crbt/open/check": return Catalog.crbtOpenCheck(r);
			case "1.0/crbt/cancelConflictMon": return Catalog.conflictMonth(r);
			case "1.0/crbt/querymonth": return Catalog.crbtMonth(r);
			case "1.0/diycrbt/queryMonth": return Catalog.diyMonth(r);
			case "1.0/mv/query": return Catalog.mvMonths(r);
			case "1.0/cp/serviceEx": return Catalog.serviceEx(r);
			case "1.0/cp/query": return Catalog.cpQuery(r);

			case "1.0/song/downlink": return Orders.download(r, "song", '2');
			case "1.0/ring/downlink": return Orders.download(r, "ring", '1');
			case "1.0/mv/downlink": return Orders.download(r, "mv", (char) 0);
			case "1.0/song/present": return Orders.present(r, "song", '2');
			case "1.0/ring/present": return Orders.present(r, "ring", '1');
			case "1.0/cp/timesdownlink": return Orders.cpTimes(r, '2');
			case "1.0/cp/timerdownlink": return Orders.cpTimes(r, '1');
			case "1.0/cp/sdownlink": return Orders.cpMonthly(r, '2');
			case "1.0/cp/rdownlink": return Orders.cpMonthly(r, '1');
			case "1.0/exclusive/open": return Orders.exclusive(r);
			case "1.0/album/order": return Orders.album(r, null);
			case "1.0/album/present": return Orders.album(r, "receiveMdn");
			case "1.0/crbt/order": return Orders.crbt(r, null);
			case "1.0/crbt/present": return Orders.crbt(r, "receivemdn");
			case "1.0/crbt/simpOrder": return Orders.crbtOpening(r, false);
			case "1.0/crbt/simpMemberOrder": return Orders.crbtOpening(r, true);
			case "1.0/mv/open": return Orders.mvOpen(r);
			case "1.0/mv/cancel": return Orders.mvCancel(r);
			case "1.0/crbt/orderbackmonth": return Orders.cancel(r, "8");
			case "1.0/cp/cancel": return Orders.cancel(r, null);
			case "1.0/diycrbt/cancelMonth": return Orders.cancelDiy(r);
			case "1.0/crbt/box/query":
			case "1.0/crbt/crbtbox/query": return Orders.box(r);
			case "1.0/crbt/box/delete": return Orders.boxDelete(r);
			case "1.0/crbt/box/default": return Orders.boxDefault(r);
			case "1.0/crbt/msisdn/query": return Orders.defaultOf(r);
			case "1.0/crbt/askfor": return Orders.askFor(r);
			case "1.0/crbt/create/personal/tone/box": return Orders.gearSave(r, false);
			case "1.0/crbt/modify/personal/tone/box": return Orders.gearSave(r, true);
			case "1.0/crbt/del/personal/tone/box": return Orders.gearDelete(r);
			case "1.0/crbt/query/personal/tone/box": return Orders.gears(r);
			case "1.0/crbt/query/personal/tone/box/music": return Orders.gearMusics(r);
			case "1.0/diycrbt/createRing": return Orders.createRing(r);
			case "1.0/diycrbt/upload": return Orders.uploadRing(r);
			case "1.0/diycrbt/orderDiycrbt": return Orders.orderDiy(r);
			default: return null;
			}
		} catch (Fail f) {
			return new Out(f.code, f.getMessage()).toString();
		}
	}

	/** An error answer: the code and its message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A request: its path, query, Authorization, body, the body's XML elements and the caller. */
	static final class Req {
		final String path, query, auth;
		final byte[] body;
		private final Map<String, List<String>> elements = new HashMap<>();
		final Data.Sub caller;

		Req(String path, String query, String auth, byte[] body) {
			this.path = path;
			this.query = query;
			this.auth = auth == null ? "" : auth;
			this.body = body;
			try {
				DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				parser.setErrorHandler(new DefaultHandler());
				NodeList all = parser.parse(new ByteArrayInputStream(body)).getElementsByTagName("*");
				for (int i = 0; i < all.getLength(); i++) {
					Element e = (Element) all.item(i);
					if (e.getElementsByTagName("*").getLength() == 0) {
						elements.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(e.getTextContent().trim());
					}
				}
			} catch (Exception notXml) {
				// an empty or non-XML body carries no fields
			}
			String token = header("Token"), imsi = header("IMSI");
			caller = token != null ? data.subs.get(data.tokens.get(token))
					: imsi != null && !imsi.isEmpty() ? data.byImsiMd5(imsi) : null;
		}

		/** The value of key="..." in the Authorization header, or null. */
		String header(String key) {
			Matcher m = Pattern.compile("(?:^|[\\s,])" + key + "=\"([^\"]*)\"").matcher(auth);
			return m.find() ? m.group(1) : null;
		}

		/** The field's text; null when missing, empty or the text null (as the library writes a null). */
		String get(String name) {
			List<String> v = elements.get(name);
			return v == null || v.get(0).isEmpty() || v.get(0).equals("null") ? null : v.get(0);
		}

		List<String> all(String name) {
			return elements.getOrDefault(name, List.of());
		}

		String need(String name) {
			String v = get(name);
			if (v == null) {
				throw new Fail(MISSING, "missing field " + name);
			}
			return v;
		}

		Data.Sub me() {
			if (caller == null) {
				throw new Fail(NO_CALLER, "unknown caller");
			}
			return caller;
		}
	}

	/** An answer document. */
	static final class Out {
		static final String[] MUSIC = { "musicId", "songName", "singerName", "albumName", "crbtValidity", "crbtId" };
		static final String[] BIZ = { "bizCode", "bizType", "resource", "salePrice", "originalPrice", "hold2",
				"description", "payType" };
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");

		Out(String code, String msg) {
			el("resCode", code).el("resMsg", msg);
		}

		static Out ok() {
			return new Out(OK, "成功");
		}

		Out el(String name, Object value) {
			if (value != null) {
				sb.append('<').append(name).append('>').append(String.valueOf(value).replace("&", "&amp;")
						.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;"))
						.append("</").append(name).append('>');
			}
			return this;
		}

		Out rec(String tag, Map<String, String> m, String... fields) {
			sb.append('<').append(tag).append('>');
			fields(m, fields);
			sb.append("</").append(tag).append('>');
			return this;
		}

		/** The fields of the record as elements at this level. */
		Out fields(Map<String, String> m, String... fields) {
			for (String f : fields) {
				el(f, m.get(f));
			}
			return this;
		}

		Out music(Map<String, String> m) {
			return rec("MusicInfo", m, MUSIC);
		}

		Out biz(Map<String, String> m) {
			return rec("BizInfo", m, BIZ);
		}

		@Override
		public String toString() {
			return sb + "</response>";
		}
	}
}
