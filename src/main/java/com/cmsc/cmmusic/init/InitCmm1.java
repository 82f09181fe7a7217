/*
 * Decides whether a SIM card is already initialised with the SDK server and, if not, initialises
 * it. Each card has a marker file (path from XZip.getFilePath) that stores the IMSI it was
 * initialised with. If the file exists and matches the current IMSI, no network call is made.
 * Otherwise the server's check endpoint is asked, and a negative answer leads init to choose
 * between the native initCm call and an SMS flow based on network mode. Every result is a
 * Hashtable with "code" and "desc", and each success writes the marker through XZip.out2 so later
 * checks stop early.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

class InitCmm1 {
	
	/**
	 * Loop state for initSMS polling, reset at the start of every run; being static, it is shared
	 * by all callers.
	 */
	private static boolean flag;

	private static int counter;

	/**
	 * 单卡标识 -1
	 */
	static int SINGLE_CARD = -1;
	/**
	 * 初始化成功业务标识 0
	 */
	static String INIT_SUCCESS = "0";
	/**
	 * 初始化失败业务标识 1
	 */
	static String INIT_FAIL = "1";
	/**
	 * 异常业务标识 -1
	 */
	static String INIT_EXCEPTION = "-1";
	
	/**
	 * Native method : 初始化
	 */
	native static Hashtable<String, String> initCmm1(Context context);

	/**
	 * 单卡校验是否初始化
	 */
	static String initCheck(Context mContext) throws Throwable{
		// SINGLE_CARD (-1) selects the single-card marker file and IMSI lookup in the overload
		// below.
		String imsi = GetAppInfo.getSingleCardIMSI(mContext);
		return initCheck(mContext, SINGLE_CARD, imsi);
	}

	/**
	 * 多卡校验是否初始化
	 * @param mContext
	 * @param imsi	多卡情况下，双卡SIM
	 * @return
	 */
	static String initCheck(Context mContext, int cardId, String imsi) {
		// An invalid IMSI returns "-1" before any file or network access.
		if (!GetAppInfo.isValidityImsi(imsi)) {
			Log.i("SDK_LW_CMM", "no sim");
			return INIT_EXCEPTION;
		}
		File file = new File(XZip.getFilePath(mContext, cardId));

		if (file.exists()) {// 标识文件存在
			// A stored IMSI that differs from the current one means the card was swapped; this
			// method only reports "1" and does not re-initialise, unlike init1.
			if (GetAppInfo.equals(mContext, imsi,
					XZip.fromZIP(mContext, cardId))) {// 卡不变则说明已初始化了
				Log.i("SDK_LW_CMM", "not need initialize ...");
				return INIT_SUCCESS;
			} else
				Log.i("SDK_LW_CMM", "sim is changed");
			// 更换了sim卡则返回初始化失败
			return INIT_FAIL;
		} else {
			String netmode = NetMode.WIFIorMOBILE(mContext);
			//校验
			Hashtable<String, String> ht = httpUrlConnection(mContext, netmode, "http://203.0.113.10:95/sdkServer/checksmsinitreturn", cardId);
			String code = ht.get("code");
			// Any code other than "0" or "1" maps to "-1", including the "-2" from an IOException
			// and the null code from a non-200 response.
			if (INIT_SUCCESS.equals(code)) {
				//校验返回成功时的处理
				XZip.out2(mContext, cardId);
				Log.i("SDK_LW_CMM", "server have pid");
				return INIT_SUCCESS;
			} else if (INIT_FAIL.equals(code)) {
				Log.i("SDK_LW_CMM", "server have no pid");
				return INIT_FAIL;
			}
			return INIT_EXCEPTION;
		}
	}

	/**
	 * 单卡
	 */
	private static Hashtable<String, String> initCmm(Context mContext) throws Throwable {
		String devicemodel = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		String imei = GetAppInfo.getIMEI(mContext);
		String imsi = GetAppInfo.getSingleCardIMSI(mContext);
		Log.i("SDK_LW_CMM", "init1 calling");
		Log.i("SDK_LW_CMM", "ChannelCode=" + GetAppInfo.getChannelCode(mContext)
				+ ", " + "devicemodel=" + devicemodel + ", " + "imei=" + imei
				+ ", " + "release=" + release + ", " + "imsi=" + imsi);
		// Emulator detection only logs; execution continues normally.
		if ("sdk".equals(devicemodel)) {
			Log.i("SDK_LW_CMM", "google_sdk...模拟器运行...not apn setting");
		}
		// A missing IMSI yields code "4" before the carrier check in init1 is reached.
		if (imsi == null || "".equals(imsi)) {
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("code", "4");
			ht.put("desc", "无SIM卡，双卡手机请将中国移动sim插入主卡槽");
			return ht;
		}

		return init1(mContext, imsi, SINGLE_CARD);
	}

	/**
	 * 初始化指定卡
	 * 
	 * @param mContext
	 * @param imsi
	 * @param cardId
	 * @return Hashtable<String,String> 返回初始化结果
	 * 
	 */
	static Hashtable<String, String> init1(Context mContext, String imsi, int cardId) {
		// Cards rejected by isCmCard skip all file and network work and get code "3".
		if (GetAppInfo.isCmCard(imsi)) {
			File file = new File(XZip.getFilePath(mContext, cardId));

			if (file.exists()) {// 标识文件存在
				if (GetAppInfo.equals(mContext, imsi, XZip.fromZIP(mContext, cardId))) {// 卡不变则说明已初始化了
					Log.i("SDK_LW_CMM", "the same file");
					Log.i("SDK_LW_CMM", "init success");
					Hashtable<String, String> ht = new Hashtable<String, String>();
					ht.put("code", INIT_SUCCESS);
					ht.put("desc", "初始化成功");
					return ht;
				} else {
					Log.i("SDK_LW_CMM", "difference file");
					Log.i("SDK_LW_CMM", "sim is changed, initiating");
					// A changed SIM triggers a full init here, and the marker is rewritten only
					// when that init returns "0".
					Hashtable<String, String> initResult = init(mContext, cardId);
					if (InitCmm1.INIT_SUCCESS.equals(initResult.get("code"))) {
						XZip.out2(mContext, cardId);
						Log.i("SDK_LW_CMM", "init success");
					} 
					return initResult;
				}
			} else {
                String netmode = NetMode.WIFIorMOBILE(mContext);
				Hashtable<String, String> checkResult = httpUrlConnection(mContext, netmode, "http://203.0.113.10:95/sdkServer/checksmsinitreturn", cardId);
				String code = checkResult.get("code");
				// With no marker file the server may already hold this card, so a "0" from the
				// check is enough to write the marker without initialising again.
				if (INIT_SUCCESS.equals(code)) {
					//校验返回成功时的处理
					Log.i("SDK_LW_CMM", "server heve pid");
					XZip.out2(mContext, cardId);
					return checkResult;
				} else if (INIT_FAIL.equals(code)) {
					Log.i("SDK_LW_CMM", "server heve no pid, initiating");
					Hashtable<String, String> initResult = init(mContext, cardId);
					if (InitCmm1.INIT_SUCCESS.equals(initResult.get("code"))) {
						XZip.out2(mContext, cardId);
						Log.i("SDK_LW_CMM", "init success");
					}
					return initResult;
				}
				// Codes other than "0" and "1", such as "-2" or a null code, are passed back to
				// the caller unchanged.
				return checkResult;
			}
		} else {
			// 非中国移动卡
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("code", "3");
			ht.put("desc", "请使用中国移动SIM卡，双卡手机请将中国移动sim卡插入主卡槽");
			return ht;
		}

	}

	/**
	 * 根据网络连接方式选择初始化方式：
	 * CMWAP/CMNET 下先调用接口初始化，失败时改用短信初始化；
	 * WIFI/OTHER 下使用短信初始化
	 */
	private static Hashtable<String, String> init(Context mContext, int cardId) {

		String netmode = NetMode.WIFIorMOBILE(mContext);
		if ("CMWAP".equals(netmode) || "CMNET".equals(netmode)) {
			Log.i("SDK_LW_CMM", "netmode " + netmode);
			// On a dual-card device whose data link is on a different SIM (for example cardId 1
			// while simWhichConnected returns 0), the native interface init is not attempted; only
			// SMS can run, or code "14" is returned.
			if (InitCmm1.SINGLE_CARD != cardId && InitCmmInterface.simWhichConnected(mContext) != cardId) {
				if (GetAppInfo.needSmsInit(mContext)) {
					return initSMS(mContext, netmode, cardId);
					
				} else {
					Hashtable<String, String> ht = new Hashtable<String, String>();
					ht.put("code", "14");
					ht.put("desc", "初始化失败");
					return ht;
				}
			} else {
				Log.i("SDK_LW_CMM", "netmode " + netmode + " on_" + cardId);
				// 进行初始化
				Hashtable<String, String> htres = initCm(mContext, cardId);
				// A null result from the native call counts as failure, so SMS becomes the
				// fallback when needSmsInit allows it.
				if (htres == null || !INIT_SUCCESS.equals(htres.get("code"))) {
					if (GetAppInfo.needSmsInit(mContext)) {
						return initSMS(mContext, netmode, cardId);
					} else {
						return htres;
					}
				} else {
					return htres;
				}
			}
		} else if ("WIFI".equals(netmode) || "OTHER".equals(netmode)) {
			Log.i("SDK_LW_CMM", "netmode wifi other " + cardId);
			if (GetAppInfo.needSmsInit(mContext)) {
				return initSMS(mContext, netmode, cardId);
			} else {
				Hashtable<String, String> ht = new Hashtable<String, String>();
				ht.put("code", "14");
				ht.put("desc", "初始化失败");
				return ht;
			}

		}

		else {
			Log.i("SDK_LW_CMM", "netmode--" + netmode);
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("code", "2");
			ht.put("desc", "请检查网络连接");
			return ht;
		}
	}

	/**
	 * 调用接口，发送短信、请求短信初始化返回结果
	 */
	private static Hashtable<String, String> initSMS(Context mContext,
			String netmode, int cardId) {
		// 判断24小时内调用短信初始化次数不能超过3次
		int initCount = Constants.countMap.get("initCount");
		// Once the count reaches 3, code "6" is returned before any SMS is sent.
		if (initCount >= 3) {
			Hashtable<String, String> h = new Hashtable<String, String>();
			h.put("code", "6");
			h.put("desc", "在24小时内短信初始化调用次数不能超过3次。");
			return h;
		}
		send(mContext, cardId);
		Utils.smsCount(mContext);
		// 发短信后程序sleep 5s再进行联网校验
		Log.i("SDK_LW_CMM", "sendSMS sleep");
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			Log.e("SDK_LW_CMM", e.getMessage());
		}
		// Both statics must be reset here, or a previous run's flag=true would skip the loop
		// entirely.
		flag = false;
		counter = 0;
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// The server is polled up to 3 times. A failure on attempt 1 or 2 sleeps 5 s before
		// retrying, and a third failure stops the loop. In the worst case that is 15 s of sleeping
		// plus three requests.
		while (!flag) {
			counter++;
			Log.i("SDK_LW_CMM", "initSMS " + counter);
			ht = httpUrlConnection(mContext, netmode, "http://203.0.113.10:95/sdkServer/checksmsinitreturn", cardId);
			String result = ht.get("code");
			if (INIT_SUCCESS.equals(result)) {
				flag = true;
				break;
			} else {
				if (counter < 3) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						Log.e("SDK_LW_CMM", e.getMessage());
					}
				} else {
					flag = true;
					break;
				}
			}
		}
		// Returns the last check result, so a failed run reports the server's last code (for
		// example "1" or "-2") instead of a fixed failure code.
		return ht;
	}

	/**
	 * Native method : 发送短信
	 */
	native private static void send(Context context, int cardId);

	/**
	 * 调用初始化接口返回回调的结果
	 */
	native private static Hashtable<String, String> initCm(Context context, int cardId);

	/**
	 * 写入请求报文并返回连接的输出流
	 * Before that it adds the Authorization header that identifies the SIM (IMSI digest), in the
	 * form HttpPostCore uses.
	 * 
	 * @param conn
	 *            连接
	 * @param paramBytes
	 *            请求报文
	 * @param url
	 *            请求地址
	 */
	private static OutputStream getOutputStream(Context context,
			HttpURLConnection conn, byte[] paramBytes, String url, int simId)
			throws IOException {
		String imsi;
		try {
			// Any Throwable while reading the IMSI leaves an empty IMSI in the header instead of
			// aborting the request.
			imsi = GetAppInfo.getIMSI(context, GetAppInfo.getIMSI(context, simId), simId);
		} catch (Throwable e) {
			imsi = "";
		}
		// Request properties must be added before getOutputStream, because opening the stream
		// connects and HttpURLConnection rejects header changes after connecting.
		conn.addRequestProperty("Authorization", "OEPAUTH realm=\"OEP\",IMSI=\""
				+ imsi + "\",appID=\""
				+ GetAppInfoInterface.getAppid(context) + "\",pubKey=\""
				+ GetAppInfoInterface.getSign(context) + "\",netMode=\""
				+ GetAppInfoInterface.getNetMode(context)
				+ "\",packageName=\""
				+ GetAppInfoInterface.getPackageName(context)
				+ "\",version=\"" + "C5.4"
				+ "\",excode=\"" + GetAppInfo.getexCode(context) + "\"");
		OutputStream os = conn.getOutputStream();
		// The body is written here, so the caller's getResponseCode sends the completed request.
		os.write(paramBytes);
		os.flush();
		return os;
	}

	/**
	 * httpurlconnection 请求
	 * 
	 * @param mContext
	 *            申请对象
	 * @param netMode
	 *            网络得模式
	 * @param address
	 *            请求地址
	 */
	private static Hashtable<String, String> httpUrlConnection(
			Context mContext, String netMode, String address, int simId) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		HttpURLConnection conn = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;
		InputStream in = null;

		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The body is an empty request element; the card and app are identified only through
			// the Authorization header added in getOutputStream.
			String payload = "<?xml version='1.0' encoding='UTF-8'?>"
					+ "<request>"
					+ "</request>";

			byte[] paramBytes = payload.getBytes("UTF-8");
			// The length is the UTF-8 byte count, matching exactly what getOutputStream writes.
			conn.setRequestProperty("Content-length",
					"" + paramBytes.length);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Charset", "UTF-8");

			os = getOutputStream(mContext, conn, paramBytes, address, simId);

			int responseCode = conn.getResponseCode();
            // A non-200 response skips parsing and reaches the final return with an empty table,
            // so callers see a null "code".
            if (HttpURLConnection.HTTP_OK == responseCode) {
                bos = new ByteArrayOutputStream();
                in = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                // Reads in 1024-byte chunks until end of stream, so the whole response is buffered
                // before parsing.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, len);
                    bos.flush();
                }
                String response = new String(bos.toByteArray(), "UTF-8");
                // Each PullXMLTool call gets a fresh stream built from the same bytes, because
                // parsing consumes its input.
                String code = PullXMLTool.pull2Result(PullXMLTool
                        .byte2InputStream(response.getBytes("UTF-8")));
                String desc = PullXMLTool.pull2ResultDesc(PullXMLTool
                        .byte2InputStream(response.getBytes("UTF-8")));
                ht.put("code", code);
                ht.put("desc", desc);

                return ht;
            }
		} catch (IOException e) {
			// Any IOException, including a 30 s connect or read timeout, becomes code "-2".
			Log.e("SDK_LW_CMM", e.getMessage());
			ht.put("code", "-2");
			ht.put("desc", "connection timeout and so on（网络不通，稍后再试）");
			return ht;
		} finally {
			// The cleanup runs after the early returns as well, closing whichever streams were
			// opened.
			if (conn != null)
				conn.disconnect();
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return ht;
	}
}
