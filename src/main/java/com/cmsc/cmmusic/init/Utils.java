/*
 * Stateless helpers plus one counter kept in Constants' static fields. smsCount updates
 * countStartTime and countMap together, so both describe the same 24-hour window.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Utils {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Eleven digits starting with 1, optionally preceded by one 0.
	 */
	public static boolean validatePhoneNumber(String phoneNumber) {
		// The pattern is compiled on every call. A leading "0" followed by eleven digits starting
		// with 1 matches, but "00" in front does not. A null number throws NullPointerException
		// from matcher.
		Pattern pat = Pattern.compile("^0{0,1}(1)[0-9]{10}$");
		Matcher matcher = pat.matcher(phoneNumber);
		return matcher.matches();
	}

	/**
	 * Returns n random decimal digits (the last part of an order id).
	 */
	public static String getRandomInt(int n) {
		// Digits are drawn independently, so leading zeros can occur; n of 0 or less gives an
		// empty string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * Counts one SMS initialisation in Constants.countMap "initCount". The count starts again
	 * when 24 hours have passed since the first one of the current window.
	 */
	static void smsCount(Context context) {
		long now = System.currentTimeMillis();
		// A start time of 0 means no window yet. For example, a window started at time T resets on
		// the first call at T + 86,400,000 ms or later.
		if (Constants.countStartTime == 0 || now - Constants.countStartTime >= DAY) {
			Constants.countStartTime = now;
			Constants.countMap.put("initCount", 0);
		}
		Constants.countMap.put("initCount", Constants.countMap.get("initCount") + 1);
	}

	/**
	 * Returns the public key text from "modulus" on, with all whitespace removed, e.g.
	 * "modulus:123...publicexponent:65537" for the JDK's key text, or
	 * "modulus=ab...,publicExponent=10001}" for an OpenSSL key.
	 */
	static String subString(String str) {
		// If the text has no "modulus", indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		return str.substring(str.indexOf("modulus")).replaceAll("\\s", "");
	}
}
