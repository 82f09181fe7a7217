/*
 * Wraps the music service's server calls. It builds XML request bodies and either posts them
 * through HttpPostCore and parses the reply with XmlPullParserUtils, or hands them to MiguSdkUtil
 * to run a payment, order or monthly subscription whose outcome arrives through a CMMusicCallback.
 * Every request body passes through buildRequsetXml. Content IDs handed to the payment layer are
 * first normalised by decrypt32MusicId and one of the 12Id helpers. The policy lookups decide
 * before any network call whether ordering goes by SMS, by verification code or over the net,
 * based on connectivity and on whether InitCmmInterface reports the phone number. The class holds
 * no state; every method is static and each call stands alone.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.util.Log;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.LoginResult;
import com.cmsc.cmmusic.common.data.MVMonthPolicy;
import com.cmsc.cmmusic.common.data.MemberOpenPolicy;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.OwnRingBackgroundMusicRsp;
import com.cmsc.cmmusic.common.data.OwnRingRsp;
import com.cmsc.cmmusic.common.data.RegistResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ServiceExInfo;
import com.cmsc.cmmusic.common.data.SmsLoginAuthResult;
import com.cmsc.cmmusic.common.data.SongOpenPolicy;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.cmsc.cmmusic.init.NetMode;
import com.migu.sdk.api.CommonPayInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * @ClassName: EnablerInterface
 * @PackageName: com.cmsc.cmmusic.common
 * @Description: 本地接口，对接口请求进行封装处理
 *
 */
final class EnablerInterface {

