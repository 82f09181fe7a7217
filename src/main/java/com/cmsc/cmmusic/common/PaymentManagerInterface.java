/*
 * Wraps the SDK's member, account, payment and ordering calls for the service at one fixed host.
 * Interactive flows (register, login, transfer) are packed into a Bundle and handed to
 * CMMusicActivity, which reports back through the caller's callback. Query calls build an XML
 * fragment from escaped arguments, wrap it with EnablerInterface.buildRequsetXml, and post it with
 * HttpPostCore.httpConnection. The response stream goes to a matching pull-parser method that
 * fills a result object. Order calls build the same kind of request but pass it to
 * MiguSdkUtil.buildOrderParam instead of posting it here. No state is shared between calls, and
 * every network method turns any exception into a null return.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.cmsc.cmmusic.common.data.AccountInfo;
import com.cmsc.cmmusic.common.data.AccountResult;
import com.cmsc.cmmusic.common.data.BizInfoNet;
import com.cmsc.cmmusic.common.data.DownloadRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.PayPolicy;
import com.cmsc.cmmusic.common.data.PaymentInfo;
import com.cmsc.cmmusic.common.data.PaymentResult;
import com.cmsc.cmmusic.common.data.PaymentUserInfo;
import com.cmsc.cmmusic.common.data.RechargeResult;
import com.cmsc.cmmusic.common.data.RegistResult;
import com.cmsc.cmmusic.common.data.RegistRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.UserResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

class PaymentManagerInterface {
	/**
	 * The "PrioritySMS" flag travels in the Bundle, so CMMusicActivity decides how the flag is
	 * used; the registration result arrives only through the callback, never as a return value.
	 */
	public static void regist(Context mContext, boolean prioritySendSms, final CMMusicCallback<RegistResult> callback) {
		Bundle info = new Bundle();
		info.putBoolean("PrioritySMS", prioritySendSms);
		CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_REGIST, callback);
	}

	/**
	 * Same Bundle layout as regist, but the activity is opened with the login type constant.
	 */
	public static void login(Context mContext, boolean prioritySendSms, final CMMusicCallback<Result> callback) {
		Bundle info = new Bundle();
		info.putBoolean("PrioritySMS", prioritySendSms);
		CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_LOGIN, callback);
	}

	/**
	 * Adds the "UID" key next to "PrioritySMS"; both keys must match what CMMusicActivity reads
	 * for the transfer type.
	 */
	public static void transfer(Context mContext, boolean prioritySendSms, String UID, final CMMusicCallback<Result> callback) {
		Bundle info = new Bundle();
		info.putString("UID", UID);
		info.putBoolean("PrioritySMS", prioritySendSms);
		CMMusicActivity.showActivityDefault(mContext, info, CMMusicActivity.TYPE_TRANSFER, callback);
	}

	/*
	 * 查询用户
	 */

	public static RegistRsp checkMember(Context mContext, String accountName) {
		// Every caller-supplied value is escaped before it is spliced into the fragment, so a name
		// such as "a<b" is sent as "a&lt;b" and cannot add elements. A null argument stays null
		// and Java string concatenation then sends the literal text "null" inside the tag.
		String request = "<accountName>" + escapeXml(accountName) + "</accountName>";
		request = EnablerInterface.buildRequsetXml(request);
		try {
			return XmlPullParserUtils.getRegistResult(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/member/check", request));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The request carries both UID and accountName, and the reply is read by getUserResult; a null
	 * stream from the connection also ends as null.
	 */
	public static UserResult queryMember(Context mContext, String UID, String accountName) {
		String request = "<UID>" + escapeXml(UID) + "</UID><accountName>" + escapeXml(accountName) + "</accountName>";
		request = EnablerInterface.buildRequsetXml(request);
		try {
			return getUserResult(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/member/query", request));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static UserResult updateMember(Context mContext, String UID, Map<String, String> userInfo) {
		try {

			// Unlike the other calls, this request is written whole by writeUpdateMemberRequest
			// and is not passed through buildRequsetXml, so the server receives a bare <request>
			// document.
			String request = writeUpdateMemberRequest(UID, userInfo);
			return getUserResult(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/member/update", request));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 账户
	 */

	public static AccountResult queryAccount(Context mContext, String UID, String type) {
		// The reply is parsed by getAccountResult, which fills only the flat balance and status
		// fields.
		String request = "<UID>" + escapeXml(UID) + "</UID><type>" + escapeXml(type) + "</type>";
		request = EnablerInterface.buildRequsetXml(request);
		try {
			return getAccountResult(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/account/query", request));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * All five filters are always sent, even when null; the reply is a list of PaymentInfo records
	 * parsed by the stream overload of the same name.
	 */
	public static PaymentResult getPaymentResult(Context mContext, String UID, String type, String tradeNum, String startTime,
												 String endTime) {
		String request = "<UID>" + escapeXml(UID) + "</UID><type>" + escapeXml(type) + "</type>" + "<tradeNum>" + escapeXml(tradeNum) + "</tradeNum>"
				+ "<startTime>" + escapeXml(startTime) + "</startTime>" + "<endTime>" + escapeXml(endTime) + "</endTime>";
		request = EnablerInterface.buildRequsetXml(request);

		try {
			return getPaymentResult(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/account/paymentInfo", request));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same PaymentResult parser as getPaymentResult, so transfer records come back as
	 * PaymentInfo entries.
	 */
	public static PaymentResult getTransferResult(Context mContext, String UID, String type, String startTime, String endTime) {
		String request = "<UID>" + escapeXml(UID) + "</UID><type>" + escapeXml(type) + "</type>" + "<startTime>" + escapeXml(startTime) + "</startTime>"
				+ "<endTime>" + escapeXml(endTime) + "</endTime>";
		request = EnablerInterface.buildRequsetXml(request);
		try {
			return getPaymentResult(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/account/transferInfo", request));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getPayments(Context mContext) {

		try {
			// This call posts an empty body and gets back raw text, not a parsed object; the
			// private stream overload decodes it.
			return getPayments(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/account/bank", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RechargeResult getRechargeResult(Context mContext, String UID, String type, String amount) {
		String request = "<UID>" + escapeXml(UID) + "</UID><type>" + escapeXml(type) + "</type>" + "<amount>" + escapeXml(amount) + "</amount>";
		request = EnablerInterface.buildRequsetXml(request);
		try {

			// The recharge reply is parsed by getRechargeResult, which first repairs stray
			// ampersands so that a redirect URL holding query parameters can be read.
			return getRechargeResult(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/account/recharge", request));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 普通计费
	 */
	public static Result getOrderOpenResult(Context mContext, String UID, String type, String amount,
			final CMMusicCallback<Result> callback) {
		String request = "<UID>" + escapeXml(UID) + "</UID><type>" + escapeXml(type) + "</type>" + "<amount>" + escapeXml(amount) + "</amount>";
		request = EnablerInterface.buildRequsetXml(request);
        String serviceId = "";
        if("0".equals(type)){
            serviceId = "600927002000005003";
        }else if("1".equals(type)){
            serviceId = "600927002000005001";
        }else if("2".equals(type)){
            serviceId = "600927002000005002";
        }
        // MiguSdkUtil.buildOrderParam receives the context, the order/open endpoint and the
        // wrapped request; nothing from that call is read back in this method.
        MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.1:95/sdkServer/1.0/pay/order/open", request);
        return null;
	}


	public static PayPolicy getPayPolicy(Context mContext, String UID, String musicId) {
		String request = "<UID>" + escapeXml(UID) + "</UID><musicId>" + escapeXml(musicId) + "</musicId>";
		request = EnablerInterface.buildRequsetXml(request);
		try {
			// The policy reply lists the available BizInfos entries for this musicId; their
			// bizCode values are the kind of code the download methods below send.
			return getPayPolicy(HttpPostCore.httpConnection(mContext,
					"http://203.0.113.1:95/sdkServer/1.0/pay/order/policy", request));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void getFullSongDownload(Context mContext, String UID, String musicId, String bizCode,
			final CMMusicCallback<OrderResult> callback) {
		// The bizCode is escaped like the other fields and sent together with UID and musicId.
		String request = "<UID>" + escapeXml(UID) + "</UID><musicId>" + escapeXml(musicId) + "</musicId><bizCode>"

		+ escapeXml(bizCode) + "</bizCode>";
		request = EnablerInterface.buildRequsetXml(request);
        // The full-song order uses the sdownlink endpoint; getVibrateDownload is identical except
        // for its endpoint.
        MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.1:95/sdkServer/1.0/pay/order/sdownlink", request);
	}

	public static void getVibrateDownload(Context mContext, String UID, String musicId, String bizCode,
			final CMMusicCallback<OrderResult> callback) {
		String request = "<UID>" + escapeXml(UID) + "</UID><musicId>" + escapeXml(musicId) + "</musicId><bizCode>"

		+ escapeXml(bizCode) + "</bizCode>";
		request = EnablerInterface.buildRequsetXml(request);
        // Only the endpoint differs from getFullSongDownload (rdownlink instead of sdownlink).
        MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.1:95/sdkServer/1.0/pay/order/rdownlink", request);
	}

	/*
	 * 
	 * 以下接口只在SDK内部使用
	 */
	static UserResult getUserResult(InputStream resultStream) throws IOException, XmlPullParserException {

		// A null stream means the connection produced no body; returning null here matches the
		// null the public callers return on failure.
		if (resultStream == null) {

			return null;
		}
		// The parser tracks the currently open AccountInfo and UserInfo in locals; each child tag
		// writes into whichever object is open at that moment.
		UserResult result = new UserResult();
		ArrayList<AccountInfo> accountInfoList = null;

		PaymentUserInfo userInfo = null;
		AccountInfo accountInfo = null;
		Map<String, String> ext = null;
		String key = null, value = null;
		try {
			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullParserFactory.newPullParser();

			parser.setInput(resultStream, "UTF-8");

			// Tag names are matched with equalsIgnoreCase, so the server's capitalisation does not
			// matter. Each nextText() call leaves the parser on that leaf's end tag, so the
			// END_TAG case sees only container elements.
			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {

				String nodeName = parser.getName();
				switch (i) {
				case XmlPullParser.START_TAG: {
					// resCode, resMsg and registerMode go straight onto the result object,
					// wherever they appear in the document.
					if (nodeName.equalsIgnoreCase("resCode")) {
						result.setResCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resMsg")) {
						result.setResMsg(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("AccountInfo")) {
						accountInfo = new AccountInfo();
					} else if (nodeName.equalsIgnoreCase("accountName")) {
						accountInfo.setAccountName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("accountType")) {
						accountInfo.setAccountType(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("verified")) {
						accountInfo.setVerified(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("createTime")) {
						// createTime and updateTime are shared by both record types. They go to
						// the AccountInfo while one is open, which is why the AccountInfo end tag
						// resets it to null. Otherwise they go to the UserInfo if one exists, and
						// are dropped if neither does.
						if (accountInfo != null) {
							accountInfo.setCreateTime(parser.nextText());
						} else if (userInfo != null) {
							userInfo.setCreateTime(parser.nextText());
						}
					} else if (nodeName.equalsIgnoreCase("updateTime")) {
						if (accountInfo != null) {
							accountInfo.setUpdateTime(parser.nextText());
						} else if (userInfo != null) {
							userInfo.setUpdateTime(parser.nextText());
						}
					} else if (nodeName.equalsIgnoreCase("UserInfo")) {
						// Starting a UserInfo also starts a fresh ext map, so extension pairs from
						// an earlier UserInfo are not carried over.
						userInfo = new PaymentUserInfo();
						ext = new HashMap<String, String>();
					} else if (nodeName.equalsIgnoreCase("identityID")) {
						userInfo.setIdentityID(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("userInfo")) {
						ext = new HashMap<String, String>();
					} else if (nodeName.equalsIgnoreCase("key")) {
						// Pairs rely on order: each value is stored under the most recent key, so
						// a value with no key before it is stored under null. A repeated key
						// overwrites the earlier value in the HashMap.
						key = parser.nextText();
					} else if (nodeName.equalsIgnoreCase("value")) {
						value = parser.nextText();
						ext.put(key, value);
					} else if (nodeName.equalsIgnoreCase("registerMode")){
                        result.setRegisterMode(parser.nextText());
                    }
					break;
				}
				case XmlPullParser.END_TAG: {
					// The list is created and attached to the result on the first closed
					// AccountInfo, so a reply with no accounts leaves the result's list unset
					// rather than empty.
					if (nodeName.equalsIgnoreCase("AccountInfo")) {
						if (accountInfoList == null) {
							accountInfoList = new ArrayList<AccountInfo>();
							result.setAccountInfoList(accountInfoList);
						}
						accountInfoList.add(accountInfo);
						accountInfo = null;
					} else if (nodeName.equalsIgnoreCase("UserInfo")) {
						// The ext map collected since the UserInfo start tag is attached only here
						// at the close, and then the UserInfo becomes the result's user info.
						if (userInfo != null) {
							userInfo.setExt(ext);
						}
						result.setUserInfo(userInfo);
					}

				}

				}
			}
		} finally {
			// The stream is closed here even when parsing throws; close errors are swallowed so
			// they cannot hide the parse exception that goes to the caller.
			try {
				if (resultStream != null) {
					resultStream.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * The reply is flat: each recognised tag sets one field, and if a tag repeats, the last
	 * occurrence wins.
	 */
	static AccountResult getAccountResult(InputStream resultStream) throws IOException, XmlPullParserException {
		if (resultStream == null) {
			return null;
		}
		AccountResult result = new AccountResult();
		try {

			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(resultStream, "UTF-8");
			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {
				String nodeName = parser.getName();
				switch (i) {
				case XmlPullParser.START_TAG: {
					if (nodeName.equalsIgnoreCase("resCode")) {
						result.setResCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resMsg")) {
						result.setResMsg(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("balance")) {
						result.setBalance(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("accountStatus")) {
						result.setAccountStatus(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("passwordFlag")) {
						result.setPasswordFlag(parser.nextText());
					}
					break;
				}
				case XmlPullParser.END_TAG: {

				}
				}
			}
		} finally {
			try {
				if (resultStream != null) {
					resultStream.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * Same flat parsing pattern as getAccountResult, reading the download URL and key; a null
	 * stream returns null.
	 */
	static DownloadRsp getDownloadRsp(InputStream resultStream) throws IOException, XmlPullParserException {
		if (resultStream == null) {
			return null;
		}
		DownloadRsp result = new DownloadRsp();
		try {

			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();

			parser.setInput(resultStream, "UTF-8");
			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {
				String nodeName = parser.getName();
				switch (i) {
				case XmlPullParser.START_TAG: {
					if (nodeName.equalsIgnoreCase("resCode")) {
						result.setResCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resMsg")) {
						result.setResMsg(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("downUrl")) {
						result.setDownUrl(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("downloadKey")) {
						result.setDownloadKey(parser.nextText());
					}
					break;
				}
				case XmlPullParser.END_TAG: {

				}
				}
			}
		} finally {
			try {
				if (resultStream != null) {
					resultStream.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * One PaymentInfo is built per PaymentInfo element, and it is appended to the list when the
	 * element closes.
	 */
	static PaymentResult getPaymentResult(InputStream resultStream) throws IOException, XmlPullParserException {

		if (resultStream == null) {

			return null;
		}
		PaymentResult result = new PaymentResult();
		ArrayList<PaymentInfo> paymentInfoList = null;

		PaymentInfo paymentInfo = null;
		try {

			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullParserFactory.newPullParser();

			parser.setInput(resultStream, "UTF-8");

			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {

				String nodeName = parser.getName();
				switch (i) {
				case XmlPullParser.START_TAG: {
					if (nodeName.equalsIgnoreCase("resCode")) {
						result.setResCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resMsg")) {
						result.setResMsg(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("PaymentInfo")) {
						paymentInfo = new PaymentInfo();
					} else if (nodeName.equalsIgnoreCase("identityID")) {
						// The detail tags write into whichever PaymentInfo was most recently
						// started.
						paymentInfo.setIdentityID(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("currencyType")) {
						paymentInfo.setCurrencyType(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("tradeNum")) {
						paymentInfo.setTradeNum(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("optType")) {
						paymentInfo.setOptType(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("amount")) {
						paymentInfo.setAmount(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("relationID")) {
						paymentInfo.setRelationID(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("orderNum")) {
						paymentInfo.setOrderNum(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("orderContent")) {
						paymentInfo.setOrderContent(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("orderDesc")) {
						paymentInfo.setOrderDesc(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("oldBalance")) {
						paymentInfo.setOldBalance(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("dealResult")) {
						paymentInfo.setDealResult(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("optTime")) {
						paymentInfo.setOptTime(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("accessPlatformID")) {
						paymentInfo.setAccessPlatformID(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("payChannel")) {
						paymentInfo.setPayChannel(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("description")) {
						paymentInfo.setDescription(parser.nextText());
					}

					break;
				}
				case XmlPullParser.END_TAG: {
					// As in getUserResult, the list is attached on the first closed record, so
					// zero records leave it unset.
					if (nodeName.equalsIgnoreCase("PaymentInfo")) {
						if (paymentInfoList == null) {
							paymentInfoList = new ArrayList<PaymentInfo>();
							result.setPaymentInfoList(paymentInfoList);
						}
						paymentInfoList.add(paymentInfo);
					}

				}

				}
			}
		} finally {
			try {
				if (resultStream != null) {
					resultStream.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * Collects BizInfos entries into a list, while sequencesID and monLevel are stored on the
	 * policy itself, wherever they appear.
	 */
	static PayPolicy getPayPolicy(InputStream resultStream) throws IOException, XmlPullParserException {

		if (resultStream == null) {

			return null;
		}
		PayPolicy orderPolicy = new PayPolicy();
		ArrayList<BizInfoNet> bizInfosList = null;

		BizInfoNet bizInfo = null;

		try {

			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullParserFactory.newPullParser();

			parser.setInput(resultStream, "UTF-8");

			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {

				String nodeName = parser.getName();
				switch (i) {
				case XmlPullParser.START_TAG: {
					if (nodeName.equalsIgnoreCase("resCode")) {
						orderPolicy.setResCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resMsg")) {
						orderPolicy.setResMsg(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("BizInfos")) {
						// Each BizInfos element starts a new BizInfoNet, and the bizCode, price,
						// desc, offReason and resource tags that follow fill it.
						bizInfo = new BizInfoNet();
					} else if (nodeName.equalsIgnoreCase("bizCode")) {
						bizInfo.setBizCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("bizType")) {
						bizInfo.setBizType(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("originalPrice")) {
						bizInfo.setOriginalPrice(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("salePrice")) {
						bizInfo.setSalePrice(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("desc")) {
						bizInfo.setDesc(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("offReason")) {
						bizInfo.setOffReason(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resource")) {
						bizInfo.setResource(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("sequencesID")) {
						orderPolicy.setSequencesID(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("monLevel")) {
						orderPolicy.setMonLevel(parser.nextText());
					}

					break;
				}
				case XmlPullParser.END_TAG: {

					// The entry is added at its close; the list is attached to the policy only
					// when the first entry closes.
					if (nodeName.equalsIgnoreCase("BizInfos")) {

						if (bizInfosList == null) {
							bizInfosList = new ArrayList<BizInfoNet>();
							orderPolicy.setBizInfos(bizInfosList);
						}
						bizInfosList.add(bizInfo);
					}

				}

				}
			}
		} finally {
			try {
				if (resultStream != null) {
					resultStream.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return orderPolicy;
	}

	/**
	 * Buffers the whole body in memory so the text can be corrected before parsing. The parsing
	 * after that follows the same flat pattern as getAccountResult.
	 */
	static RechargeResult getRechargeResult(InputStream resultStream) throws IOException, XmlPullParserException {
		if (resultStream == null) {
			return null;
		}
		
		String responseXml = null;
		
		// Reads in 1024-byte chunks until read returns -1, then closes the original stream before
		// the rebuilt one replaces it.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(); // 创建内存缓冲区
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = resultStream.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);
		resultStream.close();
		data = null;
		responseXml = new String(outStream.toByteArray(),"UTF-8");
		
		// 转义裸露的&，使响应可按XML解析
		responseXml = responseXml.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
		
		// After the replacement above, "a=1&b=2" becomes "a=1&amp;b=2", while "&lt;" and "&#38;"
		// are left alone. The parser turns "&amp;" back into "&", so the redirect URL keeps its
		// original text.
		resultStream = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
		
		
		RechargeResult result = new RechargeResult();
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(resultStream, "UTF-8");
			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {
				String nodeName = parser.getName();
				switch (i) {
				case XmlPullParser.START_TAG: {
					if (nodeName.equalsIgnoreCase("resCode")) {
						result.setResCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resMsg")) {
						result.setResMsg(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("redirectUrl")) {
						result.setRedirectUrl(parser.nextText());
					}
					break;
				}
				case XmlPullParser.END_TAG: {

				}
				}
			}
		} finally {
			try {
				if (resultStream != null) {
					resultStream.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * Builds a UTF-8 document with an XML declaration: request, then UID, then userInfo/ext
	 * holding one entry with key and value per map pair. The serializer escapes the text itself,
	 * so escapeXml is not applied here.
	 */
	private static String writeUpdateMemberRequest(String UID, Map<String, String> userInfo) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "UTF-8");

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "request");

		serializer.startTag(null, "UID");
		serializer.text(UID);
		serializer.endTag(null, "UID");

		serializer.startTag(null, "userInfo");
		serializer.startTag(null, "ext");

		// A null map still produces an empty ext element. A null key or value in the map throws on
		// toString, and updateMember turns that into a null return.
		if (userInfo != null) {
			Set<Map.Entry<String, String>> set = userInfo.entrySet();
			for (Map.Entry entry : set) {
				serializer.startTag(null, "entry");
				serializer.startTag(null, "key");
				serializer.text(entry.getKey().toString());
				serializer.endTag(null, "key");
				serializer.startTag(null, "value");
				serializer.text(entry.getValue().toString());
				serializer.endTag(null, "value");
				serializer.endTag(null, "entry");
			}
		}

		serializer.endTag(null, "ext");
		serializer.endTag(null, "userInfo");
		serializer.endTag(null, "request");

		serializer.endDocument();

		byte[] data = out.toByteArray();
		// The full body is logged at debug level before it is returned.
		Log.d("TAG", "requestbody------------\r\n" + new String(data, "UTF-8"));
		return new String(data, "UTF-8");
	}

	/**
	 * Replaces the five XML special characters with their entity forms, so "Tom & 'Jerry'" becomes
	 * "Tom &amp; &apos;Jerry&apos;". Null passes through as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the body as text with no XML parsing. A read failure is printed and leaves the
	 * result null, and the stream is closed in either case.
	 */
	private static String getPayments(InputStream resultStream) {
		if (resultStream == null) {
			return null;
		}
		String result = null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(); // 创建内存缓冲区
			byte[] data = new byte[1024];
			int count = -1;
			while ((count = resultStream.read(data, 0, 1024)) != -1)
				outStream.write(data, 0, count);
			data = null;
			// The bytes are decoded as GB2312 here, while every other reply in this class is read
			// as UTF-8.
			result = new String(outStream.toByteArray(), "GB2312");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				resultStream.close();
			} catch (IOException e) {
				// ignore
			}
		}
        // The decoded body, or null after a read failure, is logged at info level before it is
        // returned.
        Log.i("TAG", "responseBody------------\r\n" + result);
		return result;
	}
}
