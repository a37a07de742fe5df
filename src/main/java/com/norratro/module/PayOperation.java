/*
 * Creates the order records that come before an in-app payment. Only the Google Play path does
 * anything here: it sets the pay type, asks the backend for an order ID and then hands the SKU and
 * that ID to GooglePlayPurchase on a worker thread. The order request is built from a PayParams
 * snapshot. That snapshot is signed with an MD5 digest over the raw fields plus the app key, and
 * the fields are then sent URL-encoded as a GET query. The backend's order ID is kept in
 * ydOrederID. The last PayParams is kept in myPayParams, which getOrderInfo reads when asked for
 * real values instead of placeholders.
 */
package com.norratro.module;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.norratro.BaseOperation;
import com.norratro.Config;
import com.norratro.NORRATRO;
import com.norratro.dao.PayData;
import com.norratro.util.CommonUtil;
import com.norratro.util.Constant;
import com.norratro.util.EgHttpUtils;
import com.norratro.util.SuperTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOperation {

    private String memo;

    private String resultStatus;
    private String result;
    private Activity mActivity;
    BaseOperation.PayCallback payssionCaback;

    /**
     * Holds the order ID from the last getEGOrder call. It is null when the backend gave an empty
     * ID and an empty string after any exception.
     */
    public String ydOrederID = "";
    /**
     * Replaced with a new instance on every getEGOrderJson call, and stays null until the first
     * one.
     */
    PayParams myPayParams;
    /**
     * Copied into PayParams.payType. doGooglePay sets it to 4, and the value 8 makes
     * getEGOrderJson add a currency parameter.
     */
    public int mPayType = 0;

    private static String LOGTAG = "NORRATRO";

    /**
     * googlePlay value
     */
    String ITEM_SKU = "android.test.purchased";

    /**
     * Each instance takes its appID, channelID and appKey from Config when it is created. Fields
     * that are never assigned are still signed and sent, as empty strings or "0".
     */
    private class PayParams {
        String productID = "";
        String productName = "";
        String productDesc = "";
        String money = "0";
        String roleID = "";
        String roleName = "";
        String serverID = "";
        String serverName = "";
        int appID = Config.egAppId;
        int channelID = Config.egChannelId;
        String extension = "";
        String clientSignData = "";
        int payType = 0;
        String appKey = Config.egAppKey;

        String notify_url = "";
        String out_trade_no = "";
    }

    public PayOperation(Activity activity) {
        mActivity = activity;
        // Google purchase setup is posted to the UI thread, so it runs after the constructor has
        // returned and not inside it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlayPurchase.instance().initGoogleData(mActivity, NORRATRO.getInstance().getGooglePublicKey());
            }
        });
    }

    public void doWechatPay(PayData payData) throws NoSuchAlgorithmException, IOException, JSONException {

    }

    public void doAliPay(PayData payData, BaseOperation.PayCallback payCallback) throws NoSuchAlgorithmException, IOException, JSONException {

    }

    /**
     * Builds a query string with every value in double quotes and nothing escaped, so a quote
     * inside subject or body would end that value early. With IsGetMsgS2C false, the order number
     * and notify URL are the literal markers "#orderId#" and "#url#". With true, they come from
     * myPayParams, which getEGOrderJson must have set first.
     */
    private String getOrderInfo(String subject, String body, String price, boolean IsGetMsgS2C) {

        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + Constant.PARTNER + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + Constant.SELLER + "\"";

        if (!IsGetMsgS2C) {
            // 商户网站唯一订单号
            orderInfo += "&out_trade_no=\"#orderId#\"";
        } else {
            orderInfo += "&out_trade_no=\"" + myPayParams.out_trade_no + "\"";
        }

        // 商品名称
        orderInfo += "&subject=\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=\"" + price + "\"";

        // 服务器异步通知页面路径
        if (!IsGetMsgS2C) {
            orderInfo += "&notify_url=\"" + "#url#" + "\"";
        } else {
            orderInfo += "&notify_url=\"" + myPayParams.notify_url + "\"";
        }

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }

    /**
     * The format gives 10 characters and the random number is 10000 to 99999 (5 digits), so the
     * key is always 15 long and the substring keeps it whole. For example, 0314093015 followed by
     * 52731 gives 031409301552731.
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key += 10000 + r.nextInt(90000);
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Returns the text between the first "key={" and the last closing brace in content.
     */
    private String getValue(String content, String key) {
        String symbol = key + "={";
        int index = content.indexOf(symbol);

        index += symbol.length();

        int last = content.lastIndexOf("}");
        return content.substring(index, last);
    }

    /**
     * Joins the fields in a fixed order, with appKey added straight onto the end with no
     * separator. It URL-encodes the whole string and hashes it with MD5. The result is the digest
     * as 32 zero-padded lowercase hex digits. The server side has to rebuild exactly this order
     * and encoding, so reordering or adding fields changes every signature.
     */
    private String createSignStr(PayParams _payParams) throws NoSuchAlgorithmException {
        String outPutStr = "";
        outPutStr += "productID=" + _payParams.productID;
        outPutStr += "&productName=" + _payParams.productName;
        outPutStr += "&productDesc=" + _payParams.productDesc;
        outPutStr += "&money=" + _payParams.money;
        outPutStr += "&roleID=" + _payParams.roleID;
        outPutStr += "&roleName=" + _payParams.roleName;
        outPutStr += "&serverID=" + _payParams.serverID;
        outPutStr += "&serverName=" + _payParams.serverName;
        outPutStr += "&appID=" + _payParams.appID;
        outPutStr += "&channelID=" + _payParams.channelID;
        outPutStr += "&extension=" + _payParams.extension;
        outPutStr += "&clientSignData=" + _payParams.clientSignData;
        outPutStr += "&payType=" + _payParams.payType;
        outPutStr += _payParams.appKey;
        try {
            outPutStr = urlEncode(outPutStr);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(outPutStr.getBytes());
            outPutStr = String.format("%032x", new BigInteger(1, md.digest()));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure, this fixed text is used as the sign value and the request
            // still goes out.
            outPutStr = "createSignStr failed";
        }

        return outPutStr;
    }

    private String urlEncode(String _str) throws UnsupportedEncodingException {
        return URLEncoder.encode(_str, "UTF-8");
    }

    /**
     * Encodes every text field one by one, unlike createSignStr, which encodes the whole joined
     * string. Login ID, SDK version and app version are sent but are not part of the signature.
     */
    private String putEncodedParams(PayParams _payParams) throws UnsupportedEncodingException {
        String outPutStr = "";

        outPutStr += "productID=" + urlEncode(_payParams.productID);
        outPutStr += "&productName=" + urlEncode(_payParams.productName);
        outPutStr += "&productDesc=" + urlEncode(_payParams.productDesc);
        outPutStr += "&money=" + _payParams.money;
        outPutStr += "&roleID=" + urlEncode(_payParams.roleID);
        outPutStr += "&roleName=" + urlEncode(_payParams.roleName);
        outPutStr += "&serverID=" + urlEncode(_payParams.serverID);
        outPutStr += "&serverName=" + urlEncode(_payParams.serverName);
        outPutStr += "&appID=" + _payParams.appID;
        outPutStr += "&channelID=" + _payParams.channelID;
        outPutStr += "&extension=" + urlEncode(_payParams.extension);
        outPutStr += "&clientSignData=" + urlEncode(_payParams.clientSignData);
        outPutStr += "&payType=" + _payParams.payType;
        // The login ID is the one ShareSDKOPeration stores after a successful login.
        outPutStr += "&sdkloginid=" + urlEncode(NORRATRO.getInstance().getYdSDKLoginID());
        outPutStr += "&ver=" + urlEncode(NORRATRO.getSdkVersion());
        // custom app info
        outPutStr += "&appVersionName=" + urlEncode(NORRATRO.getInstance().getAppVersionName());
        outPutStr += "&appVersionCode=" + urlEncode(NORRATRO.getInstance().getAppVersionCode());
        return outPutStr;
    }

    /**
     * Returns the order ID, or null when the backend gave an empty ID. If getEGOrderJson returns
     * null or throws, the exception handler clears ydOrederID, shows a network-error toast and
     * returns an empty string. Callers must therefore check for both null and empty.
     */
    public String getEGOrder(PayData payData) throws NoSuchAlgorithmException, IOException, JSONException {
        try {
            JSONObject dataObj = getEGOrderJson(payData);
            ydOrederID = dataObj.optString("orderID");

            Log.e(LOGTAG, "response:" + dataObj.toString() + "--orderid:" + ydOrederID);

            if (ydOrederID == null || ydOrederID.length() <= 0) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ydOrederID = "";
            mActivity.runOnUiThread(new Runnable() {// showToast:
                @Override
                public void run() {
                    Toast.makeText(
                            mActivity,
                            mActivity.getString(CommonUtil.getResourceString(
                                    mActivity, "norratro_string_network_error")),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        return ydOrederID;
    }

    public JSONObject getEGOrderJson(PayData payData) throws NoSuchAlgorithmException, IOException,
            JSONException {

        // The placeholder form (false) is used because no order number exists yet. That makes
        // clientSignData carry the "#orderId#" and "#url#" markers.
        String orderInfo = getOrderInfo(payData.itemName, payData.itemDescription, payData.itemPrice, false);
        myPayParams = new PayParams();
        myPayParams.payType = mPayType;
        // Replaces the egChannelId default set in PayParams with egUnionId.
        myPayParams.channelID = Config.egUnionId;
        myPayParams.productName = payData.itemName;
        myPayParams.money = payData.itemPrice;
        myPayParams.productDesc = payData.itemDescription;
        myPayParams.clientSignData = orderInfo;
        myPayParams.extension = payData.extraParamet;

        // The signature is taken over the unencoded values before the URL is built, so the field
        // values must not change between these two steps.
        String signStr = createSignStr(myPayParams);

        String urlStr = Constant.IP + "/pay/getOrderID?sign=" + signStr + "&"
                + putEncodedParams(myPayParams);

        // Pay type 8 always sends a currency, defaulting to THB. A device whose country is VN or
        // language vi/vn gets VND, and one with country ID or language in/id gets IDR. A null
        // configuration keeps THB.
        if (mPayType == 8) {
            String currency = "THB";
            Configuration config = CommonUtil.getDeviceConfiguration(mActivity);
            if (config != null) {
                String lan = config.locale.getLanguage();
                String coun = config.locale.getCountry();
                if (coun.equals("TH") || lan.equals("th")) {
                    currency = "THB";
                } else if (coun.equals("VN") || lan.equals("vi") || lan.equals("vn")) {
                    currency = "VND";
                } else if (coun.equals("ID") || lan.equals("in") || lan.equals("id")) {
                    currency = "IDR";
                }
            }
            Log.e(LOGTAG, "Currency1:" + currency);
            urlStr += "&currency=" + urlEncode(currency);
        }

        // The request runs on the calling thread. A null response returns null without parsing.
        String response = EgHttpUtils.httpGet(urlStr);
        if (null == response) {
            Log.e(LOGTAG, "EGOrder: getHttp result is null");
            return null;
        }

        JSONObject dataObj = null;

        Log.e(LOGTAG, response);
        JSONObject jsonObj = new JSONObject(response);
        // getInt throws a JSONException if "state" is missing. Any state other than 1 returns
        // null, and getEGOrder treats both outcomes as failure.
        int state = jsonObj.getInt("state");
        Log.e(LOGTAG, jsonObj.toString());
        if (state != 1) {
            Log.d(LOGTAG, "EGOrder: failed and the state is " + state);
            return null;
        }
        dataObj = jsonObj.getJSONObject("data");
        return dataObj;
    }

    public void doPayssionPay(PayData payData, BaseOperation.PayCallback payCallback) throws NoSuchAlgorithmException, IOException,
            JSONException {

    }

    public void doGooglePay(PayData payData, BaseOperation.PayCallback payCallback) throws NoSuchAlgorithmException, IOException,
            JSONException {
        Log.e(LOGTAG, "Google Pay Begin");
        // Sets the pay type before getEGOrder, so that the signed order request carries 4.
        mPayType = 4;
        SuperTool.getInstance().setPayType(Constant.chargeType.GooglePay);

        ITEM_SKU = payData.itemID + "";
        Log.e(LOGTAG, "ITEM_SKU=" + ITEM_SKU);

        // Runs the order request on this thread, so the caller waits for the network round trip.
        final String OrderID = getEGOrder(payData);

        if (OrderID != null && OrderID.length() > 0) {
            new Thread() {
                @Override
                public void run() {
                    // The purchase payload is "orderID#loginID". This links the Google purchase to
                    // both the backend order and the logged-in account.
                    GooglePlayPurchase.instance().buy(ITEM_SKU, OrderID + "#" + NORRATRO.getInstance().getYdSDKLoginID());
                }
            }.start();
        }

    }

    public void doMolWalletPay(PayData payData, BaseOperation.PayCallback payCallback) {

    }

    public void doMolPointCardPay(PayData payData, BaseOperation.PayCallback payCallback) {

    }


    public void doBluePay(PayData payData, BaseOperation.PayCallback payCallback) {
    }

    public void doMobiamoPay(PayData payData, BaseOperation.PayCallback payCallback) {

    }


    public String getYdOrederID() {
        return ydOrederID;
    }

    public void setYdOrederID(String ydOrederID) {
        this.ydOrederID = ydOrederID;
    }

}
