/*
 * Gathers the identity values sent with the SDK's requests: codes cut from the app's manifest
 * metadata, a hex string derived from the signing certificate's public key, the package name, a
 * fixed SDK string, device and SIM identifiers, the stored token and an SMS-init flag. Every
 * method is static and no fields are kept, so calls need no order. Each package lookup catches
 * NameNotFoundException, logs it and falls back to an empty string or a default. The IMSI has two
 * routes: a live SIM read with a single-card retry, and getIMSIbyFile, which goes through XZip and
 * is the route HttpPost uses for its headers.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cmsc.cmmusic.common.PreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * <br>
 * 功能简述:该类主要用于获取本地应用的信息，比如渠道信息、证书签名信息、本设备的IMEI、IMSI等
 * 和移动端通信时用鉴权认证，均有开发者自行填写
 */
public class GetAppInfo {

	/**
	 * Keeps the seven characters at indices 7 to 13 of the "miguopen_chcode" metadata value, so
	 * "abcdefg1234567xyz" gives "1234567". A null or empty value is returned as it is. A value
	 * shorter than 14 characters makes substring throw StringIndexOutOfBoundsException, and that
	 * exception reaches the caller.
	 */
	static String getChannelCode(Context mContext) {
		String s = "";
		String cc = "";
		ApplicationInfo info;
		try {
			info = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				s = info.metaData.getString("miguopen_chcode");
				cc = s;
				if (s != null && s.length() > 0) {
					Log.d("SDK_LW_CMM",s);
					cc = s.substring(7, 14);
				}
			}
		} catch (NameNotFoundException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return cc;
	}

	/**
	 * Keeps the 18 characters at indices 6 to 23 of "miguopen_appid" with no null or length check,
	 * so the value needs at least 24 characters.
	 */
	static String getAppid(Context mContext) {
		String s = "";
		String appid = "";
		ApplicationInfo info;
		try {
			info = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				s = info.metaData.getString("miguopen_appid");
				appid = s.substring(6, 24);
			}
		} catch (NameNotFoundException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return appid;
	}

