/*
 * Builds order requests and runs purchases through MiguSdk payment followed by an HTTP order call,
 * reporting each outcome as an OrderResult through CMMusicCallback. buildOrderParam packs an
 * authorization header, body and target into a JSON string, which pay() and order() later parse
 * back. pay() totals the CommonPayInfo prices: a positive total runs MiguSdk.pay first and posts
 * the order only for accepted pay codes, while a zero total posts the order directly. The payMon
 * and unsubscribeMon methods handle monthly subscriptions. The only shared state is the per-thread
 * TL flag, which must be set before the next builder call on that thread in order to take effect.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.GetAppInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.Utils;
import com.migu.sdk.api.CommonInfo;
import com.migu.sdk.api.CommonPayInfo;
import com.migu.sdk.api.MiguSdk;
import com.migu.sdk.api.PayCallBack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

final class MiguSdkUtil {

    final static String BILLING = "billing";

    /**
     * One-shot per-thread flag: set by init(), read and cleared by the next is() call.
     */
    final static class TL {
        /**
         * is() compares by identity against this private marker, so only a prior init() on the
         * same thread can make it return true.
         */
        private static final ThreadLocal tl = new ThreadLocal();
        private static Object marker = new Object();
        final static void init() {
            tl.set(marker);
        }
        final static boolean is() {
            // remove() runs whether or not the flag was set, so after one init() only the first
            // is() call on that thread returns true.
            boolean bool = marker == tl.get();
            tl.remove();
            return bool;
        }
    }

    static String buildOrderParam(Context mContext, String target, String body) {
        return buildOrderParam(mContext, target, body, null);
    }

    /**
     * Picks the header by priority: a stored token, then the IMSI, and otherwise the variant whose
     * IMSI value is empty. The JSON keys header, body and target are the ones that order() and
     * pay() read back with optString.
     */
    static String buildOrderParam(Context mContext, String target, String body, String definedseq) {
        String header = "";
        if(GetAppInfoInterface.isTokenExist(mContext)){
            header = getTokenAuthorization(mContext, definedseq);
        }else if(GetAppInfoInterface.isImsiExist(mContext)){
            header = getImsiAuthorization(mContext, definedseq);
        }else{
            header = getAuthorization(mContext, definedseq);
        }
        JSONObject jo = new JSONObject();
        try {
            // A null body is stored as an empty string so the key is always present. If a
            // JSONException occurs, the partially filled object is still returned.
            jo.put("header", header)
                    .put("body", body == null ? "" : body)
                    .put("target", target);
            // This consumes the TL flag. If buildCpparam also runs on this thread afterwards, it
            // will see false.
            if(TL.is()) {
                jo.put("noInterface", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    static String buildCpparam(Context mContext,  String cpparamTrue, String optCode) {
        return buildCpparam(mContext, cpparamTrue, optCode, null);
    }

    static String buildCpparam(Context mContext,  String cpparamTrue, String optCode, String defSeq) {
        return buildCpparam(mContext, cpparamTrue, optCode, defSeq, false);
    }

    private static String buildMonCpparam(Context mContext) {
        return buildMonCpparam(mContext, null);
    }

    private static String buildMonCpparam(Context mContext, String defSeq) {
        return buildCpparam(mContext, null, null, defSeq, true);
    }


    /**
     * Returns cpparamTrue, then a separator, then a URL-safe Base64 JSON object holding only the
     * non-empty excode, optCode and defSeq. For monthly calls (isMon), the passed cpparamTrue is
     * replaced by getMonCpparam and the separator becomes "|" instead of "~". With optCode "A" and
     * no excode or defSeq, the output is cpparamTrue + "~" + Base64 of {"optCode":"A"}.
     */
    static String buildCpparam(Context mContext, String cpparamTrue, String optCode, String defSeq, boolean isMon) {
        String pr = "~";
        if(isMon) {
            pr = "|";
            cpparamTrue = getMonCpparam(mContext);
        }
        JSONObject jo = new JSONObject();
        try {
            String excode = GetAppInfo.getexCode(mContext);
            if (excode != null && excode.length() > 0) {
                jo.put("excode", excode);
            }
            if (optCode != null && optCode.length() > 0) {
                jo.put("optCode", optCode);
            }
            if (defSeq != null && defSeq.length() > 0) {
                jo.put("defSeq", defSeq);
            }
            // This reads and clears the same one-shot TL flag that buildOrderParam checks, and it
            // writes it under the key "nointerface".
            if(TL.is())
                jo.put("nointerface", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null cpparamTrue on a non-monthly call is appended as the text "null" by string
        // concatenation.
        return cpparamTrue + pr + encodeBase64(jo.toString().getBytes());
    }

    /**
     * Each header variant opens a quoted value itself, and buildAuthorization starts by closing
     * that quote, so these pieces are only valid when joined in this order.
     */
    static String getTokenAuthorization(Context mContext, String definedseq) {
        return new StringBuilder().append("OEPAUTH realm=\"OEP\",Token=\"").append(PreferenceUtil.getToken(mContext)).append(buildAuthorization(mContext, definedseq)).toString();
    }

    static String getImsiAuthorization(Context mContext, String definedseq) {
        return new StringBuilder().append("OEPAUTH realm=\"OEP\",IMSI=\"").append(GetAppInfoInterface.getIMSI(mContext)).append(buildAuthorization(mContext, definedseq)).toString();
    }

    static String getAuthorization(Context mContext, String definedseq) {
        // Because buildAuthorization starts with a closing quote, this variant produces IMSI=""
        // with no value.
        return new StringBuilder().append("OEPAUTH realm=\"OEP\",IMSI=\"").append(buildAuthorization(mContext, definedseq)).toString();
    }

    /**
     * Produces the rest of the header as comma-separated key="value" pairs. Null values from the
     * getters or a null definedseq appear as the text "null", since that is how StringBuilder
     * appends null.
     */
    private static String buildAuthorization(Context mContext, String definedseq) {
        StringBuilder auth = new StringBuilder();
        auth.append("\",chCode=\"").append(GetAppInfoInterface.getChannelCode(mContext)).append("\",appID=\"").append(GetAppInfoInterface.getAppid(mContext));
        auth.append("\",pubKey=\"").append(GetAppInfoInterface.getSign(mContext)).append("\",netMode=\"").append(GetAppInfoInterface.getNetMode(mContext));
        auth.append("\",packageName=\"").append(GetAppInfoInterface.getPackageName(mContext)).append("\",version=\"").append("M3.7").append("\",excode=\"");
        auth.append(GetAppInfo.getexCode(mContext)).append("\",definedseq=\"").append(definedseq).append("\"");
        auth.append(",imei=\"").append(GetAppInfo.getIMEI(mContext)).append("\"");
        auth.append(",sim=\"").append(GetAppInfo.getIMSI(mContext)).append("\"");
        auth.append(",os=\"").append(Build.VERSION.RELEASE).append("\"");
        auth.append(",brand=\"").append(Build.BRAND).append("\"");
        auth.append(",model=\"").append(Build.MODEL).append("\"");
        auth.append(",mac=\"").append(GetAppInfo.getMacAddress(mContext)).append("\"");
        auth.append(",payTime=\"").append(getPayTime()).append("\"");
        return auth.toString();
    }

    private static String getPayTime() {
        // Gives 14 digits running from year to second, in the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Appends to a header that already ends with a closing quote, adding one more ,orderId="…"
     * pair.
     */
    private static String appendOrderIdToAuthHeader(Context mContext, String authorization, String orderId) {
        return new StringBuilder().append(authorization).append(",orderId=\"").append(orderId).append("\"").toString();
    }

    static void pay(Context mContext, CommonPayInfo commonPayInfo, String cpparamTrue, String optCode, String order, CMMusicCallback<OrderResult> callback) {
        pay(mContext, new CommonPayInfo[]{commonPayInfo}, cpparamTrue, optCode, order, callback);
    }

    static void payMon(Context mContext, CommonPayInfo commonPayInfo, CMMusicCallback<OrderResult> callback) {
        payMon(mContext, new CommonPayInfo[]{commonPayInfo}, buildMonCpparam(mContext), callback);
    }

    static void payMon(Context mContext, CommonPayInfo commonPayInfo, String definedseq, CMMusicCallback<OrderResult> callback) {
        payMon(mContext, new CommonPayInfo[]{commonPayInfo}, buildMonCpparam(mContext, definedseq), callback);
    }

    static void payMon(Context mContext, CommonPayInfo commonPayInfo, String definedseq, String optCode, CMMusicCallback<OrderResult> callback) {
        // Unlike the other payMon overloads, this one calls buildCpparam with isMon false. The
        // monthly cpparam therefore goes in as the prefix with the "~" separator, and optCode and
        // definedseq go into the encoded JSON.
        payMon(mContext, new CommonPayInfo[]{commonPayInfo}, buildCpparam(mContext, getMonCpparam(mContext), optCode, definedseq), callback);
    }

    static String getMonCpparam(Context mContext) {
        return new StringBuilder().append("1128028").append("||").append(GetAppInfo.getIMEI(mContext)).append("||").append(GetAppInfo.getIMSI(mContext)).append("|").append(Build.VERSION.RELEASE).append("|").append(Build.BRAND).append("|").append(Build.MODEL).append("|").append(GetAppInfo.getMacAddress(mContext)).append("|").append(getPayTime()).toString();
    }

    /**
     * First posts the order. Only when the result code is "300014" does it follow with a monthly
     * MiguSdk.pay using operation type "1"; every other result goes straight to the callback. The
     * pay therefore starts from order()'s worker thread.
     */
    static void unsubscribeMon(final Context mContext, final CommonPayInfo commonPayInfo, String order, final CMMusicCallback<OrderResult> callback) {
        order(mContext, order, new CMMusicCallback<OrderResult>() {
            @Override
            public void operationResult(OrderResult result) {
                if ("300014".equals(result.getResCode())) {
                    // The product id must be at least six characters long, or substring throws.
                    String spcode = commonPayInfo.getProductId().substring(0, 6);
                    commonPayInfo.setSpCode(spcode);
                    commonPayInfo.setCpId(spcode);
                    commonPayInfo.setOrderId(getOrderId());
                    commonPayInfo.setChannelId(GetAppInfoInterface.getChannelCode(mContext));
                    CommonInfo commonInfo = setupCommonInfo(null, null);
                    commonInfo.setMonthly(true);
                    commonInfo.setOperType("1");
                    commonInfo.setPrice(commonPayInfo.getPrice());
                    // This overwrites the order id set a few lines above, so the CommonPayInfo and
                    // the reported result both carry the CommonInfo's id.
                    commonPayInfo.setOrderId(commonInfo.getOrderId());
                    final OrderResult orderRst = new OrderResult();
                    orderRst.setOrderId(commonInfo.getOrderId());
                    MiguSdk.pay(mContext, commonInfo, new CommonPayInfo[]{commonPayInfo}, getMonCpparam(mContext), "", new PayCallBack.IPayCallback() {

                        @Override
                        public void onResult(int resultCode, String paycode, String msg) {
                            orderRst.setResultCode(resultCode);
                            orderRst.setResCode(paycode);
                            orderRst.setResMsg(msg);
                            callback.operationResult(orderRst);
                        }
                    });
                } else {
                    callback.operationResult(result);
                }
            }
        });
    }

    /**
     * Monthly subscription with operation type "0". It needs at least one CommonPayInfo, because
     * element 0 is indexed directly. Only that first element is given the CommonInfo order id; the
     * rest keep the ids assigned during setup.
     */
    static void payMon(Context mContext, CommonPayInfo[] commonPayInfos, String cpparamTrue, final CMMusicCallback<OrderResult> callback) {
        Integer price = setupCommonPayInfosAndTotalPrice(mContext, commonPayInfos, true);
        CommonInfo commonInfo = setupCommonInfo(null, price);
        commonInfo.setMonthly(true);
        commonInfo.setOperType("0");
        commonPayInfos[0].setOrderId(commonInfo.getOrderId());
        final OrderResult orderRst = new OrderResult();
        orderRst.setOrderId(commonInfo.getOrderId());
        // The callback copies the SDK's result code, pay code and message into orderRst and
        // reports it without any order request.
        MiguSdk.pay(mContext, commonInfo, commonPayInfos, cpparamTrue, "", new PayCallBack.IPayCallback() {
            @Override
            public void onResult(int resultCode, String paycode, String msg) {
                orderRst.setResultCode(resultCode);
                orderRst.setResCode(paycode);
                orderRst.setResMsg(msg);
                callback.operationResult(orderRst);
            }
        });
    }



    /**
     * Routes by total price: with prices "200" and "300" the total is 500, so payment runs before
     * the order, while all-blank prices give 0 and the order is posted directly. A null or empty
     * array reports null to the callback.
     */
    private static void pay(final Context mContext, final CommonPayInfo[] commonPayInfos, final String cpparamTrue, String optCode, String order, final CMMusicCallback<OrderResult> callback) {

        if (commonPayInfos == null || commonPayInfos.length == 0) {
            callback.operationResult(null);
            return;
        }
        final OrderResult orderRst = new OrderResult();
        try {
            int price = 0;
            price = setupCommonPayInfosAndTotalPrice(mContext, commonPayInfos, false);

            // order must be the JSON produced by buildOrderParam. If parsing fails, the result is
            // reported with code "900".
            JSONObject json = new JSONObject(order);
            final String headStr = json.optString("header");
            final String bodyStr = json.optString("body");
            final String strUrl = json.optString("target");

            if (price > 0) {
                payAndOrder(mContext, commonPayInfos, price, cpparamTrue, optCode, orderRst, headStr, bodyStr, strUrl, callback);
            } else {
                order(mContext, orderRst, headStr, bodyStr, strUrl, callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            orderRst.setResCode("900");
            orderRst.setResMsg("\u8bf7\u6c42\u4e0d\u5408\u6cd5");
            callback.operationResult(orderRst);
        }
    }

    /**
     * Sums the non-blank prices as integers and prepares each entry in place. Each entry gets a
     * new order id and the channel code. Non-monthly entries take cpId from the first six
     * characters of contentId, and monthly entries take both spCode and cpId from the first six
     * characters of productId. Any id that is present must be at least six characters long.
     */
    private static Integer setupCommonPayInfosAndTotalPrice(Context mContext, CommonPayInfo[] commonPayInfos, boolean isMon) {
        Integer price = 0;
        for (CommonPayInfo info : commonPayInfos) {
            String priceStr = info.getPrice();
            if (priceStr != null && priceStr.trim().length() > 0) {
                price += Integer.valueOf(info.getPrice());
            }
            if (!isMon) {
                String contentId = info.getContentId();
                if (contentId != null && contentId.length() > 0) {
                    info.setCpId(contentId.substring(0, 6));
                }
            } else {
                String productId = info.getProductId();
                if (productId != null && productId.length() > 0) {
                    String spcode = productId.substring(0, 6);
                    info.setSpCode(spcode);
                    info.setCpId(spcode);
                }
            }
            info.setOrderId(getOrderId());
            info.setChannelId(GetAppInfoInterface.getChannelCode(mContext));
        }
        return price;
    }

    private static void payAndOrder(final Context mContext, CommonPayInfo[] commonPayInfos, Integer price, String cpparamTrue, String optCode, final OrderResult orderRst, final String headStr, final String bodyStr, final String strUrl, final CMMusicCallback<OrderResult> callback) {
        // cpparamTrue becomes the CommonInfo member type, and optCode is what this call passes as
        // MiguSdk.pay's fourth argument.
        final CommonInfo commonInfo = setupCommonInfo(cpparamTrue, price);
        orderRst.setOrderId(commonInfo.getOrderId());
        Log.i("MemberType", commonInfo.getMemberType());
        MiguSdk.pay(mContext, commonInfo, commonPayInfos, optCode, "", new PayCallBack.IPayCallback() {
            @Override
            public void onResult(int resultCode, String paycode, String msg) {
                orderRst.setResultCode(resultCode);
                orderRst.setResCode(paycode);
                orderRst.setResMsg(msg);
                // Only these payment status codes continue on to the order request
                if (!"0".equals(paycode) && !"00000".equals(paycode) && !"2001".equals(paycode) && !"2002".equals(paycode) && !"10003".equals(paycode) && !"10004".equals(paycode)) {
                    callback.operationResult(orderRst);
                    return;
                }

                // The order request reuses the parsed header with the CommonInfo order id
                // appended, which links the posted order to this payment.
                String header = appendOrderIdToAuthHeader(mContext, headStr, orderRst.getOrderId());

                order(mContext, orderRst, header, bodyStr, strUrl, callback);
            }
        });
    }

    /**
     * A null price leaves the price unset; unsubscribeMon relies on this by setting it afterwards.
     * Every call creates a fresh order id.
     */
    static CommonInfo setupCommonInfo(String memberType, Integer price) {
        CommonInfo commonInfo = new CommonInfo();
        commonInfo.setcType("1");
        if (price != null)
            commonInfo.setPrice(price.toString());
        commonInfo.setMemberType(memberType);
        commonInfo.setOrderId(getOrderId());
        return commonInfo;
    }

    static String getOrderId() {
        // The id is "01010", then the 8-digit local date, then the value of Utils.getRandomInt(9).
        // Two calls on the same day differ only in that random part.
        return new StringBuilder().append("01010").append(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()))).append(Utils.getRandomInt(9)).toString();
    }

    /**
     * Public entry that unpacks a buildOrderParam JSON string. A malformed string is reported with
     * code "900" and no network call.
     */
    static void order(final Context mContext, String orderParam, final CMMusicCallback<OrderResult> callback) {

        final OrderResult orderRst = new OrderResult();
        try {
            JSONObject json = new JSONObject(orderParam);
            String header = json.optString("header");
            String body = json.optString("body");
            String strUrl = json.optString("target");

            order(mContext, orderRst, header, body, strUrl, callback);
        } catch (JSONException e) {
            e.printStackTrace();

            orderRst.setResCode("900");
            orderRst.setResMsg("\u8bf7\u6c42\u4e0d\u5408\u6cd5");
            callback.operationResult(orderRst);
        }
    }


    /**
     * Runs the HTTP post on a new thread and parses the XML reply into orderRst. An IOException
     * maps to "901" and an XmlPullParserException maps to "902".
     */
    private static void order(final Context mContext, final OrderResult orderRst, final String header, final String body, final String target, final CMMusicCallback<OrderResult> callback) {
        // The progress bar is shown only when the context is a CMMusicActivity. The finally block
        // hides it under the same check.
        if (mContext instanceof CMMusicActivity)
            ((CMMusicActivity) mContext).showProgressBar("\u8bf7\u7a0d\u5019...");
        new Thread() {
            @Override
            public void run() {
                try {
                    XmlPullParserUtils.getOrderResult(HttpPostCore.httpConnection(mContext, target, body, header), orderRst);
                } catch (IOException e) {
                    e.printStackTrace();

                    orderRst.setResCode("901");
                    orderRst.setResMsg("\u7f51\u7edc\u5f02\u5e38");
                } catch (XmlPullParserException e) {
                    e.printStackTrace();

                    orderRst.setResCode("902");
                    orderRst.setResMsg("\u8fd4\u56de\u53c2\u6570\u5f02\u5e38");
                } finally {
                    if (mContext instanceof CMMusicActivity) {
                        ((CMMusicActivity) mContext).hideProgressBar();
                    }
                    // Because this runs in finally, the callback fires once after success or after
                    // either caught error. It runs on this worker thread, not on the caller's
                    // thread.
                    callback.operationResult(orderRst);
                }
            }
        }.start();
    }

    static String encodeBase64(byte[] encodes) {
            // Uses the URL-safe alphabet (- and _) without line breaks, while keeping the =
            // padding.
            return android.util.Base64.encodeToString(encodes, android.util.Base64.URL_SAFE
                    | android.util.Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String encode) {
        // A null input is decoded as empty input rather than being passed through as null.
        if (encode == null) {
            encode = "";
        }
            return android.util.Base64.decode(encode, android.util.Base64.URL_SAFE
                    | android.util.Base64.NO_WRAP);
    }

    private static InputStream getResultStream(Object returnExt) {
        // returnExt must be a String, or the cast throws ClassCastException.
        return new ByteArrayInputStream(decodeBase64((String) returnExt));
    }

    private static boolean isNew6MonthFeePoint(String serviceId) {
        // Null or empty ids return false; any other id is tested only by its prefix.
        if (serviceId != null && serviceId.length() > 0) {
            return serviceId.startsWith("698039");
        }
        return false;
    }

}
