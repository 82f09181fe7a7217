/*
 * Static entry points for ringback (彩铃) operations, in three styles. Some methods open
 * CMMusicActivity with a Bundle and a type constant, and the screen then runs the order and
 * reports through the callback. Others call MiguSdkUtil.TL.init() and then hand the order straight
 * to EnablerInterface with the callback. The rest build an XML fragment, wrap it with
 * EnablerInterface.buildRequsetXml, and POST it through HttpPostCore.httpConnectionToString on the
 * calling thread, returning either the raw reply string or one parsed by XmlPullParserUtils.
 * Failures in those request methods are caught and printed, so callers get null instead of an
 * exception.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.OwnRingRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.migu.sdk.api.CommonPayInfo;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class RingbackManagerInterface {

	/**
	 * 查询彩铃订制包月生效策略
	 * 
	 * @param mContext
	 *            上下文环境
	 * @return xml字符串
	 */
	public static String queryOwnRingbackMonPolicy(Context mContext) {
		// The body holds only a type element, and several policy queries post to the same bizInfo
		// address, so this literal is what tells this query apart from them.
		String body = "<type>" + 7 + "</type>";
		// buildRequsetXml wraps the fragment into the full request, and the fragment is inserted
		// as built, so it must already be well-formed XML.
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/mon/bizInfo";
			// Only IOException is caught here, and result stays null on failure, so callers must
			// check for null before reading the XML.
			result = HttpPostCore.httpConnectionToString(mContext,
					url, requestXml);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 点播自制彩铃
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param callback
	 *            接口回调方法
	 */
	public static void buyOwnRingback(Context mContext,
			CMMusicCallback<OrderResult> callback) {
		Bundle bundle = new Bundle();
		// The bundle is empty because this flow needs no input; the type constant alone picks
		// which order screen CMMusicActivity shows, and the callback is handed to that activity.
		CMMusicActivity.showActivityDefault(mContext, bundle,
				CMMusicActivity.TYPE_OWN_RINGBACK, callback);
	}

	/**
	 * 点播自制彩铃
	 * 
	 * @param mContext
	 * @param crbtId
	 *            自制彩铃id
	 */
	public static void orderOwnRingback(Context mContext, String crbtId,
			CMMusicCallback<OrderResult> callback) {
		// Every method in this class that orders directly through EnablerInterface calls TL.init()
		// first; keep that order when adding similar entry points.
		MiguSdkUtil.TL.init();
		EnablerInterface.orderOwnRingback(mContext, crbtId, callback);
	}

	/**
	 * 文本自制彩铃
	 */
	public static OwnRingRsp createTextOwnRingback(Context mContext, String content,
			String bgMusicId, String sex, String ringName) {
		OwnRingRsp ownRingRsp = null;
		try {
			// Both network and parse failures end here with only a stack trace, so a null return
			// covers either case.
			ownRingRsp = EnablerInterface.getTextOwnRingRsp(mContext, content, bgMusicId,
					sex, ringName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return ownRingRsp;
	}

	/**
	 * 上传自制彩铃
	 * 
	 * @param file
	 *            铃声文件
	 * @param ringName
	 *            铃声名称
	 * @param audioType
	 *            铃声的格式
	 */
	public static OwnRingRsp uploadOwnRingback(Context mContext, File file,
			String ringName, int audioType) {
		OwnRingRsp ownRingRsp = null;
		try {
			// The file, name and format pass unchanged to getMp3OwnRingRsp; as above, either
			// exception leaves the return value null.
			ownRingRsp = EnablerInterface.getMp3OwnRingRsp(mContext, file, ringName,
					audioType);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return ownRingRsp;
	}

	/**
	 * @category 查询是否为自制彩铃包月用户
	 * @param mContext
	 *            上下文环境
	 */
	public static OrderResult isOwnRingMonthUser(Context mContext) {
		OrderResult result = null;
		try {
			// The reply is parsed into an OrderResult, and null means the request or the parse
			// failed.
			result = EnablerInterface.getIsOwnRingOrderMonthUserRsp(mContext);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description:咪咕订购自制彩铃包月
	 */
	static void keyOrderOwnRingMonth(Context mContext,
			CMMusicCallback<OrderResult> callback) {
		Bundle bundle = new Bundle();
		CMMusicActivity.showActivityDefault(mContext, bundle,
				CMMusicActivity.TYPE_KEY_ORDER_OWN_RING_MONTH, callback);
	}

	/**
	 * @Description:key订购自制彩铃包月
	 * @param mContext
	 * @param monthType
	 */
	static void keyOrderOwnRingMonth(Context mContext, String monthType,
			final CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
	}

	/**
	 * @Description:咪咕SDK订购自制彩铃包月
	 */
	public static void ownRingMonth(Context mContext,
			CMMusicCallback<OrderResult> callback) {
		Bundle bundle = new Bundle();
		CMMusicActivity.showActivityDefault(mContext, bundle,
				CMMusicActivity.TYPE_OWN_RING_MONTH, callback);
	}

	/**
	 * 订购自制彩铃包月
	 * 
	 * @param serviceId
	 *            业务编码
	 */
	public static void ownRingMonth(Context mContext, final String serviceId,
			final String price, final CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		// Ordering takes the service code and the price separately; the price is passed on as a
		// string, unchanged.
		EnablerInterface.orderOwnRingMonth(mContext, serviceId, price, callback);
	}

	/**
	 * @Description:取消自制彩铃包月
	 * @param callback
	 */
	public static void cancelOwnRingMonth(Context mContext, String serviceId,
			String price, final CMMusicCallback<OrderResult> callback) {
		// Unlike the ordering paths, this cancellation makes no TL.init() call before delegating.
		EnablerInterface.cancelOwnRingMonth(mContext, serviceId, price, callback);
	}

	/**
	 * 购买彩铃
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param musicId
	 *            音乐编码
	 * @param callback
	 *            接口回调方法
	 */
	public static void buyRingBack(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		Bundle extras = new Bundle();
		// The extras key is case-sensitive, so the spelling "MusicId" must match whatever reads
		// this bundle in the activity.
		extras.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext, extras,
				CMMusicActivity.TYPE_RING_BACK, callback);
	}

	/**
	 * 购买彩铃(会员计费)
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param musicId
	 *            音乐编码
	 * @param callback
	 *            接口回调方法
	 */
	static void buyRingBackByOpenMember(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		Bundle extras = new Bundle();
		extras.putString("MusicId", musicId);
		// The constant name is used exactly as spelled; this flow differs from buyRingBack only in
		// the type constant that is passed.
		CMMusicActivity.showActivityDefault(mContext, extras,
				CMMusicActivity.TYPE_RINGBACK_AUTO_OPEN_MUMBER, callback);
	}

	/**
	 * 开通会员点播彩铃
	 * 
	 * @param mContext
	 * @param musicId
	 *            音乐编码
	 * @param bizCode
	 *            业务编码
	 * @param bizType
	 * @param callback
	 */
	static void buyRingbackByOpenMember(Context mContext, String musicId,
			String bizCode, String bizType, CMMusicCallback<OrderResult> callback) {
		// This overload differs in case from the bundle-based buyRingBackByOpenMember: that one
		// shows a screen, while this one orders directly with codes already known.
		MiguSdkUtil.TL.init();
		EnablerInterface.buyRingBackByOpenMember(mContext, musicId, bizCode,
				bizType, callback);
	}

	/**
	 * 购买彩铃(需要开通彩铃)
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param musicId
	 *            音乐编码
	 * @param callback
	 *            接口回调方法
	 */
	static void buyRingBackByOpenRingBack(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		Bundle extras = new Bundle();
		extras.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext, extras,
				CMMusicActivity.TYPE_RINGBACK_AUTO_OPEN_RINGBACK, callback);
	}

	/**
	 * 开通彩铃点播彩铃
	 * 
	 * @param mContext
	 * @param musicId
	 *            音乐编码
	 * @param bizCode
	 *            业务编码
	 * @param bizType
	 * @param callback
	 */
	static void buyRingbackByOpenRingBack(Context mContext, String musicId,
			String bizCode, String bizType, CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		EnablerInterface.buyRingBackByOpenRingBack(mContext, musicId, bizCode,
				bizType, callback);
	}

	/**
	 * 查询开通彩铃生效策略
	 * 
	 * @param mContext
	 *            上下文环境
	 * @return xml字符串
	 */
	public static String getOpenRingbackPolicy(Context mContext) {
		// Same endpoint and request shape as queryOwnRingbackMonPolicy; only the type value
		// differs.
		String body = "<type>" + 4 + "</type>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/mon/bizInfo";
			result = HttpPostCore.httpConnectionToString(mContext,
					url, requestXml);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询彩铃生效策略
	 * 
	 * @param mContext
	 *            上下文环境
	 * @return xml字符串
	 */
	public static String getRingbackPolicy(Context mContext, String musicId) {
		// musicId is concatenated as is, so "123" gives <musicId>123</musicId>, and by Java string
		// concatenation a null gives the text "null".
		String body = "<musicId>" + musicId + "</musicId>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;
		try {
			// Per-song policy uses its own crbt/policy path instead of the shared bizInfo one.
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/policy";
			result = HttpPostCore.httpConnectionToString(mContext,
					url, requestXml);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 购买彩铃
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param musicId
	 *            音乐编码
	 * @param callback
	 *            接口回调方法
	 */
	public static void buyRingback(Context mContext, String musicId,
			String bizCode, String bizType, String price, String memberType,
			String hold2, CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		EnablerInterface.buyRingback(mContext, musicId, bizCode, bizType, price,
				memberType, hold2, callback);
	}

	/**
	 * 查询彩铃包月生效策略
	 * 
	 * @param mContext
	 *            上下文环境
	 * @return xml字符串
	 */
	public static String getRingbackBoxPolicy(Context mContext, String musicId) {
		// The value received as musicId is sent in a serviceId element, with no type element, to
		// the same bizInfo address.
		String body = "<serviceId>" + musicId + "</serviceId>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/mon/bizInfo";
			result = HttpPostCore.httpConnectionToString(mContext,
					url, requestXml);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 订购彩铃包月
	 * 
	 * @param mContext
	 * @param serviceId
	 *            业务编码
	 * @param price
	 *            资费，单位分
	 * @param callback
	 */
	public static void buyRingbackBox(Context mContext, final String serviceId,
			final String price, final CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		// The price is in fen, as the javadoc states, and goes through as a string.
		EnablerInterface.buyRingbackBox(mContext, serviceId, price, callback);
	}

	/**
	 * 开通彩铃业务
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param callback
	 *            接口回调方法
	 */
	public static void openRingback(Context mContext,
			CMMusicCallback<OrderResult> callback) {
		Bundle extras = new Bundle();
		// The bundle is empty; TYPE_OPEN_RINGBACK leads the activity to the opening screen, which
		// RingbackOpenView provides in this package.
		CMMusicActivity.showActivityDefault(mContext, extras,
				CMMusicActivity.TYPE_OPEN_RINGBACK, callback);
	}

	/**
	 * @param bizCode
	 *            开通彩铃的业务编号
	 * 
	 * @param price
	 *            开通彩铃业务的价格，单位（分）
	 */
	public static void openRingback(Context mContext, final String bizCode,
			final String price, final CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		// This is the direct path that RingbackOpenView.sureClicked also reaches through
		// EnablerInterface.openRingback, there with the code and price from the first BizInfo.
		EnablerInterface.openRingback(mContext, bizCode, price, callback);
	}

	/**
	 * 赠送彩铃业务
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param musicId
	 *            音乐编码
	 * @param callback
	 *            接口回调方法
	 */
	public static void giveRingBack(Context mContext, String musicId,
			CMMusicCallback<OrderResult> callback) {
		Bundle extras = new Bundle();
		// Without a "PhoneNum" entry the screen gets only the song; the overload below adds the
		// recipient under the same type constant.
		extras.putString("MusicId", musicId);
		CMMusicActivity.showActivityDefault(mContext, extras,
				CMMusicActivity.TYPE_GIVE_RINGBACK, callback);
	}

	/**
	 * 赠送彩铃
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param musicId
	 *            音乐编码
	 * @param phoneNum
	 *            电话号码
	 * @param callback
	 *            接口回调方法
	 */
	public static void giveRingBack(Context mContext, String musicId,
			String phoneNum, CMMusicCallback<OrderResult> callback) {
		Bundle extras = new Bundle();
		extras.putString("MusicId", musicId);
		extras.putString("PhoneNum", phoneNum);
		CMMusicActivity.showActivityDefault(mContext, extras,
				CMMusicActivity.TYPE_GIVE_RINGBACK, callback);
	}

	/**
	 * @param phoneNum
	 *            手机号
	 * @param musicId
	 *            音乐编码
	 * @param bizCode
	 *            业务编号
	 * @param price
	 *            价格，单位（分）
	 */
	public static void giveRingbackByCustom(Context mContext, String phoneNum,
			final String musicId, final String bizCode,
			String bizType, final String price, String memberType,
			String hold2, final CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		// All eight values are forwarded unchanged; none is checked here, including phoneNum.
		EnablerInterface.giveRingback(mContext, phoneNum, musicId, bizCode,
				bizType, price, memberType, hold2, callback);
	}

	/**
	 * 删除自制彩铃
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param id
	 *            彩铃id
	 * @return Result 实体
	 */
	public static Result deletePersonRing(Context mContext, String id) {
		Result returnValue = null;
		// The id is logged at debug level before the request is sent.
		Log.d("RingbackManagerInterface", "id : " + id);
		try {
			returnValue = EnablerInterface.deletePersonRingByNet(mContext, id);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * @category 查询开通彩铃用户
	 * @param context
	 *            上下文环境
	 * @param msisdn
	 *            手机号
	 * @return CrbtOpenCheckRsp 实体
	 */
	public static CrbtOpenCheckRsp crbtOpenCheck(Context context, String msisdn) {
		CrbtOpenCheckRsp returnValue = null;
		try {
			// This catches every Exception, not just I/O and parse errors, so any failure inside
			// crbtOpenCheck gives null.
			returnValue = EnablerInterface.crbtOpenCheck(context, msisdn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/***
	 * 获取彩铃试听资源
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param musicId
	 *            音乐ID
	 */
	public static CrbtPrelistenRsp getCrbtPrelisten(Context mContext,
			String musicId) {
		String body = "<musicId>" + musicId + "</musicId>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		CrbtPrelistenRsp rsp = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/prelisten";
			String result = HttpPostCore.httpConnectionToString(mContext, url,
					requestXml);
			// Parsing sits in the same try block as the request, so a parse failure also gives
			// null instead of a partial object.
			rsp = XmlPullParserUtils.getCrbtPrelisten(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * 查询彩铃盒
	 * 
	 * @param mContext
	 *            上下文环境
	 */
	public static CrbtListRsp getCrbtBox(Context mContext) {
		CrbtListRsp rsp = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/box/query";
			// The body is an empty string, not wrapped by buildRequsetXml, because the query takes
			// no parameters.
			String result = HttpPostCore.httpConnectionToString(mContext, url,
					"");
			rsp = XmlPullParserUtils.getCrbtBox(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * 查询彩铃盒
	 * 
	 * @param mContext
	 *            上下文环境
	 */
	public static CrbtListRsp queryCrbtBox(Context mContext) {
		CrbtListRsp rsp = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/crbtbox/query";
			String result = HttpPostCore.httpConnectionToString(mContext, url,
					"");
			// The same getCrbtBox parser is used as in getCrbtBox, but the request goes to the
			// crbtbox/query path.
			rsp = XmlPullParserUtils.getCrbtBox(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * 设置默认彩铃
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param crbtId
	 *            彩铃ID
	 * @param loopType
	 *            循环播放方式 <br>
	 * @param timeType
	 *            时间类型 <br>
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 */
	public static Result setDefaultCrbt(Context mContext, String crbtId,
			String loopType, String timeType, String startTime, String endTime) {
		Result rsp = null;

		// Elements are appended in a fixed order (crbtId, loopType, timeType, startTime, endTime),
		// and any null argument becomes the text "null".
		String body = "<crbtId>" + crbtId + "</crbtId>" + "<loopType>"
				+ loopType + "</loopType>" + "<timeType>" + timeType
				+ "</timeType>" + "<startTime>" + startTime + "</startTime>"
				+ "<endTime>" + endTime + "</endTime>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/box/default";
			String result = HttpPostCore.httpConnectionToString(mContext, url,
					requestXml);
			rsp = XmlPullParserUtils.getResult(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * 查询默认彩铃
	 * 
	 * @param mContext
	 *            上下文环境
	 */
	public static CrbtListRsp getDefaultCrbt(Context mContext, String msisdn) {
		CrbtListRsp rsp = null;

		// The element name is in upper case, as MSISDN; the reply is parsed with the box parser,
		// so its shape matches getCrbtBox.
		String body = "<MSISDN>" + msisdn + "</MSISDN>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/msisdn/query";
			String result = HttpPostCore.httpConnectionToString(mContext, url,
					requestXml);
			rsp = XmlPullParserUtils.getCrbtBox(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * 索要彩铃
	 * 
	 * @param mContext
	 * 
	 * @param receivemdn
	 *            接收用户手机号
	 * @param musicId
	 *            彩铃ID
	 * @param validCode
	 *            验证码
	 */
	public static Result getCrbtAskFor(Context mContext, String receivemdn,
			String musicId, String validCode) {
		Result rsp = null;
		// The receiver number, song and check code go as three sibling elements, in that order.
		String body = "<receivemdn>" + receivemdn + "</receivemdn>"
				+ "<musicId>" + musicId + "</musicId>" + "<validCode>"
				+ validCode + "</validCode>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/askfor";
			String result = HttpPostCore.httpConnectionToString(mContext, url,
					requestXml);
			rsp = XmlPullParserUtils.getResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * @Description:查询在线彩铃包月
	 * @param mContext
	 * @param serviceId
	 */
	public static Result queryCrbtMonth(Context mContext, String serviceId) {
		// Unlike its neighbours there is no try/catch here, so whatever queryCrbtMonth returns or
		// throws reaches the caller directly.
		return EnablerInterface.queryCrbtMonth(mContext, serviceId);
	}

	/**
	 * @Description:查询彩铃包月生效策略
	 * @return String [result]
	 */
	public static String queryCrbtMonthPolicy(Context mContext, String serviceId) {
		// For serviceId "600" this gives <serviceId>600</serviceId><type>8</type>, so the service
		// and the type travel together to bizInfo.
		String body = "<serviceId>" + serviceId + "</serviceId>" + "<type>"
				+ 8 + "</type>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/mon/bizInfo";
			result = HttpPostCore.httpConnectionToString(mContext, url, requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 咪咕点播开通月租【彩铃】业务
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param serviceId
	 *            业务编码
	 * @param price
	 *            资费，单位分
	 * @param definedseq
	 * @param callback
	 *            接口回调方法
	 */
	public static void openRingbackMonth(Context mContext,
			final String serviceId, final String price, final String definedseq,
			final CMMusicCallback<OrderResult> callback) {
		MiguSdkUtil.TL.init();
		EnablerInterface.openRingbackMonth(mContext, serviceId, price, definedseq,
				callback);
	}

	/**
	 * 订购彩铃包月
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param serviceId
	 *            业务编码
	 * @param definedseq
	 * @param callback
	 *            接口回调方法
	 */
	public static void orderRingbackMonth(Context mContext, String serviceId,
			String definedseq, CMMusicCallback<OrderResult> callback) {
		Bundle extras = new Bundle();
		// The service code goes under the "MusicId" key, which the other bundle flows use for the
		// song, together with definedseq for TYPE_OPEN_RINGBACK_MONTH.
		extras.putString("MusicId", serviceId);
		extras.putString("definedseq", definedseq);
		CMMusicActivity.showActivityDefault(mContext, extras,
				CMMusicActivity.TYPE_OPEN_RINGBACK_MONTH, callback);
	}

	/**
	 * 取消包月【彩铃】业务
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param serviceId
	 *            业务编码
	 * @param price
	 *            资费，单位分
	 * @param callback
	 *            接口回调方法
	 */
	public static void cancelRingbackMonth(Context mContext, String serviceId,
			String price, CMMusicCallback<OrderResult> callback) {
		String body = "<serviceId>" + serviceId + "</serviceId>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		// buildOrderParam combines the orderbackmonth address and the request XML into one
		// parameter string, which unsubscribeMon receives together with the pay info.
		String sPayParam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.5:95/sdkServer/1.0/crbt/orderbackmonth",
				requestXml);
		CommonPayInfo commonPayInfo = new CommonPayInfo();
		// The product id is the service code and the price is passed as given; unsubscribeMon
		// reports the outcome through the callback.
		commonPayInfo.setProductId(serviceId);
		commonPayInfo.setPrice(price);
		MiguSdkUtil.unsubscribeMon(mContext, commonPayInfo, sPayParam, callback);
	}

	/**
	 * 取消冲突的彩铃包月
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param callback
	 *            接口回调方法
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static void cancelConflictRingbackMonth(Context mContext,
			CMMusicCallback<OrderResult> callback) throws IOException,
			XmlPullParserException {
		String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/cancelConflictMon";
		// The first request runs on the calling thread, and its errors are declared, not caught,
		// so on failure the callback is never called.
		String result = HttpPostCore.httpConnectionToString(mContext, url, "");
		OrderPolicy orderPolicy = XmlPullParserUtils.getOrderPolicy(result);
		// Only for this result code is the first listed BizInfo cancelled; for any other code the
		// server's code and message go straight to the callback.
		if ("300014".equals(orderPolicy.getResCode())) {
			String Tv = "";
			// This path passes an empty string where cancelRingbackMonth passes a serviceId
			// request.
			String sPayParam = MiguSdkUtil.buildOrderParam(mContext,
					"http://203.0.113.5:95/sdkServer/1.0/crbt/orderbackmonth", Tv);
			BizInfo bizInfoMon = orderPolicy.getBizInfos().get(0);
			CommonPayInfo commonPayInfo = new CommonPayInfo();
			commonPayInfo.setProductId(bizInfoMon.getBizCode());
			commonPayInfo.setPrice(bizInfoMon.getSalePrice());
			MiguSdkUtil.unsubscribeMon(mContext, commonPayInfo, sPayParam,
					callback);
		} else {
			OrderResult orderResult = new OrderResult();
			orderResult.setResCode(orderPolicy.getResCode());
			orderResult.setResMsg(orderPolicy.getResMsg());
			// The callback is invoked synchronously, on the thread that called this method.
			callback.operationResult(orderResult);
		}

	}

	/**
	 * @Description:创建彩铃盒
	 */
	public static String createRingbackGear(Context mContext,
			String[] musicIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("<ids>");
		// For {"a","b"} the body is <ids><musicId>a</musicId><musicId>b</musicId></ids>; an empty
		// array gives <ids></ids>, and a null array throws NullPointerException before any request
		// is made.
		for (String id : musicIds) {
			sb.append("<musicId>");
			sb.append(id);
			sb.append("</musicId>");
		}
		sb.append("</ids>");
		String requestXml = EnablerInterface.buildRequsetXml(sb.toString());
		String result = null;
		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/create/personal/tone/box";
			result = HttpPostCore.httpConnectionToString(mContext, url, requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description:修改彩铃盒
	 */
	public static String modifyRingbackGear(Context mContext,
			String personaltoneBoxID, String[] musicIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("<ids>");
		for (String id : musicIds) {
			sb.append("<musicId>");
			sb.append(id);
			sb.append("</musicId>");
		}
		sb.append("</ids>");
		// The id list comes first and the box id follows it as a sibling element, all inside one
		// body.
		String body = sb + "<personaltoneBoxID>" + personaltoneBoxID
				+ "</personaltoneBoxID>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;

		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/modify/personal/tone/box";
			result = HttpPostCore.httpConnectionToString(mContext, url, requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description:删除彩铃盒
	 */
	public static String delRingbackGear(Context mContext,
			String personaltoneBoxID) {
		// The box is identified only by its id, which is sent verbatim.
		String body = "<personaltoneBoxID>" + personaltoneBoxID
				+ "</personaltoneBoxID>";
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;

		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/del/personal/tone/box";
			result = HttpPostCore.httpConnectionToString(mContext, url, requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description:查询所有彩铃盒
	 */
	public static String queryRingbackGears(Context mContext) {
		String result = null;

		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/query/personal/tone/box";
			// The request is posted with an empty body; the raw reply string is returned without
			// parsing.
			result = HttpPostCore.httpConnectionToString(mContext, url, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description:查询彩铃盒歌曲
	 */
	public static String queryRingbackGearMusics(Context mContext,
			String personaltoneBoxID) {
		String body = "<personaltoneBoxID>" + personaltoneBoxID
				+ "</personaltoneBoxID>";
		// The reply is returned as the raw string; callers parse it themselves, and null means the
		// request failed.
		String requestXml = EnablerInterface.buildRequsetXml(body);
		String result = null;

		try {
			String url = "http://203.0.113.5:95/sdkServer/1.0/crbt/query/personal/tone/box/music";
			result = HttpPostCore.httpConnectionToString(mContext, url, requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
