/*
 * Stand-in for the music platform's server, for tests and the start (not part of the library): the
 * read-only answers (search, recommendations, listening, and the policies that offer products and
 * services), computed from the request, the caller and the state.
 */
package standin;

import static standin.MusicServer.ALREADY;
import static standin.MusicServer.CANCEL_PAY;
import static standin.MusicServer.MISSING;
import static standin.MusicServer.NOT_OPEN;
import static standin.MusicServer.NO_RINGBACK;
import static standin.MusicServer.OK;
import static standin.MusicServer.UNKNOWN;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.MusicServer.Fail;
import standin.MusicServer.Out;
import standin.MusicServer.Req;

final class Catalog {

	static final String[] SERVICE_EX = { "serviceId", "cpId", "cpName", "serviceName", "copyright_id",
			"copyrightName", "monLevel", "prodType", "contentId", "channelSubName", "appName", "price", "noticeBefore",
			"noticeAfter", "phoneNum", "assMemberkey" };

	private Catalog() {
	}

	static Data d() {
		return MusicServer.data;
	}

	static String url(String kind, String name) {
		return "http://203.0.113.10:95/files/" + kind + "/" + name + ".mp3";
	}

	static <T> T known(T found, String what) {
		if (found == null) {
			throw new Fail(UNKNOWN, "unknown " + what);
		}
		return found;
	}

	/** The service of that id whose type is one of types (any type when none are given). */
	static Map<String, String> service(String id, String... types) {
		Map<String, String> s = d().find("service", "serviceId", id);
		if (s != null && (types.length == 0 || List.of(types).contains(s.get("type")))) {
			return s;
		}
		throw new Fail(UNKNOWN, "unknown service " + id);
	}

	static Map<String, String> song(Req r, String field, char type) {
		return known(d().song(r.need(field), type), "music " + r.get(field));
	}

	/** The page that pageNumber (from 1) and numberPerPage pick; everything when they are missing. */
	static <T> List<T> page(Req r, List<T> all) {
		long n = number(r, "pageNumber", 1), per = number(r, "numberPerPage", all.size());
		if (n < 1 || per < 0) {
			throw new Fail(MISSING, "bad paging");
		}
		int from = (int) Math.min(all.size(), (n - 1) * per);
		return all.subList(from, (int) Math.min(all.size(), from + per));
	}

	static long number(Req r, String field, long missing) {
		try {
			return r.get(field) == null ? missing : Long.parseLong(r.get(field));
		} catch (NumberFormatException e) {
			throw new Fail(MISSING, "bad field " + field);
		}
	}

	/** A list answer: resCounter (all items), then the page's items. */
	static String list(Req r, List<Map<String, String>> items, String tag, String... fields) {
		Out o = Out.ok().el("resCounter", items.size());
		for (Map<String, String> m : page(r, items)) {
			o.rec(tag, m, fields);
		}
		return o.toString();
	}

	static String songs(Req r, List<Map<String, String>> songs) {
		return list(r, songs, "MusicInfo", Out.MUSIC);
	}

	static String charts(Req r) {
		return list(r, d().list("chart"), "ChartInfo", "chartCode", "chartName");
	}

	static String chartSongs(Req r, String field) {
		Map<String, String> chart = known(d().find("chart", "chartCode", r.need(field)), "chart");
		List<Map<String, String>> songs = new ArrayList<>();
		for (String id : Data.words(chart.get("songs"))) {
			songs.add(d().song(id, (char) 0));
		}
		return songs(r, songs);
	}

	static long sold(String singerId) {
		return d().list("album").stream().filter(a -> a.get("singerId").equals(singerId))
				.mapToLong(a -> Long.parseLong(a.get("sold"))).sum();
	}

	static String albumRank(Req r) {
		List<Map<String, String>> albums = new ArrayList<>(d().list("album"));
		albums.sort(Comparator.comparingLong(a -> -Long.parseLong(a.get("sold"))));
		return list(r, albums, "AlbumInfo", "albumId", "name", "singerName");
	}

	static String singerRank(Req r) {
		List<Map<String, String>> singers = new ArrayList<>(d().list("singer"));
		singers.sort(Comparator.comparingLong(s -> -sold(s.get("singerId"))));
		return list(r, singers, "SingerInfo", "singerId", "singerName");
	}

	/** The songs whose attr equals the id in field, which must name a record of kind. */
	static String songsBy(Req r, String field, String kind, String attr) {
		String id = r.need(field);
		known(d().find(kind, attr, id), kind);
		return songs(r, d().list("song").stream().filter(s -> id.equals(s.get(attr))).toList());
	}

