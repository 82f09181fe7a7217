/*
 * Sends a POST request to a URL and returns the body as a string or as an open stream. Both entry
 * points first pick one Authorization header in a fixed order: a stored token, then a non-blank
 * IMSI from GetAppInfo.getIMSIbyFile, then an empty IMSI. The header is built by one of three
 * private builders that share the same OEPAUTH field layout. Headers are set, the body is written,
 * then the status is read, and a non-200 status yields null.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.util.Log;

import com.cmsc.cmmusic.common.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Has only static methods and keeps no state, and each call opens its own HttpURLConnection.
 */
public final class HttpPost {

	/**
	 * Posts post_data as UTF-8 with 30-second connect and read timeouts. Network failures
	 * propagate as IOException. Returns the response body, read as UTF-8, for status 200 and null
	 * otherwise.
	 */
	public static  String httpConnection(Context context,String post_url, String post_data,ArrayList<String> appInfo) throws IOException {
		// The body is encoded before the headers are set so that Content-length counts bytes, not
		// characters; for example, two Chinese characters give 6 UTF-8 bytes.
		byte[] content = post_data.getBytes("UTF-8");
		URL url = new URL(post_url);
		HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
		// setDoOutput(true) is needed before getOutputStream can send the body.
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setConnectTimeout(30000);
		httpConn.setReadTimeout(30000);
		httpConn.setUseCaches(false);
		httpConn.setRequestMethod("POST");
		// 依次按 token、IMSI、无 IMSI 选择鉴权方式
		if (GetAppInfo.isTokenExist(context)) {
			setTokenAuthorization(context,httpConn);
		}else if (GetAppInfo.getIMSIbyFile(context).trim().length()!=0) {
			// getIMSIbyFile runs here for the test and runs again inside setIMSIAuthorization to
			// fill the IMSI field.
			setIMSIAuthorization(context,httpConn);
		} else {
			// This is the fallback when neither a token nor an IMSI is found, and it sends
			// IMSI="".
			setAuthorization(context,httpConn);
		}
		// Every request property must be set before getOutputStream, because HttpURLConnection
		// throws IllegalStateException once the connection has been opened.
		httpConn.setRequestProperty("Content-length", content.length+"");
		httpConn.setRequestProperty("Accept", "*/*");   
		httpConn.setRequestProperty("Content-Type", "*/*");
		httpConn.setRequestProperty("Connection", "Keep-Alive");  
		httpConn.setRequestProperty("Charset", "UTF-8");


		// The Token header is sent on every request, as an empty value when nothing is stored,
		// alongside the Authorization header.
		httpConn.setRequestProperty("Token", PreferenceUtil.getToken(context));
		httpConn.setRequestProperty("excode", GetAppInfo.getexCode(context));

		OutputStream outStream = httpConn.getOutputStream();
		outStream.write(content);
		outStream.flush();
		outStream.close();
		// getResponseCode waits for the reply. Only 200 leads to a read, and any other status,
		// such as 204 or 404, returns null without touching the body.
		int responseCode=httpConn.getResponseCode();
		Log.i("httpConnection", "responseCode-----" + responseCode);
		if(HttpURLConnection.HTTP_OK==responseCode){
			// 读取响应内容，按 UTF-8 返回
			InputStream in = httpConn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// All chunks are collected before decoding, so a multi-byte UTF-8 character split
			// across two 1024-byte reads still decodes correctly.
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return new String(bos.toByteArray(), "UTF-8");
		}else{
			return null;
		}
	}