	/**
	 * Returns the MAC address reported by the current Wi-Fi connection info.
	 */
	public static String getMacAddress(Context mContext) {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Works like getChannelCode on "miguopen_excode" but keeps the four characters at indices 7 to
	 * 10, so "abcdefgWXYZ" gives "WXYZ". HttpPost calls it twice per request, once for the excode
	 * header and once inside the Authorization value.
	 */
	public static String getexCode(Context mContext) {
		String s = "";
		String excode = "";
		ApplicationInfo info;
		try {
			info = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				s = info.metaData.getString("miguopen_excode");
				excode = s;
				if (s != null && s.length() > 0) {
					Log.d("SDK_LW_CMM",s);
					excode = s.substring(7, 11);
				}
			}
		} catch (NameNotFoundException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return excode;
	}

	/**
	 * Takes the lowercase key text from getSignInfo, encodes it as UTF-8, runs it through MD5.md5
	 * and then formats it with MD5.bytes2hex. The result is the pubKey field of every
	 * Authorization header.
	 */
	static String getSign(Context mContext) {
		String signcode = getSignInfo(mContext);
		byte[] b=null;
		try {
			// UTF-8 support is required on every Java platform, so this catch is not expected to
			// run.
			b=signcode.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return MD5.bytes2hex(MD5.md5(b));
	}

	/**
	 * Reads only the first entry of packageInfo.signatures. It returns "" when the package lookup
	 * fails.
	 */
	static String getSignInfo(Context mContext) {
		String signcode = "";
		PackageInfo packageInfo;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					getPackageName(mContext), PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			Signature sign = signs[0];
			signcode = parseSignature(sign.toByteArray());
			signcode=signcode.toLowerCase();
		} catch (NameNotFoundException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return signcode;
	}

	/**
	 * Parses the bytes as an X.509 certificate and takes the public key's toString text. After
	 * Utils.subString it removes commas, lowercases the text and returns the part between
	 * "modulus" and "publicexponent". If either word is absent, indexOf gives -1 and substring
	 * throws. It returns "" only on CertificateException.
	 */
	static String parseSignature(byte[] signature) {
		String sign = "";
		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			String pubKey = cert.getPublicKey().toString();
			String keyText=Utils.subString(pubKey);
			keyText=keyText.replace(",", "");
			keyText=keyText.toLowerCase();
			int modulusIndex=keyText.indexOf("modulus");
			int exponentIndex=keyText.indexOf("publicexponent");
			// modulusIndex+8 skips the 7 letters of "modulus" plus one separator character. The
			// result runs up to, but not including, "publicexponent".
			sign = keyText.substring(modulusIndex+8,exponentIndex);
		} catch (CertificateException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return sign;
	}

	static String getPackageName(Context mContext) {
		String pn = "";
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			pn = info.packageName;
		} catch (NameNotFoundException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return pn;
	}

	/**
	 * This fixed string becomes the version field of the Authorization header.
	 */
	static String getSDKVersion() {
		return "I1.2";
	}

	/**
	 * Returns the MD5.bytes2hex form of MD5.md5 over the UTF-8 bytes of imsi, or "" when
	 * isValidityImsi rejects it. The three-argument equals compares a stored value against this
	 * result.
	 */
	static String getIMSI(Context mContext, String imsi, int sim) {
		byte[] imsiBytes=null;
		try {
			if (!isValidityImsi(imsi)) {
				return "";// 排除非法IMSI
			}
			imsiBytes=imsi.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return MD5.bytes2hex(MD5.md5(imsiBytes));
	}

	/**
	 * Accepts exactly 15 digits that are not all the same digit. For example, "123456789012345"
	 * passes, "555555555555555" fails the second pattern, and "12345" or null fail the first.
	 */
	static boolean isValidityImsi(String imsi) {
		if (imsi != null && imsi.matches("^\\d{15}$")) {
			// The backreference \1{14} repeats the first captured digit 14 more times, so it
			// matches only a run of one repeated digit.
			if (imsi.matches("^(\\d)\\1{14}$")) {// 全部相同的情况
				return false;
			} else {
				return true;
			}
		} else {// 如果不为十五位数字，则 IMSI不合法
			return false;
		}
	}

	/**
	 * Tests the digits at indices 3 and 4, so imsi needs at least 5 characters.
	 */
	static boolean isCmCard(String imsi) {
		String sub = imsi.substring(3, 5);
		if ("00".equals(sub) || "02".equals(sub) || "07".equals(sub)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads through getIMSI(Context,int) in single-card mode and passes on only a valid IMSI.
	 */
	static String getSingleCardIMSI(Context mContext) throws Throwable {
		String imsi = getIMSI(mContext, InitCmm1.SINGLE_CARD);
		// The raw read may be null, and isValidityImsi turns that case into "".
		if (isValidityImsi(imsi)) {
			return imsi;
		} else {
			return "";
		}
	}

	/**
	 * First reads the card reported by simWhichConnected, ignoring any Throwable, and a non-blank
	 * result is returned without validation. A null or blank result triggers the single-card
	 * retry, which yields a validated IMSI or "". The method returns null only if the first read
	 * gives null and the retry throws.
	 */
	public static String getIMSI(Context mContext){
		String imsi = "";
		try {
			imsi = getIMSI(mContext, InitCmmInterface.simWhichConnected(mContext));
		} catch (Throwable e) {

		}
		if (null == imsi || "".equals(imsi.trim())) {// 按单卡方式再取一次
			try {
				imsi = getSingleCardIMSI(mContext);
			} catch (Throwable e) {

			}
		}
		
		return imsi;
	}
	
	/**
	 * The SIM's IMSI from TelephonyManager.getSubscriberId(). One-SIM device: dual (the card
	 * index, or InitCmm1.SINGLE_CARD) does not change which SIM is read.
	 */
	static String getIMSI(Context context,int dual) throws Throwable {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	
	/**
	 * Asks XZip.fromZIP for the connected card, then calls the overload without a card index. The
	 * first non-blank result is returned, otherwise "". The card index is logged at error level.
	 */
	static String getIMSIbyFile(Context mContext) {
		final int sim = InitCmmInterface.simWhichConnected(mContext);
		Log.e("SDK_LW_CMM","simWhichConnected="+sim);
		String imsi = XZip.fromZIP(mContext, sim);
		if (null != imsi && imsi.trim().length() > 0) {
			return imsi;
		}

		imsi = XZip.fromZIP(mContext);
		if (null != imsi && imsi.trim().length() > 0) {
			return imsi;
		}

		return "";
	}

	static String getToken(Context mContext) {
		return PreferenceUtil.getToken(mContext);
	}

	public static String getIMEI(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Static with three parameters, so it does not override Object.equals. True when second (the
	 * stored marker value) is the digest getIMSI(Context,String,int) of the IMSI first.
	 */
	static boolean equals(Context context,String first,String  second) {
		return getIMSI(context, first, InitCmm1.SINGLE_CARD).equals(second);
	}
	
	/**
	 * A token counts as present when the stored string from PreferenceUtil is non-empty.
	 */
	static boolean isTokenExist(Context mContext){
		if (PreferenceUtil.getToken(mContext).length()>0) return true;
		return false;
	}
	/**
	 * Returns true when the "smsinit" key is absent or the package lookup fails, so only an
	 * explicit false in the metadata turns SMS init off.
	 */
	static boolean needSmsInit(Context mContext){
		boolean smsInit=true;
		ApplicationInfo info;
		try {
			info = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				smsInit = info.metaData.getBoolean("smsinit",true);
			}
		} catch (NameNotFoundException e) {
			Log.e("SDK_LW_CMM",e.getMessage());
		}
		return smsInit;
	}
}