	static String songsByTag(Req r) {
		String tag = known(d().find("tag", "tagId", r.need("tagId")), "tag").get("tagId");
		return songs(r, d().list("song").stream().filter(s -> Data.words(s.get("tags")).contains(tag)).toList());
	}

	/** keyType 1 song name, 2 singer, 3 album, anything else any of them. */
	static String songsByKey(Req r) {
		String key = r.need("key").toLowerCase(), type = String.valueOf(r.get("keyType"));
		List<String> fields = type.equals("1") ? List.of("songName") : type.equals("2") ? List.of("singerName")
				: type.equals("3") ? List.of("albumName") : List.of("songName", "singerName", "albumName");
		return songs(r, d().list("song").stream()
				.filter(s -> fields.stream().anyMatch(f -> s.get(f).toLowerCase().contains(key))).toList());
	}

	static String musicInfo(Req r) {
		return Out.ok().music(song(r, "musicId", (char) 0)).toString();
	}

	static String singerInfo(Req r) {
		return Out.ok().rec("SingerInfo", known(d().find("singer", "singerId", r.need("singerID")), "singer"),
				"singerId", "singerName").toString();
	}

	/** The tags under tagId, or the top tags when it is empty. */
	static String tags(Req r) {
		String parent = r.get("tagId") == null ? "" : known(d().find("tag", "tagId", r.get("tagId")), "tag").get("tagId");
		return list(r, d().list("tag").stream().filter(t -> t.get("parentId").equals(parent)).toList(), "TagInfo",
				"tagId", "tagName");
	}

	static String albumsBySinger(Req r) {
		String singer = known(d().find("singer", "singerId", r.need("singerId")), "singer").get("singerId");
		return list(r, d().list("album").stream().filter(a -> a.get("singerId").equals(singer)).toList(),
				"AlbumInfo", "albumId", "name", "singerName");
	}

	static String albumsByMusic(Req r) {
		return list(r, List.of(d().find("album", "albumId", song(r, "musicId", (char) 0).get("albumId"))),
				"AlbumInfo", "albumId", "name", "singerName");
	}

	/** Songs like a song (same singer or a shared tag), or the songs of a singer by name. */
	static String recommendLike(Req r) {
		if (r.get("contentId") == null) {
			String name = URLDecoder.decode(r.need("singerName"), StandardCharsets.UTF_8);
			known(d().find("singer", "singerName", name), "singer " + name);
			return songs(r, d().list("song").stream().filter(s -> s.get("singerName").equals(name)).toList());
		}
		Map<String, String> song = song(r, "contentId", (char) 0);
		return songs(r, d().list("song").stream().filter(s -> s != song && like(s, List.of(song))).toList());
	}

	static boolean like(Map<String, String> s, List<Map<String, String>> songs) {
		return songs.stream().anyMatch(o -> o.get("singerId").equals(s.get("singerId"))
				|| Data.words(o.get("tags")).stream().anyMatch(Data.words(s.get("tags"))::contains));
	}

	/** The songs whose ids the caller's box or orders hold (in any id form). */
	static List<Map<String, String>> mine(Data.Sub me) {
		Set<String> ids = new LinkedHashSet<>(me.box);
		ids.addAll(me.owned);
		return d().list("song").stream().filter(s -> ids.stream().anyMatch(i -> i.startsWith(s.get("musicId"))))
				.toList();
	}

	/** Songs like the caller's songs that the caller has not got yet; all others when there are none. */
	static String recommendForMe(Req r) {
		List<Map<String, String>> mine = mine(r.me());
		List<Map<String, String>> rest = d().list("song").stream().filter(s -> !mine.contains(s)).toList();
		List<Map<String, String>> like = rest.stream().filter(s -> like(s, mine)).toList();
		return songs(r, like.isEmpty() ? rest : like);
	}

	/** Songs by how many subscribers have them in their boxes or orders. */
	static String recommendTop(Req r) {
		List<Map<String, String>> songs = new ArrayList<>(d().list("song"));
		songs.sort(Comparator.comparingLong(s -> -d().subs.values().stream().filter(u -> mine(u).contains(s)).count()));
		return songs(r, songs);
	}

	static String stream(Req r) {
		Map<String, String> song = song(r, "musicId", (char) 0);
		return Out.ok().el("streamUrl", url("stream", song.get("musicId") + "_" + r.need("codeRate"))).toString();
	}

