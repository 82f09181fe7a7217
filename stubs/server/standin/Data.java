/*
 * Stand-in for the music platform's server, for tests and the start (not part of the library): its data,
 * loaded from music-data.xml, and the state that requests change (kept in memory, dropped by reset).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class Data {

	/** One subscriber of the platform. */
	static final class Sub {
		String imsiMd5, msisdn, memLevel, diyMonth, password, defaultCrbt;
		boolean ringback, bjhy;
		long balance;
		final Set<String> months = new LinkedHashSet<>(), box = new LinkedHashSet<>(), owned = new HashSet<>();
		/** Downloads made through each monthly service. */
		final Map<String, Integer> used = new HashMap<>();
	}

	/** Records by element name (song, album, singer, tag, chart, mv, bgMusic, biz, service), attributes as fields. */
	private final Map<String, List<Map<String, String>>> recs = new HashMap<>();
	final Map<String, Sub> subs = new LinkedHashMap<>();
	/** Verify codes sent by SMS, and tokens issued, to MSISDNs. */
	final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
	/** DIY rings by crbtId (fields crbtId, songName, owner, listenUrl). */
	final Map<String, Map<String, String>> ownRings = new LinkedHashMap<>();
	/** Ringback gears by id: owner MSISDN, then the music ids. */
	final Map<String, List<String>> gears = new LinkedHashMap<>();
	private int seq;

	static Data load(Path file) {
		try {
			Data d = new Data();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
					.getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Map<String, String> rec = new LinkedHashMap<>();
					NamedNodeMap attrs = n.getAttributes();
					for (int i = 0; i < attrs.getLength(); i++) {
						rec.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
					}
					d.recs.computeIfAbsent(n.getNodeName(), k -> new ArrayList<>()).add(rec);
				}
			}
			for (Map<String, String> s : d.list("song")) {
				s.put("singerName", d.find("singer", "singerId", s.get("singerId")).get("singerName"));
				s.put("albumName", d.find("album", "albumId", s.get("albumId")).get("name"));
				s.put("crbtId", s.get("musicId") + "0");
			}
			for (Map<String, String> a : d.list("album")) {
				a.put("singerName", d.find("singer", "singerId", a.get("singerId")).get("singerName"));
			}
			for (Map<String, String> r : d.list("subscriber")) {
				Sub s = new Sub();
				s.imsiMd5 = r.get("imsi").isEmpty() ? null : md5(r.get("imsi"));
				s.msisdn = r.get("msisdn");
				s.memLevel = r.get("memLevel");
				s.diyMonth = r.get("diyMonth");
				s.password = r.get("password").isEmpty() ? null : r.get("password");
				s.defaultCrbt = r.get("defaultCrbt").isEmpty() ? null : r.get("defaultCrbt");
				s.ringback = Boolean.parseBoolean(r.get("ringback"));
				s.bjhy = Boolean.parseBoolean(r.get("bjhy"));
				s.balance = Long.parseLong(r.get("balance"));
				s.months.addAll(words(r.get("months")));
				s.box.addAll(words(r.get("box")));
				d.subs.put(s.msisdn, s);
			}
			return d;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + file, e);
		}
	}

	List<Map<String, String>> list(String kind) {
		return recs.getOrDefault(kind, List.of());
	}

	Map<String, String> find(String kind, String attr, String value) {
		for (Map<String, String> r : list(kind)) {
			if (value != null && value.equals(r.get(attr))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The song of an 11-character id, its 12-character form ending in {@code type} (any type digit when
	 * type is 0), or its 32-character DES form; null when there is none.
	 */
	Map<String, String> song(String id, char type) {
		if (id != null && id.length() == 32) {
			id = decrypt(id, "CHANGEME");
		}
		if (id != null && id.length() == 12 && (type == 0 || id.charAt(11) == type)) {
			id = id.substring(0, 11);
		}
		return find("song", "musicId", id);
	}

	List<Map<String, String>> bizs(String content, String kind) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> b : list("biz")) {
			if (b.get("content").equals(content) && b.get("kind").equals(kind)) {
				out.add(b);
			}
		}
		return out;
	}

	List<Map<String, String>> services(String type) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> s : list("service")) {
			if (s.get("type").equals(type)) {
				out.add(s);
			}
		}
		return out;
	}

	Sub byImsiMd5(String digest) {
		for (Sub s : subs.values()) {
			if (s.imsiMd5 != null && s.imsiMd5.equalsIgnoreCase(digest)) {
				return s;
			}
		}
		return null;
	}

	/** A new id: the prefix and a running number, 12 characters in all. */
	String newId(String prefix) {
		return prefix + String.format("%0" + (12 - prefix.length()) + "d", ++seq);
	}

	static List<String> words(String s) {
		return s == null || s.isBlank() ? List.of() : Arrays.asList(s.trim().split("\\s+"));
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of DES/ECB/PKCS5 hex (the library's form; the key's first 8 bytes); null when it fails. */
	static String decrypt(String hex, String key) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(c.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
