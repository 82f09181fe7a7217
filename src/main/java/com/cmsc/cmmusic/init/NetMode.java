/*
 * Reads the active network from ConnectivityManager and reduces it either to a connected flag or
 * to a short label. Both methods ask the system service afresh on every call, keep no state and
 * need no call order.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetMode {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * "WIFI" for a wifi network; for a mobile network "CMWAP" when its APN (the network info's
	 * extra info) contains "cmwap", else "CMNET"; "OTHER" for other connected types; "" when no
	 * network is connected.
	 */
	static String WIFIorMOBILE(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network and one that is present but not connected are treated alike, so
		// callers get the empty string for both.
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String apn = info.getExtraInfo();
			if (apn != null && apn.toLowerCase().contains("cmwap")) {
				return "CMWAP";
			}
			return "CMNET";
		}
		return "OTHER";
	}
}
