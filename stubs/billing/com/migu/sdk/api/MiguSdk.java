/*
 * Stand-in for the payment SDK's MiguSdk, a billing service that a host app ships and that can't be
 * had here. It takes no money and answers unpaid: a pay code that the library does not accept, and a
 * message. Only a test may make it answer paid, by setting the package-private field paid itself;
 * the library, the start and settings can't reach it.
 */
package com.migu.sdk.api;

import android.content.Context;

public class MiguSdk {
	/** The pay code of an unpaid answer; the library accepts only 0, 00000, 2001, 2002, 10003 and 10004. */
	public static final String UNPAID = "401";

	/** True makes payments answer paid ("0"); only a test sets it. */
	static volatile boolean paid;

	/**
	 * Ignores context, payInfos, cpparam and extra, which the SDK's pay bills by; only
	 * commonInfo's order id is read.
	 */
	public static void pay(Context context, CommonInfo commonInfo, CommonPayInfo[] payInfos, String cpparam,
			String extra, PayCallBack.IPayCallback callback) {
		if (paid) {
			callback.onResult(0, "0", "paid " + commonInfo.getOrderId());
		} else {
			callback.onResult(1, UNPAID, "unpaid: no billing service on this device");
		}
	}
}
