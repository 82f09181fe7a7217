/*
 * Stand-in for the music platform's server, for tests and the start (not part of the library): who the
 * caller is (init check, SMS verify codes and tokens), user and member information, and the member
 * account (register, login, transfer). Passwords come DES-encrypted hex, with the key of the view that
 * sends them (RegistView and TransferView "DES_KEY_PLACEHOLDER", LoginView "CHANGEME"); the registered
 * form is stored as sent and compared by its text.
 */
package standin;

import static standin.Catalog.d;
import static standin.Catalog.known;
import static standin.MusicServer.ALREADY;
import static standin.MusicServer.BAD_CODE;
import static standin.MusicServer.BAD_PASSWORD;
import static standin.MusicServer.MISSING;
import static standin.MusicServer.NOT_OPEN;
import static standin.MusicServer.NO_BALANCE;
import static standin.MusicServer.NO_CALLER;
import static standin.MusicServer.NO_MEMBER;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import standin.MusicServer.Fail;
import standin.MusicServer.Out;
import standin.MusicServer.Req;

final class Account {

	static final String REGIST_KEY = "DES_KEY_PLACEHOLDER", LOGIN_KEY = "CHANGEME";

	private Account() {
	}

	/** checksmsinitreturn: code 0 for a subscriber's IMSI digest, 1 otherwise. */
	static String initCheck(Req r) {
		String imsi = r.header("IMSI");
		boolean known = imsi != null && !imsi.isEmpty() && d().byImsiMd5(imsi) != null;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><code>" + (known ? "0" : "1") + "</code><desc>"
				+ (known ? "初始化成功" : "未知用户") + "</desc></response>";
	}

	static Data.Sub subscriber(Req r, String field) {
		return known(d().subs.get(r.need(field)), "subscriber " + r.get(field));
	}

	/** crbt/getValidateCode: a new 6-digit code "sent by SMS" to MSISDN. */
	static String sendCode(Req r) {
		Data.Sub who = subscriber(r, "MSISDN");
		// No SMS leaves here, unlike the platform, which texts the code to the phone: it only
		// waits in codes, where smsLogin compares it.
		d().codes.put(who.msisdn, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
		return Out.ok().toString();
	}

	/** crbt/smsLoginAuth: the code last sent to MSISDN gives a token that stands for that MSISDN. */
	static String smsLogin(Req r) {
		Data.Sub who = subscriber(r, "MSISDN");
		if (!r.need("smsCode").equals(d().codes.get(who.msisdn))) {
			throw new Fail(BAD_CODE, "验证码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		d().tokens.put(token, who.msisdn);
		return Out.ok().el("token", token).toString();
	}

	static String tokenInfo(Req r) {
		String token = r.need("token"), msisdn = d().tokens.get(token);
		if (msisdn == null) {
			throw new Fail(NO_CALLER, "unknown token");
		}
		return Out.ok().el("mobile", msisdn).el("token", token).toString();
	}

	/** user/query: 301001 for a caller who is no member. */
	static String userInfo(Req r) {
		Data.Sub me = r.me();
		if (me.memLevel.equals("0")) {
			throw new Fail(NO_MEMBER, "无用户信息");
		}
		return Out.ok().rec("UserInfo", Map.of("memLevel", me.memLevel, "mobile", me.msisdn), "memLevel", "mobile")
				.toString();
	}

	/** user/member/query: the member levels above the caller's. */
	static String memberOpen(Req r) {
		Data.Sub me = r.me();
		Out o = Out.ok();
		d().services("3").stream().filter(s -> Integer.parseInt(s.get("memLevel")) > Integer.parseInt(me.memLevel))
				.forEach(s -> o.rec("ClubUserInfo", s, "memLevel"));
		return o.toString();
	}

	static String bjhy(Req r) {
		if (!r.me().bjhy) {
			throw new Fail(NOT_OPEN, "未开通咪咕音乐包");
		}
		return Out.ok().toString();
	}

	/** pay/member/check: whether accountName (or else the caller) has a member account. */
	static String memberCheck(Req r) {
		Data.Sub who = r.get("accountName") == null ? r.me() : subscriber(r, "accountName");
		return Out.ok().el("isExistent", who.password == null ? "0" : "1").el("mobile", who.msisdn).toString();
	}

	static String register(Req r) {
		Data.Sub who = subscriber(r, "MSISDN");
		String password = r.need("password");
		if (who.password != null) {
			throw new Fail(ALREADY, "已注册");
		}
		who.password = password;
		return Out.ok().toString();
	}

	/** The registered member account of field; its password must be the one sent (encrypted with key). */
	static Data.Sub member(Req r, String field, String key) {
		Data.Sub who = subscriber(r, field);
		known(who.password, "account " + who.msisdn);
		String plain = Data.decrypt(who.password, REGIST_KEY);
		if (plain == null || !plain.equals(Data.decrypt(r.need("password"), key))) {
			throw new Fail(BAD_PASSWORD, "密码错误");
		}
		return who;
	}

	static String login(Req r) {
		member(r, "accountName", LOGIN_KEY);
		return Out.ok().toString();
	}

	/** pay/account/transfer: amount (yuan, as TransferView's field takes it, e.g. 0.01) from the account UID to RID. */
	static String transfer(Req r) {
		Data.Sub from = member(r, "UID", REGIST_KEY), to = subscriber(r, "RID");
		long amount;
		try {
			amount = new java.math.BigDecimal(r.need("amount")).movePointRight(2).longValueExact();
		} catch (ArithmeticException | NumberFormatException e) {
			amount = -1;
		}
		if (amount <= 0 || to == from) {
			throw new Fail(MISSING, "bad field " + (to == from ? "RID" : "amount"));
		}
		if (from.balance < amount) {
			throw new Fail(NO_BALANCE, "余额不足");
		}
		from.balance -= amount;
		to.balance += amount;
		return Out.ok().el("balance", from.balance).el("tradeNum", d().newId("T")).toString();
	}
}
