/*
 * Stand-in for the music platform's server, for tests and the start (not part of the library): the
 * answers that change the state (orders, presents, monthly cancels, the ringback box, gears and DIY rings).
 * A priced order needs the orderId that MiguSdkUtil adds to the header after an accepted payment, except
 * on the endpoints that the library orders without a payment step (MiguSdkUtil.order): crbt/simpOrder,
 * crbt/simpMemberOrder, mv/downlink and mv/open bill the subscriber themselves.
 */
package standin;

import static standin.Catalog.d;
import static standin.Catalog.known;
import static standin.Catalog.service;
import static standin.Catalog.song;
import static standin.Catalog.url;
import static standin.MusicServer.ALREADY;
import static standin.MusicServer.CANCEL_PAY;
import static standin.MusicServer.MISSING;
import static standin.MusicServer.NOT_OPEN;
import static standin.MusicServer.NOT_PAID;
import static standin.MusicServer.NO_MEMBER;
import static standin.MusicServer.NO_RINGBACK;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.MusicServer.Fail;
import standin.MusicServer.Out;
import standin.MusicServer.Req;

final class Orders {

	private Orders() {
	}

	static Out done(Req r) {
		return Out.ok().el("orderId", r.header("orderId"));
	}

	/** The endpoints that reach paid() and bill the subscriber themselves; mv/open does too, and checks no price. */
	static final List<String> SELF_BILLED = List.of("/crbt/simpOrder", "/crbt/simpMemberOrder", "/mv/downlink");

	/**
	 * A price above 0 needs a payment (orderId in the header) unless the buyer already owns the content or
	 * the endpoint bills the subscriber itself.
	 */
	static void paid(Req r, Data.Sub me, String price, String owned) {
		if (Long.parseLong(price) > 0 && r.header("orderId") == null && !me.owned.contains(owned)
				&& SELF_BILLED.stream().noneMatch(r.path::endsWith)) {
			throw new Fail(NOT_PAID, "order not paid");
		}
	}

	/**
	 * Checks an order of a product of the content by me: a monthly download (bizType 20, bizCode = a
	 * subscribed monthly service with downloads left, which it uses up), or one of the content's products.
	 */
	static void check(Req r, Data.Sub me, String kind, Map<String, String> content, String id, String owned) {
		String bizCode = r.need("bizCode"), bizType = r.get(kind.equals("crbt") ? "bizType" : "biztype");
		Map<String, String> month = d().find("service", "serviceId", bizCode);
		if (month != null && kind.equals(month.get("covers"))) {
			int used = me.used.getOrDefault(bizCode, 0);
			if (!me.months.contains(bizCode) || used >= Integer.parseInt(month.get("times"))) {
				throw new Fail(NOT_OPEN, "no monthly downloads of " + month.get("name"));
			}
			me.used.put(bizCode, used + 1);
			return;
		}
		Map<String, String> biz = known(d().bizs(id, kind).stream().filter(b -> b.get("bizCode").equals(bizCode))
				.findFirst().orElse(null), "bizCode " + bizCode);
		if (bizType != null && !bizType.equals(biz.get("bizType"))) {
			throw new Fail(MISSING, "bad field bizType");
		}
		if (biz.get("bizType").equals("11") && me.memLevel.equals("0")) {
			throw new Fail(NO_MEMBER, "会员价仅限会员");
		}
		if (biz.get("bizType").equals("28") && !me.owned.contains(content.get("albumId"))) {
			throw new Fail(NOT_OPEN, "请先购买专辑");
		}
		paid(r, me, biz.get("salePrice"), owned);
	}

	/** song/ring downlink (12-character id) and mv/downlink. */
	static String download(Req r, String kind, char type) {
		Data.Sub me = r.me();
		boolean mv = kind.equals("mv");
		Map<String, String> c = mv ? known(d().find("mv", "mvId", r.need("mvId")), "MV") : song(r, "musicId", type);
		String id = mv ? c.get("mvId") : c.get("musicId");
		String full = mv ? id : id + type;
		check(r, me, kind, c, id, full);
		me.owned.add(full);
		String rate = r.get("codeRate");
		return done(r).el("downUrl", url(kind, full + "_" + (rate == null ? "0" : rate))).toString();
	}

