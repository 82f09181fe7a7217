/*
 * Sends HTTP requests to a server and hands back the response only when the status is 200,
 * returning null for any other status. There are three kinds of request: a POST with a UTF-8
 * string body, a multipart POST that uploads one file, and a GET. Each request gets an
 * Authorization header chosen in a fixed order: an explicit value if one is given, then the stored
 * token, then a non-blank IMSI, and finally a form with an empty IMSI. Every request also carries
 * "Token" and "excode" headers. The byte and string variants read the whole POST response and
 * close its stream; the stream-returning methods leave closing the stream to the caller.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.util.Log;

import com.cmsc.cmmusic.init.GetAppInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Has no fields beyond the log tag, and every method is static, so no state is carried from one
 * request to the next.
 */
final class HttpPostCore {

	private static final String TAG = "HttpPostCore";

	/**
	 * 向服务器发送请求
	 * 
	 * @param context
	 * @param address
	 * @param requestString
	 * @return byte[]
	 * @throws IOException
	 */
	static byte[] httpConnectionToByte(Context context, String address,
			String requestString) throws IOException {
		Log.d("requestString", requestString);

		InputStream inStream = httpConnection(context, address, requestString);

		// A null stream means the server answered with something other than 200, and that null is
		// passed on to the caller. I/O failures are not caught and still propagate as IOException.
		if (inStream == null) {
			return null;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			// Copies the body in chunks of up to 1024 bytes until read returns -1, and the loop
			// handles short reads. For example, a 2500-byte body could arrive as 1024 + 1024 +
			// 452. The finally block closes the stream even if a read throws.
			while ((len = inStream.read(buffer, 0, 1024)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}

		buffer = null;
		byte[] response = outStream.toByteArray();
		Log.d(address, "responseBody------------\r\n"
				+ new String(outStream.toByteArray(), "UTF-8"));

		return response;
	}

	/**
	 * 向服务器发送请求
	 *
	 * @return the answer decoded as UTF-8, or null when the server answered other than 200
	 */
	static String httpConnectionToString(Context context, String address,
			String requestString) throws IOException {
		byte[] response = httpConnectionToByte(context, address, requestString);
		return response == null ? null : new String(response, "UTF-8");
	}

	/**
	 * 向服务器发送请求
	 * 
	 * @param context
	 * @param address
	 * @param requestString
	 * @return InputStream
	 * @throws IOException
	 */
	static InputStream httpConnection(Context context, String address,
			String requestString) throws IOException {
		// Passing null as the authorization makes the overload below pick the token, IMSI or
		// blank-IMSI scheme on its own.
		return httpConnection(context, address, requestString, null);
	}

	/**
	 * 向服务器发送请求, with the given Authorization value; a null one picks the scheme below.
	 */
	static InputStream httpConnection(Context context, String address,
			String requestString, String authorization) throws IOException {
		Log.d("requestString", requestString);

		// The body is encoded once so that Content-length counts bytes rather than characters. For
		// example, "音乐" is 2 characters but 6 UTF-8 bytes.
		byte[] requestStringBytes = requestString.getBytes("UTF-8"); // 请求 内容

		Log.i("httpConnection", "address----" + address);

		URL url = new URL(address);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		// setDoOutput(true) must be set before getOutputStream is called, or the POST body cannot
		// be written.
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setConnectTimeout(30000);// 设置连接超时为30秒
		httpConn.setReadTimeout(30000);// 设置读取超时为30秒
		httpConn.setUseCaches(false);
		httpConn.setRequestMethod("POST");

		// The order of these branches sets precedence. An explicit value always wins. A stored
		// token beats the IMSI, and an IMSI that is empty or only whitespace counts as absent.
		if (authorization != null) {
			httpConn.addRequestProperty("Authorization", authorization);
		} else if (GetAppInfoInterface.isTokenExist(context)) {
			setTokenAuthorization(context, httpConn);
		} else if (GetAppInfoInterface.getIMSI(context).trim().length() != 0) {
			setIMSIAuthorization(context, httpConn);
		} else {
			setAuthorization(context, httpConn);
		}

		httpConn.setRequestProperty("Content-length", ""
				+ requestStringBytes.length);
		httpConn.setRequestProperty("Accept", "*/*");
		httpConn.setRequestProperty("Content-Type", "*/*");
		httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
		httpConn.setRequestProperty("Charset", "UTF-8");

		// The token is sent as its own header no matter which Authorization scheme was chosen
		// above.
		httpConn.setRequestProperty("Token", PreferenceUtil.getToken(context));

		httpConn.setRequestProperty("excode", GetAppInfo.getexCode(context));
		Log.d("excode", "excode = " + httpConn.getRequestProperty("excode"));

		Log.i("httpConnection", "output before");

		// The body has to be fully written and the stream closed before getResponseCode, which
		// finishes the request and reads the status line.
		OutputStream output = httpConn.getOutputStream();
		output.write(requestStringBytes);
		output.flush();
		Log.i("httpConnection", "output flush");
		output.close();

		int responseCode = httpConn.getResponseCode();
		Log.i("httpConnection", "responseCode-----" + responseCode);

		// Only 200 counts as success. Codes such as 201, 204 or 500 all produce null, and the
		// error body is not read. Whoever receives the returned stream must close it.
		if (HttpURLConnection.HTTP_OK == responseCode) { // 连接成功
			return httpConn.getInputStream();
		}
		return null;
	}

	/**
	 * 向服务器发送文件
	 * 
	 * @param context
	 * @param address
	 * @param file
	 * @return InputStream
	 * @throws IOException
	 */
	static InputStream httpConnection(Context context, String address,
			File file) throws IOException {

		Log.i("httpConnection", "address----" + address);

		URL url = new URL(address);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		// Uploads use 100-second timeouts instead of the 30 seconds used for string POSTs, which
		// leaves room for large files.
		httpConn.setConnectTimeout(100000);// 设置连接超时为100秒
		httpConn.setReadTimeout(100000);// 设置读取超时为100秒
		httpConn.setUseCaches(false);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接

		if (GetAppInfoInterface.isTokenExist(context)) {
			setTokenAuthorization(context, httpConn);
		} else if (GetAppInfoInterface.getIMSI(context).trim().length() != 0) {
			setIMSIAuthorization(context, httpConn);
		} else {
			setAuthorization(context, httpConn);
		}
		httpConn.setRequestProperty("Token", PreferenceUtil.getToken(context));

		httpConn.setRequestProperty("excode", GetAppInfo.getexCode(context));

		httpConn.setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		httpConn.setRequestProperty("Charsert", "UTF-8");

		// Each part opens with "--" plus this boundary, and the body ends with "--" plus the
		// boundary plus "--". The same value must appear in the Content-Type header.
		String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
		httpConn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + BOUNDARY);

		DataOutputStream dos = new DataOutputStream(
				httpConn.getOutputStream());

		Log.d("excode", "excode = " + httpConn.getRequestProperty("excode"));

		Log.i("httpConnection", "output before");

		DataOutputStream output = new DataOutputStream(
				httpConn.getOutputStream());

		// Builds the part header: the delimiter line, a disposition that names the form field
		// "file" and the file's own name, a binary content type, and a blank line that separates
		// the headers from the content.
		StringBuilder sb = new StringBuilder();
		final String PREFIX = "--";
		final String LINE_END = "\r\n";
		sb.append(PREFIX);
		sb.append(BOUNDARY);
		sb.append(LINE_END);
		sb.append("Content-Disposition: form-data;name=\"file\";filename=\""
				+ file.getName() + "\"" + LINE_END);
		sb.append("Content-Type: " + "application/octet-stream" + LINE_END);
		sb.append(LINE_END);
		// getBytes() with no argument uses the platform default charset, so a non-ASCII file name
		// is encoded in that charset rather than a fixed one.
		output.write(sb.toString().getBytes());

		Log.d(TAG, file.getName());
		InputStream is = new FileInputStream(file);
		byte[] bytes = new byte[1024];
		int len = 0;
		try {
			// Copies the file into the request in chunks of up to 1024 bytes. The finally block
			// closes the file stream even if a write fails.
			while ((len = is.read(bytes)) != -1) {
				output.write(bytes, 0, len);
				output.flush();
			}
		} finally {
			is.close();
		}

		// The leading CRLF ends the file content before the closing delimiter, and the trailing
		// "--" marks the last part.
		output.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
		output.flush();
		output.close();

		int responseCode = httpConn.getResponseCode();
		Log.i("httpConnection", "responseCode-----" + responseCode);

		if (HttpURLConnection.HTTP_OK == responseCode) { // 连接成功
			return httpConn.getInputStream();
		}
		return null;
	}

	/**
	 * Builds the IMSI scheme: realm OEP, followed by the IMSI, app id, signature as pubKey,
	 * network mode, package name, fixed version C5.4 and excode, each in quotes.
	 * addRequestProperty is called once per connection here, so only one Authorization value is
	 * sent.
	 */
	private static void setIMSIAuthorization(Context context,
			HttpURLConnection httpConn) {
		httpConn.addRequestProperty(
				"Authorization",
				"OEPAUTH realm=\"OEP\",IMSI=\""
						+ GetAppInfoInterface.getIMSI(context) + "\",appID=\""
						+ GetAppInfoInterface.getAppid(context) + "\",pubKey=\""
						+ GetAppInfoInterface.getSign(context) + "\",netMode=\""
						+ GetAppInfoInterface.getNetMode(context)
						+ "\",packageName=\""
						+ GetAppInfoInterface.getPackageName(context)
						+ "\",version=\"" + "C5.4"
						+ "\",excode=\"" + GetAppInfo.getexCode(context) + "\"");
	}

	/**
	 * Fallback when no token exists and the IMSI is blank. The fields and their order match the
	 * IMSI scheme, but the IMSI value is left empty.
	 */
	private static void setAuthorization(Context context,
			HttpURLConnection httpConn) {
		httpConn.addRequestProperty(
				"Authorization",
				"OEPAUTH realm=\"OEP\",IMSI=\"\",appID=\""
						+ GetAppInfoInterface.getAppid(context) + "\",pubKey=\""
						+ GetAppInfoInterface.getSign(context) + "\",netMode=\""
						+ GetAppInfoInterface.getNetMode(context)
						+ "\",packageName=\""
						+ GetAppInfoInterface.getPackageName(context)
						+ "\",version=\"" + "C5.4"
						+ "\",excode=\"" + GetAppInfo.getexCode(context) + "\"");
	}

	/**
	 * Used whenever a token is stored. The stored token takes the place of the IMSI field, and the
	 * remaining fields stay the same.
	 */
	private static void setTokenAuthorization(Context context,
			HttpURLConnection httpConn) {
		httpConn.addRequestProperty(
				"Authorization",
				"OEPAUTH realm=\"OEP\",Token=\""
						+ PreferenceUtil.getToken(context) + "\",appID=\""
						+ GetAppInfoInterface.getAppid(context) + "\",pubKey=\""
						+ GetAppInfoInterface.getSign(context) + "\",netMode=\""
						+ GetAppInfoInterface.getNetMode(context)
						+ "\",packageName=\""
						+ GetAppInfoInterface.getPackageName(context)
						+ "\",version=\"" + "C5.4"
						+ "\",excode=\"" + GetAppInfo.getexCode(context) + "\"");
	}

	/**
	 * 向服务器发送请求
	 * 
	 * @param mContext
	 * @param address
	 * @return InputStream
	 * @throws IOException
	 */
	public static InputStream httpConnectionGet(Context mContext, String address)
			throws IOException {

		Log.i("httpConnection", "address----" + address);

		URL url = new URL(address);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		// A GET sends no body, so output is turned off and no Content-length is set.
		httpConn.setDoOutput(false);
		httpConn.setDoInput(true);
		httpConn.setConnectTimeout(100000);// 设置连接超时为100秒
		httpConn.setReadTimeout(100000);// 设置读取超时为100秒
		httpConn.setUseCaches(false);
		httpConn.setRequestMethod("GET");

		if (GetAppInfoInterface.isTokenExist(mContext)) {
			setTokenAuthorization(mContext, httpConn);
		} else if (GetAppInfoInterface.getIMSI(mContext).trim().length() != 0) {
			setIMSIAuthorization(mContext, httpConn);
		} else {
			setAuthorization(mContext, httpConn);
		}

		httpConn.setRequestProperty("Accept", "*/*");
		httpConn.setRequestProperty("Content-Type", "*/*");
		httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
		httpConn.setRequestProperty("Charset", "UTF-8");

		httpConn.setRequestProperty("Token", PreferenceUtil.getToken(mContext));

		httpConn.setRequestProperty("excode", GetAppInfo.getexCode(mContext));
		Log.d("excode", "excode = " + httpConn.getRequestProperty("excode"));

		Log.i("httpConnection", "output before");

		// getResponseCode opens the connection and sends the request, because nothing is written
		// beforehand. Only a 200 response yields a stream.
		int responseCode = httpConn.getResponseCode();
		Log.i("httpConnection", "responseCode-----" + responseCode);

		if (HttpURLConnection.HTTP_OK == responseCode) { // 连接成功
			return httpConn.getInputStream();
		}
		return null;
	}
}
