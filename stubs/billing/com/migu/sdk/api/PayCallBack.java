/*
 * Stand-in for the payment SDK's PayCallBack, which a host app ships and which can't be had here.
 */
package com.migu.sdk.api;

public class PayCallBack {
	/** Told once how a payment ended: a result code, a pay code and a message. */
	public interface IPayCallback {
		void onResult(int resultCode, String paycode, String msg);
	}
}