	static String ringListen(Req r) {
		Map<String, String> song = song(r, "musicId", '1');
		known(d().bizs(song.get("musicId"), "ring").isEmpty() ? null : song, "vibrate ring");
		return Out.ok().el("downUrl", url("listen", song.get("musicId") + "1")).toString();
	}

	static String crbtListen(Req r) {
		Map<String, String> song = song(r, "musicId", '0');
		known(d().bizs(song.get("musicId"), "crbt").isEmpty() ? null : song, "ringback");
		return Out.ok().el("streamUrl", url("listen", song.get("crbtId"))).toString();
	}

	static String bgMusic(Req r) {
		Map<String, String> bg = known(d().find("bgMusic", "bgId", r.need("bgId")), "background music");
		return Out.ok().el("bgMusicName", bg.get("bgMusicName")).el("listenUrl", url("bg", bg.get("bgId"))).toString();
	}

	/** The caller's subscribed monthly service that covers downloads of kind, or null. */
	static Map<String, String> monthOf(Data.Sub me, String kind) {
		return me.months.stream().map(id -> d().find("service", "serviceId", id))
				.filter(s -> s != null && kind.equals(s.get("covers"))).findFirst().orElse(null);
	}

	/**
	 * The products of a song (kind song, ring, crbt) or an MV with the requested resources, plus the
	 * caller's monthly downloads (bizType 20, bizCode = the monthly service) while some are left.
	 */
	static String policy(Req r, String kind) {
		Data.Sub me = r.me();
		boolean mv = kind.equals("mv");
		Map<String, String> content = mv ? known(d().find("mv", "mvId", r.need("mvId")), "MV") : song(r, "musicId", (char) 0);
		List<String> resources = r.all("resource");
		List<Map<String, String>> bizs = d().bizs(content.get(mv ? "mvId" : "musicId"), kind).stream()
				.filter(b -> resources.isEmpty() || resources.contains(b.get("resource"))).toList();
		known(bizs.isEmpty() ? null : bizs, "product");
		Out o = Out.ok().el("mobile", me.msisdn).el("monLevel", me.memLevel);
		bizs.forEach(o::biz);
		Map<String, String> month = monthOf(me, kind);
		if (month != null) {
			int left = Integer.parseInt(month.get("times")) - me.used.getOrDefault(month.get("serviceId"), 0);
			o.el("restTimes", left);
			bizs.stream().filter(b -> left > 0 && !b.get("bizType").equals("30")).map(b -> b.get("resource"))
					.distinct().forEach(res -> o.biz(Map.of("bizCode", month.get("serviceId"), "bizType", "20",
							"resource", res, "salePrice", "0", "originalPrice", "0", "description", month.get("name"))));
		}
		if (kind.equals("crbt") && !me.ringback) {
			Map<String, String> open = d().services("4").get(0);
			o.el("openrbPrice", open.get("salePrice")).el("openrbDescription", open.get("description"));
		}
		if (mv) {
			o.rec("MVInfo", content, "mvId", "mvName", "singerName");
		} else {
			o.music(content);
		}
		return o.rec("ClubUserInfo", Map.of("memLevel", me.memLevel), "memLevel").toString();
	}

	static String albumPolicy(Req r) {
		Data.Sub me = r.me();
		Map<String, String> album = known(d().find("album", "albumId", r.need("serviceId")), "album");
		Out o = Out.ok().el("mobile", me.msisdn).el("monLevel", me.memLevel).el("sum", album.get("sold"))
				.rec("AlbumInfo", album, "albumId", "name", "singerName");
		d().bizs(album.get("albumId"), "album").forEach(o::biz);
		return o.toString();
	}

	/** The song months that the caller has not subscribed to. */
	static String songMonths(Req r) {
		Data.Sub me = r.me();
		if (r.get("musicId") != null) {
			song(r, "musicId", (char) 0);
		}
		Out o = Out.ok().el("mobile", me.msisdn);
		d().services("songMonth").stream().filter(s -> !me.months.contains(s.get("serviceId")))
				.forEach(s -> o.rec("SongMonthInfo", Map.of("type", s.get("monthType"), "typeDesc", s.get("typeDesc")),
						"type", "typeDesc"));
		return o.toString();
	}