	static String present(Req r, String kind, char type) {
		Data.Sub me = r.me();
		Data.Sub to = known(d().subs.get(r.need("receivemdn")), "subscriber " + r.get("receivemdn"));
		Map<String, String> song = song(r, "musicId", type);
		check(r, me, kind, song, song.get("musicId"), null);
		to.owned.add(song.get("musicId") + type);
		return done(r).toString();
	}

	/** cp/timesdownlink, cp/timerdownlink: 2 yuan a time, the price the library sends. */
	static String cpTimes(Req r, char type) {
		Data.Sub me = r.me();
		String id = song(r, "musicId", type).get("musicId") + type, rate = r.need("codeRate");
		paid(r, me, "200", id);
		me.owned.add(id);
		return done(r).el("downUrl", url("cp", id + "_" + rate)).toString();
	}

	/** cp/sdownlink, cp/rdownlink: a song of a subscribed CP month (or associate member) service. */
	static String cpMonthly(Req r, char type) {
		Data.Sub me = r.me();
		Map<String, String> s = service(r.need("serviceId"), "5", "9");
		String id = song(r, "musicId", (char) 0).get("musicId");
		known(Data.words(s.get("covers")).contains(id) ? s : null, "music " + id + " in " + s.get("serviceId"));
		if (!me.months.contains(s.get("serviceId"))) {
			throw new Fail(NOT_OPEN, "未开通" + s.get("name"));
		}
		return done(r).el("downUrl", url("cp", id + type + "_" + r.need("codeRate"))).toString();
	}

	/** exclusive/open: serviceId carries the copyright id. */
	static String exclusive(Req r) {
		Data.Sub me = r.me();
		Map<String, String> s = known(d().find("service", "copyright_id", r.need("serviceId")), "copyright id");
		paid(r, me, s.get("price"), s.get("copyright_id"));
		me.owned.add(s.get("copyright_id"));
		return done(r).toString();
	}

	/** album/order, album/present (receiver in receiveMdn): the album's phone-pay (payType 00) product. */
	static String album(Req r, String receiverField) {
		Data.Sub me = r.me();
		Map<String, String> album = known(d().find("album", "albumId", r.need("serviceId")), "album");
		Data.Sub to = receiverField == null ? me
				: known(d().subs.get(r.need(receiverField)), "subscriber " + r.get(receiverField));
		List<Map<String, String>> bizs = d().bizs(album.get("albumId"), "album");
		Map<String, String> biz = bizs.stream().filter(b -> "00".equals(b.get("payType"))).findFirst()
				.orElse(known(bizs.isEmpty() ? null : bizs.get(0), "album product"));
		paid(r, me, biz.get("salePrice"), to == me ? album.get("albumId") : null);
		to.owned.add(album.get("albumId"));
		album.put("sold", String.valueOf(Long.parseLong(album.get("sold")) + 1));
		return done(r).toString();
	}

	/** crbt/order, and crbt/present to the receiver in receivemdn: the tone goes into the box. */
	static String crbt(Req r, String receiverField) {
		Data.Sub me = r.me();
		Data.Sub to = receiverField == null ? me
				: known(d().subs.get(r.need(receiverField)), "subscriber " + r.get(receiverField));
		Map<String, String> song = song(r, "musicId", '0');
		String crbtId = song.get("crbtId");
		if (!to.ringback) {
			throw new Fail(NO_RINGBACK, "彩铃功能未开通");
		}
		if (to.box.contains(crbtId)) {
			throw new Fail(ALREADY, "already in the ringback box");
		}
		check(r, me, "crbt", song, song.get("musicId"), to == me ? crbtId : null);
		addToBox(to, crbtId);
		return done(r).toString();
	}

	static void addToBox(Data.Sub to, String crbtId) {
		to.box.add(crbtId);
		if (to.defaultCrbt == null) {
			to.defaultCrbt = crbtId;
		}
	}

	/** crbt/simpOrder (opens ringback) and crbt/simpMemberOrder (opens the top membership) with an order. */
	static String crbtOpening(Req r, boolean member) {
		Data.Sub me = r.me();
		String level = me.memLevel;
		boolean ringback = me.ringback;
		if (member) {
			me.memLevel = "3";
		} else {
			me.ringback = true;
		}
		try {
			return crbt(r, null);
		} catch (Fail f) {
			me.memLevel = level;
			me.ringback = ringback;
			throw f;
		}
	}

