/*
 * Obtains a server order ID before a payment is made. getEGOrder builds an order-info string with
 * placeholder order ID and notify URL, packs it with the item data into a PayParams, and signs the
 * field set with an MD5 digest that includes the app key. It then sends an HTTP GET carrying the
 * signature and the encoded fields. A reply with state 1 yields the order ID, which is stored in
 * ydOrederID and returned. myPayParams and ydOrederID are overwritten by each call, and mPayType
 * has to be set beforehand because it is copied into the request.
 */
package com.norratro.module;

import android.app.Activity;
import android.util.Log;

import com.norratro.BaseOperation;
import com.norratro.Config;
import com.norratro.NORRATRO;
import com.norratro.dao.PayData;
import com.norratro.util.Constant;
import com.norratro.util.EgHttpUtils;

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

public class PayBaseOperation{

	private static final String LOGTAG = "NORRATRO";
	protected Activity mActivity;

	BaseOperation.PayCallback payssionCaback;

	/**
	 * Holds the last ID from a state-1 reply and keeps its old value when a later call fails, so
	 * the return value of getEGOrder is what tells whether the latest request succeeded.
	 */
	public String ydOrederID = "";
	public int mPayType = 0;

	String ITEM_SKU = "android.test.purchased";
	private String memo;
	private String resultStatus;
	private String result;

	public PayParams myPayParams;

	/**
	 * Concatenates key="value" pairs joined by '&' without escaping the values. When IsGetMsgS2C
	 * is false, out_trade_no and notify_url hold the literal markers #orderId# and #url#;
	 * otherwise both come from myPayParams, which must then be non-null.
	 */
	public String getOrderInfo(String subject, String body, String price, boolean IsGetMsgS2C) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Constant.PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + Constant.SELLER + "\"";

		// 商户网站唯一订单号
		if (!IsGetMsgS2C)
			orderInfo += "&out_trade_no=" + "\"" + "#orderId#" + "\"";
		else
			orderInfo += "&out_trade_no=" + "\"" + myPayParams.out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		if (!IsGetMsgS2C)
			orderInfo += "&notify_url=" + "\"" + "#url#" + "\"";
		else
			orderInfo += "&notify_url=" + "\"" + myPayParams.notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;

	}
	public String getOutTradeNo() {
		// MMddHHmmss always yields ten characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		// String += int appends digits rather than adding; the number lies in 10000..99999, so
		// exactly five digits are added, the key is fifteen characters long, and substring(0, 15)
		// keeps all of it.
		key += 10000 + r.nextInt(90000);
		key = key.substring(0, 15);
		return key;
	}
	public String getValue(String content, String key) {
		String prefix = key + "={";
		// Returns the text between the first "key={" and the last '}'; for example, content
		// "a={1};b={2}" with key "a" gives "1};b={2". If the prefix is absent, indexOf gives -1
		// and extraction starts at prefix.length() - 1.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
	/**
	 * Non-static inner class, so instances belong to a PayBaseOperation. The defaults read Config
	 * when an instance is constructed, and money starts as "0".
	 */
	public class PayParams {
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

	/**
	 * Uses the same field order as putEncodedParams but with raw values and no sdkloginid. The
	 * whole string is URL-encoded before hashing.
	 */
	public String createSignStr(PayParams _payParams) throws NoSuchAlgorithmException {
		String outPutStr = "productID=" + _payParams.productID;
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
		// The app key is appended directly after the payType value with no separator, so it enters
		// the digest without ever appearing in the query.
		outPutStr += _payParams.appKey;

		try {
			outPutStr = urlEncode(outPutStr);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(outPutStr.getBytes());
			// BigInteger(1, ...) treats the digest as positive, and %032x left-pads with zeros, so
			// a digest starting with a zero byte still gives 32 hex characters.
			outPutStr = String.format("%032x", new BigInteger(1, md.digest()));
		} catch (UnsupportedEncodingException e) {
			// This literal then stands in place of the signature and is still returned to
			// getEGOrder.
			outPutStr = "createSignStr failed";
			e.printStackTrace();
		}
		return outPutStr;
	}

	public String urlEncode(String _str) throws UnsupportedEncodingException {
		return URLEncoder.encode(_str, "UTF-8");
	}

	/**
	 * Every string field is encoded except money; the int fields need no encoding, and sdkloginid
	 * is read from the NORRATRO singleton that login sets.
	 */
	public String putEncodedParams(PayParams _payParams) throws UnsupportedEncodingException {
		String outPutStr = "productID=" + urlEncode(_payParams.productID);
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
		outPutStr += "&sdkloginid=" + urlEncode(NORRATRO.getInstance().getYdSDKLoginID());
		return outPutStr;
	}

	// 获取sdk订单
	public String getEGOrder(PayData payData) throws NoSuchAlgorithmException, IOException, JSONException {
		String returnStrOrderId = null;

		// Passing false means the clientSignData sent to the server carries the #orderId# and
		// #url# markers.
		String orderInfo = getOrderInfo(payData.itemName, payData.itemDescription,
				payData.itemPrice, false);

		// A fresh PayParams replaces the previous one each call, and channelID is overwritten with
		// Config.egUnionId instead of the egChannelId default.
		myPayParams = new PayParams();
		myPayParams.payType = mPayType;
		myPayParams.channelID = Config.egUnionId;
		myPayParams.productName = payData.itemName;
		myPayParams.money = payData.itemPrice;
		myPayParams.productDesc = payData.itemDescription;
		myPayParams.clientSignData = orderInfo;
		myPayParams.extension = payData.extraParamet;

		String signStr = createSignStr(myPayParams);

		// The query starts with sign, followed by the encoded fields; both are built from the same
		// PayParams values.
		String result = Constant.IP + "/pay/getOrderID?sign=" + signStr + "&" + putEncodedParams(myPayParams);

		Log.d(LOGTAG, "EGOrder later:" + putEncodedParams(myPayParams));
		Log.d(LOGTAG, "EGOrder url:" + result);
		// The HTTP call runs on the calling thread, since its result is used right away.
		result = EgHttpUtils.httpGet(result);
		if (result == null) {
			Log.e(LOGTAG, "EGOrder: getHttp result is null");
		} else {
			Log.e(LOGTAG, result);
			JSONObject object = new JSONObject(result);
			// getInt throws JSONException when state is missing, and that exception propagates to
			// the caller instead of producing a null return.
			int state = object.getInt("state");

			Log.e(LOGTAG, object.toString());
			if (state != 1) {
				Log.d(LOGTAG, "EGOrder: failed and the state is " + state);
			} else {
				JSONObject dataObject = object.getJSONObject("data");
				// getString throws if orderID is absent. An empty ID is still stored in the field,
				// but null is returned.
				ydOrederID = dataObject.getString("orderID");

				Log.e(LOGTAG, "response:" + object.toString() + "--orderid:" + ydOrederID);
				if (ydOrederID != null && ydOrederID.length() > 0) {
					returnStrOrderId = ydOrederID;
				}
			}
		}
		// null covers three cases: no HTTP result, a state other than 1, or an empty order ID.
		return returnStrOrderId;
	}

	public String getYdOrederID() {
		return ydOrederID;
	}

	public void setYdOrederID(String ydOrederID) {
		this.ydOrederID = ydOrederID;
	}


}