	/**
	 * Same request setup as httpConnection, but on status 200 it hands back the open response
	 * stream, which the caller must read and close. Any other status gives null.
	 */
	static InputStream httpConnection1(Context context,String post_url, String post_data) throws IOException {
		byte[] content = post_data.getBytes("UTF-8");
		URL url = new URL(post_url);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setConnectTimeout(30000);
		httpConn.setReadTimeout(30000);
		httpConn.setUseCaches(false);
		httpConn.setRequestMethod("POST");
		// 依次按 token、IMSI、无 IMSI 选择鉴权方式
		if (GetAppInfo.isTokenExist(context)) {
			setTokenAuthorization(context,httpConn);
		}else if (GetAppInfo.getIMSIbyFile(context).trim().length()!=0) {
			setIMSIAuthorization(context,httpConn);
		} else {
			setAuthorization(context,httpConn);
		}
		httpConn.setRequestProperty("Content-length", content.length + "");
		httpConn.setRequestProperty("Accept", "*/*");
		httpConn.setRequestProperty("Content-Type", "*/*");
		httpConn.setRequestProperty("Connection", "Keep-Alive");
		httpConn.setRequestProperty("Charset", "UTF-8");


		httpConn.setRequestProperty("Token", PreferenceUtil.getToken(context));
		httpConn.setRequestProperty("excode", GetAppInfo.getexCode(context));

		OutputStream outStream = httpConn.getOutputStream();
		outStream.write(content);
		outStream.flush();
		outStream.close();
		int responseCode = httpConn.getResponseCode();
		Log.i("httpConnection", "responseCode-----" + responseCode);
		if (HttpURLConnection.HTTP_OK == responseCode) {
			return httpConn.getInputStream();
		} else {
			return null;
		}
	}

	/**
	 * Produces a header of the form OEPAUTH
	 * realm="OEP",IMSI="…",chCode="…",appID="…",pubKey="…",netMode="…",packageName="…",version="…",excode="…",
	 * with each value in double quotes and the fields separated by commas.
	 */
	private static void setIMSIAuthorization(Context context, HttpURLConnection httpConn) {
		httpConn.addRequestProperty("Authorization", "OEPAUTH "
				+ "realm=\"OEP\",IMSI=\"" + GetAppInfo.getIMSIbyFile(context) + 
				"\",chCode=\"" + GetAppInfoInterface.getChannelCode(context) +
				"\",appID=\"" + GetAppInfoInterface.getAppid(context) + 
				"\",pubKey=\""+ GetAppInfoInterface.getSign(context) +
				"\",netMode=\"" + GetAppInfoInterface.getNetMode(context) + 
				"\",packageName=\""+ GetAppInfoInterface.getPackageName(context) + 
				"\",version=\"" + GetAppInfoInterface.getSDKVersion() +
				"\",excode=\"" + GetAppInfo.getexCode(context)+"\"");
	}

	/**
	 * Keeps the same field order as setIMSIAuthorization, but the IMSI value is written as a
	 * literal empty pair of quotes.
	 */
	private static void setAuthorization(Context context, HttpURLConnection httpConn) {
		httpConn.addRequestProperty("Authorization", "OEPAUTH "
				+ "realm=\"OEP\",IMSI=\"\"" + 
				",chCode=\"" + GetAppInfoInterface.getChannelCode(context) +
				"\",appID=\"" + GetAppInfoInterface.getAppid(context) + 
				"\",pubKey=\"" + GetAppInfoInterface.getSign(context) + 
				"\",netMode=\"" + GetAppInfoInterface.getNetMode(context) + 
				"\",packageName=\"" + GetAppInfoInterface.getPackageName(context) + 
				"\",version=\"" + GetAppInfoInterface.getSDKVersion() +
				"\",excode=\"" + GetAppInfo.getexCode(context)+"\"");
	}

	/**
	 * Puts the stored token in place of the IMSI field. The other fields match the other two
	 * builders.
	 */
	private static void setTokenAuthorization(Context context, HttpURLConnection httpConn) {
		httpConn.addRequestProperty("Authorization", "OEPAUTH "
				+ "realm=\"OEP\",Token=\"" + PreferenceUtil.getToken(context) + 
				"\",chCode=\"" + GetAppInfoInterface.getChannelCode(context) +
				"\",appID=\"" + GetAppInfoInterface.getAppid(context) + 
				"\",pubKey=\"" + GetAppInfoInterface.getSign(context) + 
				"\",netMode=\"" + GetAppInfoInterface.getNetMode(context) +
				"\",packageName=\"" + GetAppInfoInterface.getPackageName(context) + 
				"\",version=\"" + GetAppInfoInterface.getSDKVersion() +
				"\",excode=\"" + GetAppInfo.getexCode(context)+"\"");
	}
}