	static String mvOpen(Req r) {
		Data.Sub me = r.me();
		String id = service(r.need("serviceId"), "mvMonth").get("serviceId");
		if (!me.months.add(id)) {
			throw new Fail(ALREADY, "already opened");
		}
		return done(r).toString();
	}

	static String mvCancel(Req r) {
		Data.Sub me = r.me();
		Map<String, String> s = service(r.need("serviceId"), "mvMonth");
		if (!me.months.remove(s.get("serviceId"))) {
			throw new Fail(NOT_OPEN, "未开通" + s.get("name"));
		}
		return Out.ok().toString();
	}

	/**
	 * crbt/orderbackmonth (type 8; no serviceId = the caller's ringback month) and cp/cancel (prodType 0 CP
	 * month, 1 associate member): cancelled, answered 300014 so that the unsubscribe payment follows.
	 */
	static String cancel(Req r, String type) {
		Data.Sub me = r.me();
		String t = type != null ? type : "1".equals(r.get("prodType")) ? "9" : "5";
		String id = type == null ? r.need("serviceId") : r.get("serviceId");
		if (id == null && Catalog.firstMonth(me, t) == null) {
			throw new Fail(NOT_OPEN, "no ringback month");
		}
		Map<String, String> s = id == null ? Catalog.firstMonth(me, t) : service(id, t);
		if (!me.months.remove(s.get("serviceId"))) {
			throw new Fail(NOT_OPEN, "未开通" + s.get("name"));
		}
		return new Out(CANCEL_PAY, "已退订" + s.get("name")).toString();
	}

	static String cancelDiy(Req r) {
		Data.Sub me = r.me();
		if (me.diyMonth.equals("0")) {
			throw new Fail(NOT_OPEN, "未开通个性化彩铃包月");
		}
		me.diyMonth = "0";
		return new Out(CANCEL_PAY, "已退订个性化彩铃包月").toString();
	}

	/** A tone of a box: the song's, or a DIY ring. */
	static Map<String, String> tone(String crbtId) {
		Map<String, String> song = d().song(crbtId, '0');
		return song != null ? song : d().ownRings.get(crbtId);
	}

	static String tones(List<String> crbtIds) {
		Out o = Out.ok().el("resCounter", crbtIds.size());
		crbtIds.forEach(id -> o.music(tone(id)));
		return o.toString();
	}

	static String box(Req r) {
		return tones(new ArrayList<>(r.me().box));
	}

	static String boxDelete(Req r) {
		Data.Sub me = r.me();
		String id = r.need("crbtId");
		known(me.box.remove(id) ? id : null, "crbtId " + id + " in the box");
		if (id.equals(me.defaultCrbt)) {
			me.defaultCrbt = me.box.isEmpty() ? null : me.box.iterator().next();
		}
		return Out.ok().toString();
	}

	static String boxDefault(Req r) {
		Data.Sub me = r.me();
		String id = r.need("crbtId");
		me.defaultCrbt = known(me.box.contains(id) ? id : null, "crbtId " + id + " in the box");
		return Out.ok().toString();
	}

	/** The default ringback tone of MSISDN. */
	static String defaultOf(Req r) {
		Data.Sub who = known(d().subs.get(r.need("MSISDN")), "subscriber " + r.get("MSISDN"));
		if (!who.ringback) {
			throw new Fail(NO_RINGBACK, "彩铃功能未开通");
		}
		return tones(who.defaultCrbt == null ? List.of() : List.of(who.defaultCrbt));
	}

	/** Asking receivemdn for a ringback, confirmed by the verify code last sent to the caller. */
	static String askFor(Req r) {
		Data.Sub me = r.me();
		known(d().subs.get(r.need("receivemdn")), "subscriber " + r.get("receivemdn"));
		Map<String, String> song = song(r, "musicId", '0');
		known(d().bizs(song.get("musicId"), "crbt").isEmpty() ? null : song, "ringback");
		if (!r.need("validCode").equals(d().codes.get(me.msisdn))) {
			throw new Fail(MusicServer.BAD_CODE, "验证码错误");
		}
		return Out.ok().toString();
	}