    /**
     * 
     * @Title: getOrderPolicy
     * @Description:获取订购策略，判断是否可以订购及需要的参数 
     * @param mContext上下文
     * @param musicId 音乐ID
     * @param downloadPolicyType  音乐ID的类型（文件类型）枚举
     * @param prioritySendSms
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    static OrderPolicy getOrderPolicy(Context mContext, String musicId, OrderPolicy.OrderPolicyType downloadPolicyType,
            boolean prioritySendSms) throws IOException, XmlPullParserException {

        // This locally built policy carries result code "000000" and only an order type; it is
        // returned by every branch except the net branch, which returns its own result.
        OrderPolicy orderPolicy = new OrderPolicy();
        // With no connection SMS is the only ordering path, so no request is made.
        if (!NetMode.isConnected(mContext)) {
            Log.d("getOrderPolicy", "not Connected");
            orderPolicy.setResCode("000000");
            orderPolicy.setOrderType(OrderPolicy.OrderType.sms);
        } else if (InitCmmInterface.isGetPhoneNumber(mContext)) {
            Log.d("initCheck", "Connected by net");
            return requsetOrderPolicy(mContext, musicId, downloadPolicyType);
        } else {
            // Connected but without a phone number, the caller's preference picks between SMS and
            // verification-code ordering.
            if (prioritySendSms) {
                orderPolicy.setResCode("000000");
                orderPolicy.setOrderType(OrderPolicy.OrderType.sms);
            } else {
                orderPolicy.setResCode("000000");
                orderPolicy.setOrderType(OrderPolicy.OrderType.verifyCode);
            }
        }

        return orderPolicy;
    }

    /**
     * Maps each policy type to an endpoint and request body, posts it, and parses the reply into
     * an OrderPolicy tagged as a net order. A type not listed below leaves the stream null and
     * yields null.
     */
    private static OrderPolicy requsetOrderPolicy(Context mContext, String musicId,
            OrderPolicy.OrderPolicyType policyType) throws IOException, XmlPullParserException {
        InputStream inputStream = null;
        // Default body wraps the ID as musicId; only the ringback, checkRingbackOpen and
        // openSongMonth branches send it unchanged, all others replace it first.
        String requsetXml = buildRequsetXml("<musicId>" + musicId + "</musicId>");

        if (OrderPolicy.OrderPolicyType.vibrateRing == policyType) {

            requsetXml = buildGetVibrateRingPolicyRequsetXml(musicId);
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/ring/policy",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.fullSong == policyType) {

            requsetXml = buildGetSongPolicyRequsetXml(musicId);
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/song/policy",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.ringback == policyType) {

            // Ringback policy uses the default body as is.
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/crbt/policy",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openRingbackMonth == policyType) {

            // The bizInfo branches differ only in the type number they send, and some of them
            // reuse musicId as a serviceId element.
            requsetXml = buildRequsetXml("<serviceId>" + musicId + "</serviceId><type>8</type>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openRingback == policyType) {
            requsetXml = buildRequsetXml("<type>4</type>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.checkRingbackOpen == policyType) {

            // Posts the default musicId body, whereas crbtOpenCheck calls the same endpoint with
            // an MSISDN body.
            inputStream = HttpPostCore.httpConnection(mContext,
                    "http://203.0.113.10:95/sdkServer/1.0/crbt/open/check", requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openOwnRingback == policyType) {
            requsetXml = buildRequsetXml("<type>7</type>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openMember == policyType) {
            requsetXml = buildRequsetXml("<type>3</type>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openBjhy == policyType) {
            requsetXml = buildRequsetXml("<type>6</type>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openSongMonth == policyType) {
            // Sends the default musicId body, whereas querySongOpenPolicyByNet calls the same
            // endpoint with an empty body.
            inputStream = HttpPostCore.httpConnection(mContext,
                    "http://203.0.113.10:95/sdkServer/1.0/song/month/query", requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openCPMonth == policyType) {
            requsetXml = buildRequsetXml("<serviceId>" + musicId + "</serviceId><type>5</type>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.openAssociateMember == policyType) {
            requsetXml = buildRequsetXml("<serviceId>" + musicId + "</serviceId><type>9</type>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mon/bizInfo",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.cpFullSong == policyType) {

            // CP full songs and CP vibrate rings reuse the same bodies and endpoints as their
            // non-CP types; only the enum value differs.
            requsetXml = buildGetSongPolicyRequsetXml(musicId);
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/song/policy",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.cpVibrateRing == policyType) {

            requsetXml = buildGetVibrateRingPolicyRequsetXml(musicId);
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/ring/policy",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.mvDownLoad == policyType) {

            // The MV policy request asks for two fixed resource codes in one body, with the ID
            // sent as mvId.
            requsetXml = buildRequsetXml("<mvId>" + musicId + "</mvId><resource>050014</resource>"
                    + "<resource>050013</resource>");
            inputStream = HttpPostCore.httpConnection(mContext, "http://203.0.113.10:95/sdkServer/1.0/mv/policy",
                    requsetXml);
        } else if (OrderPolicy.OrderPolicyType.digitalAlbum == policyType) {

            // Digital albums send the ID as serviceId together with queryType 2, built by
            // buildGetDigitalAlbumInfoRequsetXml.
            requsetXml = buildGetDigitalAlbumInfoRequsetXml(musicId);
            inputStream = HttpPostCore.httpConnection(mContext,
                    "http://203.0.113.10:95/sdkServer/1.0/album/orderCount", requsetXml);
        }

        // Covers both an unmatched policy type and a null stream returned by HttpPostCore.
        if (inputStream == null) {
            return null;
        }
        OrderPolicy orderPolicy;
        orderPolicy = XmlPullParserUtils.getOrderPolicy(inputStream);
        // Server-derived policies are always tagged net, overriding whatever order type the parser
        // left.
        orderPolicy.setOrderType(OrderPolicy.OrderType.net);
        return orderPolicy;
    }

    static String buildGetDigitalAlbumInfoRequsetXml(String musicId) {
        return buildRequsetXml("<serviceId>" + musicId + "</serviceId><queryType>2</queryType>");
    }

    /**
     * Lists two fixed resource codes after the ID; requsetOrderPolicy uses it for both vibrateRing
     * and cpVibrateRing.
     */
    static String buildGetVibrateRingPolicyRequsetXml(String musicId) {
        return buildRequsetXml("<musicId>" + musicId + "</musicId><resource>000018</resource>"
                + "<resource>999992</resource>");
    }

    /**
     * Lists three fixed resource codes after the ID; used for both fullSong and cpFullSong policy
     * lookups.
     */
    static String buildGetSongPolicyRequsetXml(String musicId) {
        return buildRequsetXml("<musicId>" + musicId + "</musicId><resource>000009</resource>"
                + "<resource>020007</resource>" + "<resource>020022</resource>");
    }
    
    /**
     * 服务端获取当前号码所有的连续包月产品列表（通过对接口请求进行封装处理）
     * @param mContext
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    static MemberOpenPolicy queryMemberOpenPolicyByNet(Context mContext) throws IOException, XmlPullParserException {
        // This query carries no parameters, so the body is an empty string rather than a document
        // from buildRequsetXml.
        String url = "http://203.0.113.10:95/sdkServer/1.0/user/member/query";
        String requsetXml = "";

        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        return XmlPullParserUtils.queryMemberOpenPolicy(inputStream);
    }

    /**
     * 服务端获取当前号码所有的音乐连续包月产品列表（通过对接口请求进行封装处理）
     * @param mContext
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    static SongOpenPolicy querySongOpenPolicyByNet(Context mContext) throws IOException, XmlPullParserException {
        // Same empty-body pattern as queryMemberOpenPolicyByNet, parsed with the song-month
        // parser.
        String url = "http://203.0.113.10:95/sdkServer/1.0/song/month/query";
        String requsetXml = "";

        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        return XmlPullParserUtils.querySongOpenPolicy(inputStream);
    }

    /**
     * Code rate "2" selects opt code PL949 and any other value, null included, selects PL207. The
     * ID is normalised with the full-song suffix before the shared download flow runs.
     */
    static void getFullSongDownloadUrl(Context mContext, String musicId, String resource, String formatType,
            String codeRate, String price, String payType, String consumeCode, CMMusicCallback<OrderResult> callback) {
        String optCode = "2".equals(codeRate) ? "PL949" : "PL207";
        getDownloadSongUrl(mContext, "http://203.0.113.10:95/sdkServer/1.0/song/downlink", getFullSong12Id(musicId),
                resource, formatType, codeRate, price, payType, consumeCode, optCode, callback);
    }

    /**
     * Fixed opt code, and the ID is normalised with the vibrate-ring suffix before the shared
     * download flow.
     */
    static void getVibrateRingDownloadUrl(Context mContext, String musicId, String resource, String formatType,
            String codeRate, String price, String payType, String consumeCode, CMMusicCallback<OrderResult> callback) {

        String optCode = "PL102";
        getDownloadSongUrl(mContext, "http://203.0.113.10:95/sdkServer/1.0/ring/downlink", getVibrateRing12Id(musicId),
                resource, formatType, codeRate, price, payType, consumeCode, optCode, callback);
    }

    /**
     * Gift order: the receiving number and musicId go into the body, and musicId is also used
     * unchanged as the content ID, without the 12-character normalisation applied by giveRingback.
     */
    static void giveSong(Context mContext, String downlinkUrl, String phone, String musicId, String resource,
            String formatType, String price, String payType, String reservedField, String optCode, CMMusicCallback<OrderResult> callback) {
        String requsetXml = buildRequsetXml("<receivemdn>" + phone + "</receivemdn><musicId>" + musicId + "</musicId><bizCode>"
                + resource + "</bizCode><biztype>" + formatType + "</biztype>");
        // The order parameter bundles endpoint and body; MiguSdkUtil.pay receives it along with
        // the pay info and cpparam and reports through callback.
        String orderparam = MiguSdkUtil.buildOrderParam(mContext, downlinkUrl, requsetXml);
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setContentId(musicId);
        orderInfo.setPrice(price);
        orderInfo.setProductId(resource);
        String cpparam;
        cpparam = MiguSdkUtil.buildCpparam(mContext, reservedField, optCode);

        MiguSdkUtil.pay(mContext, orderInfo, payType, cpparam, orderparam, callback);
    }

    /**
     * Shared download purchase flow. musicId is used exactly as given in both the body and the
     * content ID, so callers pass the already normalised ID, as the two download wrappers above
     * do.
     */
    static void getDownloadSongUrl(Context mContext, String url, String musicId, String resource, String formatType,
            String codeRate, String price, String payType, String reservedField, String optCode,
            CMMusicCallback<OrderResult> callback) {
        String requsetXml = buildRequsetXml("<musicId>" + musicId + "</musicId><bizCode>" + resource
                + "</bizCode><biztype>" + formatType + "</biztype><codeRate>" + codeRate + "</codeRate>");
        String orderparam = MiguSdkUtil.buildOrderParam(mContext, url, requsetXml);
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setContentId(musicId);
        orderInfo.setProductId(resource);
        String cpparam;
        cpparam = MiguSdkUtil.buildCpparam(mContext, reservedField, optCode);
        MiguSdkUtil.pay(mContext, orderInfo, payType, cpparam, orderparam, callback); 
    }

    /**
     * Normalises an album ID. A 32-character ID is decrypted first, then an 11-character result
     * gets suffix "5": "12345678901" becomes "123456789015", while any other length passes through
     * unchanged.
     */
    static String getDigitalAlbum12Id(String musicId) {
        musicId = decrypt32MusicId(musicId);
        if (11 == musicId.length()) {//11位ID需在末尾补一位类型标识
            musicId += "5";
        }
        return musicId;
    }

    /**
     * 接口调用过后调用支付SDK 
     * @param mContext
     * @param albumId
     * @param resource
     * @param price
     * @param payType
     * @param consumeCode
     * @param callback
     */
    static void orderDigitalAlbum(Context mContext, String albumId, String resource, String price, String payType,
            String consumeCode, CMMusicCallback<OrderResult> callback) {
        // The body carries the album ID as given, while the pay info's content ID gets the
        // normalised form from getDigitalAlbum12Id.
        String requsetXml = buildRequsetXml("<serviceId>" + albumId + "</serviceId>");
        String orderparam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/album/order",
                requsetXml);
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setContentId(getDigitalAlbum12Id(albumId));
        orderInfo.setProductId(resource);
        String cpparam;
        cpparam = MiguSdkUtil.buildCpparam(mContext, consumeCode, "PL922");

        MiguSdkUtil.pay(mContext, orderInfo, payType, cpparam, orderparam, callback);
    }

    static void giveDigitalAlbum(Context mContext, String albumId, String phone, String resource, String price,
            String payType, String consumeCode, CMMusicCallback<OrderResult> callback) {
        // Same shape as orderDigitalAlbum, with the recipient added as receiveMdn and a different
        // endpoint and opt code.
        String requsetXml = buildRequsetXml("<serviceId>" + albumId + "</serviceId><receiveMdn>" + phone + "</receiveMdn>");
        String orderparam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/album/present",
                requsetXml);

        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setContentId(getDigitalAlbum12Id(albumId));
        orderInfo.setProductId(resource);
        String cpparam;
        cpparam = MiguSdkUtil.buildCpparam(mContext, consumeCode, "PL923");

        MiguSdkUtil.pay(mContext, orderInfo, payType, cpparam, orderparam, callback);
    }

    static Result getValidateCode(Context mContext, String phoneNumber) throws IOException,
            XmlPullParserException {

        // Sends the phone number with validType 1 and returns the parsed result without further
        // checks.
        String requsetXml = buildRequsetXml("<MSISDN>" + phoneNumber + "</MSISDN><validType>1</validType>");
        InputStream inputStream = HttpPostCore.httpConnection(mContext,
                "http://203.0.113.10:95/sdkServer/1.0/crbt/getValidateCode", requsetXml);
        Result result = XmlPullParserUtils.getResult(inputStream);
        Log.d("getValidateCode", result.toString());
        return result;
    }

    static CrbtOpenCheckRsp crbtOpenCheck(Context mContext, String phoneNumber) throws IOException,
            XmlPullParserException {
        String url = "http://203.0.113.10:95/sdkServer/1.0/crbt/open/check";
        // Only the MSISDN is sent; the parsed reply is logged and returned to the caller.
        String requsetXml = buildRequsetXml("<MSISDN>" + phoneNumber + "</MSISDN>");

        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        CrbtOpenCheckRsp result = XmlPullParserUtils.getCrbtOpenCheckResult(inputStream);
        Log.d("crbtOpenCheck", result.toString());
        return result;
    }
    
    /**
     * 查询是否为自有铃音包月用户
     * @param mContext
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    static OrderResult getIsOwnRingOrderMonthUserRsp(Context mContext) throws IOException, XmlPullParserException {
        String url = "http://203.0.113.10:95/sdkServer/1.0/diycrbt/queryMonth";
        // The query carries no parameters, so the body is empty.
        String requsetXml = "";
        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        OrderResult isOwnRingOrderMonthUserResult = XmlPullParserUtils.getOrderResult(inputStream);
        Log.i("EnablerInterface_getIsOwnRingOrderMonthUserData", String.valueOf(isOwnRingOrderMonthUserResult));
        return isOwnRingOrderMonthUserResult;
    }
    
    /**
     * 订购自有铃音
     * @param mContext
     * @param bizCode 铃音ID
     * @param callback
     */
    static void orderOwnRingback(Context mContext, String bizCode, CMMusicCallback<OrderResult> callback) {
        // Unlike the pay flows, this passes only the order parameter to MiguSdkUtil.order, with no
        // price, content or product info.
        String url = "http://203.0.113.10:95/sdkServer/1.0/diycrbt/orderDiycrbt";
        String requsetXml = buildRequsetXml("<crbtId>" + bizCode + "</crbtId>");
        String orderParam = MiguSdkUtil.buildOrderParam(mContext, url, requsetXml);

        MiguSdkUtil.order(mContext, orderParam, callback);
    }

    static SmsLoginAuthResult smsLoginAuth(Context mContext, String phoneNumber, String validateCode)
            throws IOException, XmlPullParserException {
        String url = "http://203.0.113.10:95/sdkServer/1.0/crbt/smsLoginAuth";
        // The phone number and the code the user received are sent together in one body.
        String requsetXml = buildRequsetXml("<MSISDN>" + phoneNumber + "</MSISDN><smsCode>" + validateCode
                + "</smsCode>");

        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        SmsLoginAuthResult result = XmlPullParserUtils.getSmsLoginAuthResult(inputStream);
        Log.d("smsLoginAuth", result.toString());
        return result;
    }

    /**
     * Monthly opening goes through payMon with only price and product code; no request body or
     * order parameter is built.
     */
    static void openRingback(Context mContext, String bizCode, String price, CMMusicCallback<OrderResult> callback) {
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setProductId(bizCode);

        MiguSdkUtil.payMon(mContext, orderInfo, callback);
    }

    /**
     * Normalises a ringback ID with suffix "0": an 11-character "12345678901" becomes
     * "123456789010".
     */
    static String getRingback12Id(String musicId) {
        musicId = decrypt32MusicId(musicId);
        if (11 == musicId.length()) {//11位ID需在末尾补一位类型标识
            musicId += "0";
        }

        return musicId;
    }

    static void giveRingback(Context mContext, String phone, String musicId, String resource, String formatType,
            String price, String payType, String reservedField, CMMusicCallback<OrderResult> callback) {
        // Element names differ per endpoint (bizType here, biztype in giveSong and
        // getDownloadSongUrl), so keep each spelling exactly as written.
        String requsetXml = buildRequsetXml("<receivemdn>"
                + phone
                + "</receivemdn><musicId>" + musicId
                + "</musicId><bizCode>" + resource
                + "</bizCode><bizType>" + formatType
                + "</bizType>");
        String orderparam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/crbt/present",
                requsetXml);

        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        // The request body keeps the raw musicId, while the payment content ID is the normalised
        // 12-character form.
        orderInfo.setContentId(getRingback12Id(musicId));
        orderInfo.setProductId(resource);
        String cpparam;
        cpparam = MiguSdkUtil.buildCpparam(mContext, reservedField, "PL008");

        MiguSdkUtil.pay(mContext, orderInfo, payType, cpparam, orderparam, callback);
    }

    static void buyRingback(Context mContext, String musicId, String resource, String formatType, String price,
            String payType, String reservedField, CMMusicCallback<OrderResult> callback) {
        // Same body as giveRingback without the recipient, sent to the order endpoint with opt
        // code PL004.
        String requsetXml = buildRequsetXml("<musicId>" + musicId + "</musicId><bizCode>" + resource
                + "</bizCode><bizType>" + formatType + "</bizType>");
        String orderparam = MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/crbt/order",
                requsetXml);

        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setContentId(getRingback12Id(musicId));
        orderInfo.setProductId(resource);
        String cpparam;
        cpparam = MiguSdkUtil.buildCpparam(mContext, reservedField, "PL004");

        MiguSdkUtil.pay(mContext, orderInfo, payType, cpparam, orderparam, callback);
    }

    /**
     * Like openRingback, this is a payMon call with only price and product code.
     */
    static void buyRingbackBox(Context mContext, String resource, String price, CMMusicCallback<OrderResult> callback) {
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setProductId(resource);

        MiguSdkUtil.payMon(mContext, orderInfo, callback);
    }

    /**
     * The two openCPMonth overloads differ only in whether an opt code reaches payMon; definedseq
     * is passed through in both.
     */
    static void openCPMonth(Context mContext, String resource, String price, String definedseq,
            CMMusicCallback<OrderResult> callback) {

        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setProductId(resource);
        MiguSdkUtil.payMon(mContext, orderInfo, definedseq, callback);
    }

    static void openCPMonth(Context mContext, String resource, String price, String definedseq, String optCode,
            CMMusicCallback<OrderResult> callback) {

        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setProductId(resource);
        MiguSdkUtil.payMon(mContext, orderInfo, definedseq, optCode, callback);
    }

    /**
     * Identical in shape to the first openCPMonth overload; only the caller's product code tells
     * them apart.
     */
    static void openRingbackMonth(Context mContext, String resource, String price, String definedseq,
            CMMusicCallback<OrderResult> callback) {
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setProductId(resource);
        MiguSdkUtil.payMon(mContext, orderInfo, definedseq, callback);
    }

    /**
     * Plain monthly payment with price and product code and no definedseq.
     */
    static void openBjhy(Context mContext, String resource, String price, CMMusicCallback<OrderResult> callback) {
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setProductId(resource);
        MiguSdkUtil.payMon(mContext, orderInfo, callback);
    }
    /**
     * 自有铃音包月用户产品包月接口
     * @param mContext
     * @param serviceId
     * @param price
     * @param callback
     */
    static void orderOwnRingMonth(Context mContext, String serviceId, String price, CMMusicCallback<OrderResult> callback) {
        // Plain monthly payment where serviceId serves as the product code.
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setProductId(serviceId);
        MiguSdkUtil.payMon(mContext, orderInfo, callback);
    }
    
    /**
     * Uses fixed opt code PL955 and the vibrate-ring suffix, then runs the CP download flow, which
     * sets its own price and product code.
     */
    static void getCPVibrateRingTimeDownloadUrl(Context mContext, String musicId, String codeRate, String consumeCode,
            CMMusicCallback<OrderResult> callback) {

        String optCode = "PL955";
        getDownloadCPSongUrl(mContext, "http://203.0.113.10:95/sdkServer/1.0/cp/timerdownlink",
                getVibrateRing12Id(musicId), codeRate, consumeCode, optCode, callback);
    }

    static String getVibrateRing12Id(String musicId) {
        musicId = decrypt32MusicId(musicId);

        if (11 == musicId.length()) {//11位ID需在末尾补一位类型标识
            musicId += "1";
        }
        return musicId;
    }

    /**
     * Only 32-character IDs are decrypted. If DesUtils throws, the exception is printed and the
     * original 32-character string is returned, so the callers' 11-character check adds no suffix.
     */
    private static String decrypt32MusicId(String musicId) {
        if (32 == musicId.length()) {//32位ID为加密后的文件ID，需解密
            try {
                DesUtils des = new DesUtils("CHANGEME");
                musicId = des.decrypt(musicId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return musicId;
    }

    /**
     * Uses fixed opt code PL956 and the full-song suffix, then runs the CP download flow.
     */
    static void getCPFullSongTimeDownloadUrl(Context mContext, String musicId, String codeRate, String consumeCode,
            CMMusicCallback<OrderResult> callback) {

        String optCode = "PL956";
        getDownloadCPSongUrl(mContext, "http://203.0.113.10:95/sdkServer/1.0/cp/timesdownlink",
                getFullSong12Id(musicId), codeRate, consumeCode, optCode, callback);
    }

    /**
     * Normalises a full-song ID with suffix "2": "12345678901" becomes "123456789012".
     */
    static String getFullSong12Id(String musicId) {
        musicId = decrypt32MusicId(musicId);
        if (11 == musicId.length()) {//11位ID需在末尾补一位类型标识
            musicId += "2";
        }
        return musicId;
    }

    /**
     * 
     * @Title: getDownloadCPSongUrl
     * @Description: 获取CP下载地址
     * 
     * @param mContext
     * @param url
     * @param musicId
     * @param codeRate
     * @param consumeCode
     * @param optCode
     * @param callback
     */
    static void getDownloadCPSongUrl(Context mContext, String url, String musicId, String codeRate,
            String consumeCode, String optCode, CMMusicCallback<OrderResult> callback) {
        // CP downloads always charge this fixed price and product code, whatever the caller's
        // content; the body carries only the ID and code rate.
        String price = "200";
        String resource = "600902020000004000";
        String requsetXml = buildRequsetXml("<musicId>" + musicId + "</musicId><codeRate>" + codeRate + "</codeRate>");
        String orderparam = MiguSdkUtil.buildOrderParam(mContext, url, requsetXml);
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setContentId(musicId);
        orderInfo.setProductId(resource);
        String cpparam;
        // The reserved field is fixed to "E", and consumeCode is handed to pay in the position
        // where other flows pass payType.
        cpparam = MiguSdkUtil.buildCpparam(mContext, "E", optCode);

        MiguSdkUtil.pay(mContext, orderInfo, consumeCode, cpparam, orderparam, callback);

    }

    static void exclusiveTimesOrder(Context mContext, String copyId, String resource, String price, String payType,
            String definedseq, CMMusicCallback<OrderResult> callback) {

        String requsetXml = buildRequsetXml("<serviceId>" + copyId + "</serviceId>");
        // definedseq travels in both the order parameter and the cpparam; copyId serves as both
        // the serviceId in the body and the content ID.
        String orderparam = MiguSdkUtil.buildOrderParam(mContext,
                "http://203.0.113.10:95/sdkServer/1.0/exclusive/open", requsetXml, definedseq);

        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setPrice(price);
        orderInfo.setContentId(copyId);
        orderInfo.setProductId(resource);
        String cpparam;
        cpparam = MiguSdkUtil.buildCpparam(mContext, "G", "PL998", definedseq);
        MiguSdkUtil.pay(mContext, orderInfo, payType, cpparam, orderparam, callback);

    }

    static void buyRingBackByOpenRingBack(Context mContext, String musicId, String bizCode, String bizType,
            CMMusicCallback<OrderResult> callback) {
        // This and buyRingBackByOpenMember build the same body and differ only in endpoint; both
        // go straight to MiguSdkUtil.order with no pay info.
        String requsetXml = buildRequsetXml("<musicId>" + musicId + "</musicId><bizCode>" + bizCode + "</bizCode><bizType>"
                + bizType + "</bizType>");
        MiguSdkUtil.order(mContext, MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/crbt/simpOrder", requsetXml), callback);
    }

    static void buyRingBackByOpenMember(Context mContext, String musicId, String bizCode, String bizType,
            CMMusicCallback<OrderResult> callback) {
        String requsetXml = buildRequsetXml("<musicId>" + musicId + "</musicId><bizCode>" + bizCode + "</bizCode><bizType>"
                + bizType + "</bizType>");
        MiguSdkUtil.order(mContext, MiguSdkUtil.buildOrderParam(mContext, "http://203.0.113.10:95/sdkServer/1.0/crbt/simpMemberOrder", requsetXml), callback);
    }

    static Result deletePersonRingByNet(Context mContext, String crbtId) throws IOException,
            XmlPullParserException {
        String url = "http://203.0.113.10:95/sdkServer/1.0/crbt/box/delete";
        // Deletes by crbtId; the parsed result is logged and returned.
        String requsetXml = buildRequsetXml("<crbtId>" + crbtId + "</crbtId>");
        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        Result result = XmlPullParserUtils.getResult(inputStream);
        Log.d("deletePersonRing", result.toString());
        return result;
    }


    /**
     * Unlike its neighbours, this query catches every failure, prints it and returns null, so
     * callers check for null rather than catching exceptions.
     */
    static Result queryCrbtMonth(Context mContext, String serviceId) {
        String url = "http://203.0.113.10:95/sdkServer/1.0/crbt/querymonth";
        String requsetXml = buildRequsetXml("<serviceId>" + serviceId + "</serviceId>");
        Result result;
        try {
            InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
            result = XmlPullParserUtils.getResult(inputStream);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static GetUserInfoRsp getUserInfo(Context mContext) throws IOException, XmlPullParserException {
        String url = "http://203.0.113.10:95/sdkServer/1.0/user/query";
        // The query carries no parameters, so the body is empty.
        String requsetXml = "";
        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        GetUserInfoRsp result = XmlPullParserUtils.getUserInfo(inputStream);
        Log.d("getUserInfo", result.toString());
        return result;
    }
    
    /**
     * 解析登录应答
     */
    static LoginResult getLoginResult(String xml) throws IOException, XmlPullParserException {
        // Parses a reply that is already held as a string; no request is made here.
        return XmlPullParserUtils.parse(XmlPullParserUtils.stream(xml), new LoginResult());
    }

    /**
     * 解析注册应答
     */
    static RegistResult getRegistResult(String xml) throws IOException, XmlPullParserException {
        // Same as getLoginResult but fills a RegistResult.
        return XmlPullParserUtils.parse(XmlPullParserUtils.stream(xml), new RegistResult());
    }

    /**
     * 获得自有铃音背景音频
     * @param bgId
     * @return
     * @throws IOException 
     * @throws XmlPullParserException 
     */
    static OwnRingBackgroundMusicRsp getOwnRingBackgroundMusicRsp(Context mContext, String bgId) throws IOException, XmlPullParserException{
        String url = "http://203.0.113.10:95/sdkServer/1.0/diycrbt/bgMusic";
        // The background ID is the only parameter; the parsed reply is logged and returned.
        String requsetXml = buildRequsetXml("<bgId>" + bgId + "</bgId>");
        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        OwnRingBackgroundMusicRsp ownRingBackgroundMusicRsp = XmlPullParserUtils.getOwnRingBackgroundMusicRsp(inputStream);
        Log.i("EnablerInterface_getOwnRingBackgroundMusicRsp", ownRingBackgroundMusicRsp.toString());
        return ownRingBackgroundMusicRsp;
    }
    
    /**
     * 取消自有铃音包月用户产品包月接口
     */
    static void cancelOwnRingMonth(Context mContext, String serviceId, String price, CMMusicCallback<OrderResult> callback){
        // Cancellation sends an empty body through buildOrderParam, then calls unsubscribeMon with
        // the service ID as product code and the price.
        String url = "http://203.0.113.10:95/sdkServer/1.0/diycrbt/cancelMonth";
        String requsetXml = "";
        String orderParam = MiguSdkUtil.buildOrderParam(mContext, url, requsetXml);
        
        CommonPayInfo orderInfo = new CommonPayInfo();
        orderInfo.setProductId(serviceId);
        orderInfo.setPrice(price);
        MiguSdkUtil.unsubscribeMon(mContext, orderInfo, orderParam, callback);
    }
    
    /**
     * 依据文字生成自有铃音
     */
    static OwnRingRsp getTextOwnRingRsp(Context mContext, String content, String bgMusic, String sex, String ringName) throws IOException, XmlPullParserException {
        String url = "http://203.0.113.10:95/sdkServer/1.0/diycrbt/createRing";
        // content and ringName are URL-encoded as UTF-8 before being embedded, while bgMusic and
        // sex go in as given; URLEncoder throws on a null content or ringName.
        String requsetXml = buildRequsetXml("<content>" + URLEncoder.encode(content, "UTF-8") + "</content><bgMusic>" + bgMusic + "</bgMusic><sex>" + sex + "</sex><ringName>" + URLEncoder.encode(ringName, "utf-8") + "</ringName>");
        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requsetXml);
        OwnRingRsp ownRingRsp = XmlPullParserUtils.getOwnRingRsp(inputStream);
        Log.i("getOwnRingRsp",ownRingRsp.toString());
        return ownRingRsp;
    }
    
    /**
     * 获取内容的业务扩展信息
     */
    static ServiceExInfo getServiceEx(Context mContext, String contentId) throws IOException, XmlPullParserException{
        String url = "http://203.0.113.10:95/sdkServer/1.0/cp/serviceEx";
        // The content ID is the only parameter; the parsed reply is returned without logging.
        String requestXml = buildRequsetXml("<contentId>"+contentId+"</contentId>");
        InputStream inputStream = HttpPostCore.httpConnection(mContext, url, requestXml);
        return XmlPullParserUtils.getServiceExRsp(inputStream);
    }
    
    /**
     * 用mp3生成自由铃音
     */
    static OwnRingRsp getMp3OwnRingRsp(Context mContext, File musicFile, String name, int audioType) throws IOException, XmlPullParserException {
        // Parameters travel in the query string as Base64 of a JSON object holding audioType and
        // ringName, while the file itself is sent as the POST body.
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException is only printed, so the request still goes out with whatever fields
            // were set.
            jsonObject.put("audioType", audioType).put("ringName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request = MiguSdkUtil.encodeBase64(jsonObject.toString().getBytes());
        String url = "http://203.0.113.10:95/sdkServer/1.0/diycrbt/upload?" +request;
        InputStream inputStream =  HttpPostCore.httpConnection(mContext,url,musicFile);
        OwnRingRsp ownRingRsp = XmlPullParserUtils.getOwnRingRsp(inputStream);
        Log.d("getOwnRingRsp", ownRingRsp.toString());
        return ownRingRsp;
    }
    
  /**
   * Same three-way decision as getOrderPolicy, for MV monthly services; here the offline branch
   * returns at once, and a null serviceIds returns null before any request.
   */
  static MVMonthPolicy getMvMonthPolicy(Context mContext, String[] serviceIds, boolean prioritySendSms) throws IOException, XmlPullParserException{
      MVMonthPolicy orderPolicy = new MVMonthPolicy();
      if(!NetMode.isConnected(mContext)){
          Log.d("getOrderPolicy", "not Connected");
          orderPolicy.setResCode("000000");
          orderPolicy.setOrderType(MVMonthPolicy.OrderType.sms);
          return orderPolicy;
      } else if(InitCmmInterface.isGetPhoneNumber(mContext)){
          Log.d("initCheck", "Connected by net");
          if (serviceIds == null) {
              return null;
          }
          StringBuilder stringBuilder = new StringBuilder();
          // Each ID becomes its own element: {"a","b"} yields
          // <serviceId>a</serviceId><serviceId>b</serviceId>, and an empty array sends an empty
          // request element.
          for (String serviceId : serviceIds) {
              stringBuilder.append("<serviceId>").append(serviceId).append("</serviceId>");
          }
          String url = "http://203.0.113.10:95/sdkServer/1.0/mv/query";
          String requestXml = buildRequsetXml(stringBuilder.toString());
          InputStream inputStream =  HttpPostCore.httpConnection(mContext,url,requestXml);
          MVMonthPolicy result = XmlPullParserUtils.getMvMonthPolicy(inputStream);
          Log.d("getMvMonthPolicy", result.toString());
          return result;
          
      }else{
          if(prioritySendSms){
              orderPolicy.setResCode("000000");
              orderPolicy.setOrderType(MVMonthPolicy.OrderType.sms);
          } else{
              orderPolicy.setResCode("000000");
              orderPolicy.setOrderType(MVMonthPolicy.OrderType.verifyCode);
          }
      }
      return orderPolicy;
   }

    /**
     * Every request body is a UTF-8 XML declaration plus a request element around parameter.
     * parameter is inserted verbatim, so it must already be well-formed element text.
     */
    static String buildRequsetXml(String parameter) {
        return "<?xml version='1.0' encoding='UTF-8'?>" + "<request>" + parameter + "</request>";
    }

    /**
     * The price is divided by 100 for display in 元: "0" shows as 免费, "150" becomes 1.5f and "1.5
     * 元", and "200" becomes "2.0 元". A non-numeric string makes Float.valueOf throw
     * NumberFormatException.
     */
    static String getPriceString(String price) {
        String pricesString;
        if ("0".equals(price)) {
            pricesString = "免费";
        } else {
            Float fee = Float.valueOf(price) / 100;
            pricesString = fee.toString() + " 元";
        }

        return pricesString;
    }

    /**
     * Reads the sale price of the first BizInfo only. The second argument is the fallback returned
     * when the policy, the list or the first entry is null, or when that price is null or blank
     * after trimming.
     */
    static String getPrice(OrderPolicy policy, String resource) {
        if (policy == null) { return resource; }
        ArrayList<BizInfo> bizInfos = policy.getBizInfos();
        if (bizInfos == null) { return resource; }
        BizInfo bizInfo = bizInfos.get(0);
        if (bizInfo == null) { return resource; }
        String price = bizInfo.getSalePrice();
        if (price != null && price.trim().length() != 0) {
            return price;
        }

        return resource;
    }

    /**
     * Returns the first BizInfo's biz code, or null when the policy, its list or that first entry
     * is null.
     */
    static String getBizCode(OrderPolicy policy) {
        if (policy == null) { return null; }
        ArrayList<BizInfo> bizInfos = policy.getBizInfos();
        if (bizInfos == null) { return null; }
        BizInfo bizInfo = bizInfos.get(0);
        if (bizInfo == null) { return null; }

        return bizInfo.getBizCode();
    }

    /**
     * Returns the first BizInfo whose sale price parses as an integer equal to price: for price
     * 200 and sale prices "abc", "2.00", "200", the third matches. Null or non-integer sale prices
     * are skipped, and no match returns null.
     */
    static BizInfo findBizInfoByPrice(int price, OrderPolicy policy) {
        if (policy == null) { return null; }
        ArrayList<BizInfo> bizInfos = policy.getBizInfos();
        if (bizInfos == null) { return null; }

        for (BizInfo bizinfo : bizInfos) {

            String salePrice = bizinfo.getSalePrice();

            try {
                // Integer.valueOf throws NumberFormatException for null as well as for non-integer
                // text, so the catch below covers both.
                if (price == Integer.valueOf(salePrice)) { return bizinfo; }
            } catch (NumberFormatException e) {
                // an entry without a whole price is skipped
            }

        }
        return null;
    }
}