	/**
	 * 1.0/mon/bizInfo: the services of a type (3 member, 4 open ringback, 6 bjhy, 7 DIY month) or the one
	 * that serviceId names (types 5 CP month, 8 ringback month, 9 associate member, or any without type).
	 */
	static String servicePolicy(Req r) {
		Data.Sub me = r.me();
		String type = r.get("type"), id = r.get("serviceId");
		List<Map<String, String>> services;
		if (id != null) {
			services = List.of(type == null ? service(id) : service(id, type));
			type = services.get(0).get("type");
		} else if (type == null || List.of("5", "8", "9").contains(type)) {
			throw new Fail(MISSING, "missing field serviceId");
		} else {
			services = known(d().services(type).isEmpty() ? null : d().services(type), "service type " + type);
		}
		if (type.equals("3")) {
			services = services.stream()
					.filter(s -> Integer.parseInt(s.get("memLevel")) > Integer.parseInt(me.memLevel)).toList();
		}
		if (services.isEmpty() || type.equals("4") && me.ringback || type.equals("6") && me.bjhy
				|| id != null && me.months.contains(id)) {
			throw new Fail(ALREADY, "already opened");
		}
		Out o = Out.ok().el("mobile", me.msisdn).el("monLevel", me.memLevel);
		services.forEach(o::biz);
		if (type.equals("3")) {
			services.forEach(s -> o.rec("ClubUserInfo", s, "memLevel"));
		}
		return o.toString();
	}

	/** Whether the ringback function is open for MSISDN, or else for the caller. */
	static String crbtOpenCheck(Req r) {
		Data.Sub who = r.get("MSISDN") == null ? r.me() : known(d().subs.get(r.get("MSISDN")), "subscriber");
		return (who.ringback ? Out.ok() : new Out(NO_RINGBACK, "彩铃功能未开通")).el("mobile", who.msisdn).toString();
	}

	static Map<String, String> firstMonth(Data.Sub me, String type) {
		return me.months.stream().map(id -> d().find("service", "serviceId", id))
				.filter(s -> s != null && s.get("type").equals(type)).findFirst().orElse(null);
	}

	/** 300014 with the ringback month that would conflict, so that its cancel may follow. */
	static String conflictMonth(Req r) {
		Data.Sub me = r.me();
		Map<String, String> month = firstMonth(me, "8");
		if (month == null) {
			throw new Fail(NOT_OPEN, "no ringback month");
		}
		return new Out(CANCEL_PAY, "已开通" + month.get("name")).el("mobile", me.msisdn).biz(month).toString();
	}

	static String crbtMonth(Req r) {
		Data.Sub me = r.me();
		Map<String, String> month = service(r.need("serviceId"), "8");
		if (!me.months.contains(month.get("serviceId"))) {
			throw new Fail(NOT_OPEN, "未开通" + month.get("name"));
		}
		return Out.ok().toString();
	}

	static String diyMonth(Req r) {
		Data.Sub me = r.me();
		if (me.diyMonth.equals("0")) {
			throw new Fail(NOT_OPEN, "未开通个性化彩铃包月");
		}
		return new Out(OK, "个性化彩铃" + me.diyMonth + "元包月").toString();
	}

	static String mvMonths(Req r) {
		Data.Sub me = r.me();
		List<String> ids = r.all("serviceId").stream().filter(s -> !s.isEmpty()).toList();
		if (ids.isEmpty()) {
			throw new Fail(MISSING, "missing field serviceId");
		}
		Out o = Out.ok().el("mobile", me.msisdn).el("allOpen", me.months.containsAll(ids))
				.el("open", ids.stream().anyMatch(me.months::contains));
		for (String id : ids) {
			o.rec("MVOrderInfo", Map.of("serviceId", id, "name", service(id, "mvMonth").get("name"), "status",
					me.months.contains(id) ? "1" : "0"), "serviceId", "name", "status");
		}
		return o.toString();
	}

	/** A CP service by serviceId, or an exclusive one by its copyright id. */
	static String serviceEx(Req r) {
		String id = r.need("contentId");
		Map<String, String> s = d().find("service", "copyright_id", id);
		return Out.ok().fields(s != null ? s : service(id, "5", "9"), SERVICE_EX).toString();
	}

	static String cpQuery(Req r) {
		Data.Sub me = r.me();
		Map<String, String> s = service(r.need("serviceId"), "1".equals(r.get("prodType")) ? "9" : "5");
		if (s.get("type").equals("9") && !r.need("key").equals(s.get("assMemberkey"))) {
			throw new Fail(MISSING, "bad field key");
		}
		if (!me.months.contains(s.get("serviceId"))) {
			throw new Fail(NOT_OPEN, "未开通" + s.get("name"));
		}
		return Out.ok().biz(s).toString();
	}
}