	/** The caller's gear of personaltoneBoxID: owner first, then music ids. */
	static List<String> gear(Req r, Data.Sub me) {
		List<String> g = d().gears.get(r.need("personaltoneBoxID"));
		return known(g != null && g.get(0).equals(me.msisdn) ? g : null, "personaltoneBoxID");
	}

	static String gearSave(Req r, boolean modify) {
		Data.Sub me = r.me();
		List<String> ids = new ArrayList<>(List.of(me.msisdn));
		for (String id : r.all("musicId")) {
			ids.add(known(d().song(id, '0'), "music " + id).get("musicId"));
		}
		if (ids.size() == 1) {
			throw new Fail(MISSING, "missing field musicId");
		}
		String id = modify ? r.need("personaltoneBoxID") : d().newId("7");
		if (modify) {
			gear(r, me);
		}
		d().gears.put(id, ids);
		return Out.ok().el("personaltoneBoxID", id).toString();
	}

	static String gearDelete(Req r) {
		Data.Sub me = r.me();
		gear(r, me);
		d().gears.remove(r.get("personaltoneBoxID"));
		return Out.ok().toString();
	}

	static String gears(Req r) {
		Data.Sub me = r.me();
		List<String> ids = d().gears.entrySet().stream().filter(e -> e.getValue().get(0).equals(me.msisdn))
				.map(Map.Entry::getKey).toList();
		Out o = Out.ok().el("resCounter", ids.size());
		ids.forEach(id -> o.el("personaltoneBoxID", id));
		return o.toString();
	}

	static String gearMusics(Req r) {
		List<String> g = gear(r, r.me());
		Out o = Out.ok().el("resCounter", g.size() - 1);
		g.subList(1, g.size()).forEach(id -> o.music(d().song(id, (char) 0)));
		return o.toString();
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Fail(MISSING, "bad field " + s);
		}
	}

	static String newRing(Data.Sub me, String name) {
		String id = d().newId("9");
		d().ownRings.put(id, Map.of("crbtId", id, "songName", name, "singerName", me.msisdn, "listenUrl", url("diy", id)));
		return Out.ok().el("crbtId", id).el("listenUrl", url("diy", id)).toString();
	}

	/** A text DIY ring read over a background music (bgMusic 0: none, as OrderOwnRingView sends). */
	static String createRing(Req r) {
		Data.Sub me = r.me();
		decode(r.need("content"));
		if (!"0".equals(r.need("bgMusic"))) {
			known(d().find("bgMusic", "bgId", r.get("bgMusic")), "background music");
		}
		return newRing(me, decode(r.need("ringName")));
	}

	/** An uploaded DIY ring: the query is base64url JSON {"audioType":n,"ringName":"..."}, the body one file part. */
	static String uploadRing(Req r) {
		Data.Sub me = r.me();
		String json;
		try {
			json = new String(Base64.getUrlDecoder().decode(r.query == null ? "" : r.query), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Fail(MISSING, "bad query");
		}
		Matcher name = Pattern.compile("\"ringName\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!name.find() || !json.matches(".*\"audioType\":\\d+.*")) {
			throw new Fail(MISSING, "missing ringName or audioType");
		}
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n"), end = body.lastIndexOf("\r\n--");
		if (!body.contains("filename=\"") || start < 0 || end <= start + 4) {
			throw new Fail(MISSING, "missing file");
		}
		return newRing(me, unescape(name.group(1)));
	}

	/** The text of a JSON string's content. */
	static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && s.charAt(i + 1) == 'u') {
				out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '\\') {
				char e = s.charAt(++i);
				out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/** diycrbt/orderDiycrbt: the caller's DIY ring into the box, covered by the DIY month. */
	static String orderDiy(Req r) {
		Data.Sub me = r.me();
		String id = r.need("crbtId");
		Map<String, String> ring = d().ownRings.get(id);
		known(ring != null && ring.get("singerName").equals(me.msisdn) ? ring : null, "DIY ring " + id);
		if (!me.ringback) {
			throw new Fail(NO_RINGBACK, "彩铃功能未开通");
		}
		if (me.diyMonth.equals("0")) {
			throw new Fail(NOT_OPEN, "未开通个性化彩铃包月");
		}
		if (me.box.contains(id)) {
			throw new Fail(ALREADY, "already in the ringback box");
		}
		addToBox(me, id);
		return done(r).toString();
	}
}
