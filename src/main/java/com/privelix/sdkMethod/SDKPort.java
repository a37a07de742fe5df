/*
 * Connects a host game to the NORRATRO login and payment SDK and to AppsFlyer tracking. Each
 * result goes back to the game as a JSON string through the AsynPassport callback, with a numeric
 * code: 0 for login, 1 for logout, 11 for pay and 12 for the ad id. init reads the login
 * verification URL and the channel from config JSON, then registers the listener. login() starts
 * the SDK flow, and a login token is sent by RunRequestThread to loginUrl, whose reply arrives in
 * vcallback. startPurchase turns an order JSON into PayData, and others() dispatches extra
 * features by funType.
 */
package com.privelix.sdkMethod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.norratro.NORRATRO;
import com.norratro.dao.PayData;
import com.norratro.listener.EGListener;
import com.privelix.http.RunRequestThread;
import com.privelix.http.ValidationCallback;
import com.privelix.passport.AsynPassport;
import com.privelix.passport.WYDSDKPort;
import com.privelix.sdk_webview_lib.PostUrlActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPort extends WYDSDKPort {
	/**
	 * Shared singleton; WYDActivityManager.onDestroy sets it back to null, so the next getInstance
	 * builds a fresh object.
	 */
	public static SDKPort instance  = null;

	private static String TAG = "dddfk";
	public IInAppBillingService mService = null;
	public ServiceConnection mServiceConn = null;
	private int GP_LOGIN = 7002;
	private int GP_PAY = 7003;
	private int PA_PAY = 7004;

	private boolean isBind = false;
	private String loginUid = null;

	private String loginUrl = "";
	private String channelId = "";
	private String account = "";

	private String curPrice="";


	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException here.
		AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication(), "YOUR_APPSFLYER_DEV_KEY");
	}

	/**
	 * Lazy creation without synchronization, so it relies on being called from one thread.
	 */
	public static SDKPort getInstance() {
		if (instance == null) {
			instance = new SDKPort();
		}
		return instance;
	}

	@Override
	public void init(String message) {
		// Expects JSON shaped like
		// {"SDKInitConfig":{...},"SDKOtherConfig":{"loginUrl":...},"SDKchannelId":...}; on a
		// JSONException, loginUrl and channelId keep their previous values but the listener below
		// is still registered.
		Log.e("NORRATRO","init:"+message);

		//解析
		try {
			JSONObject sdk_object=new JSONObject(message);

			JSONObject sdk_init=sdk_object.getJSONObject("SDKInitConfig");
			//从SDKInitConfig中获取appkey、appId
			getJsonString(sdk_init, "AppKey");
			getJsonString(sdk_init, "AppId");

			//获取登录的token验证地址
			if (sdk_object.has("SDKOtherConfig")) {
				JSONObject sdk_other = sdk_object.getJSONObject("SDKOtherConfig");
				loginUrl=getJsonString(sdk_other, "loginUrl");

				// channelId is read from the top-level object, not from SDKOtherConfig, and only
				// when SDKOtherConfig is present.
				channelId = getJsonString(sdk_object, "SDKchannelId");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		NORRATRO.getInstance().init(this.getContext(),"",new EGListener(){

			@Override
			public void onInit() {
			}

			//登录结果回调，loginResult：注册（registerSuccess）、登录结果（Success，Error，Cancel）、data：登录token
			@Override
			public void onLogin(String jsonString) {
				System.out.println("onLogin=="+jsonString);
				try {

					JSONObject jo = new JSONObject(jsonString);
					if (jo != null)
					{
						// registerSuccess only records an af_register event and reports nothing to
						// the game; Success starts token verification; Cancel reports
						// {"return":"cancel"}; Error and any other value report {"return":"fail"},
						// all with code 0.
						String loginResult = jo.optString("loginResult");
						if(loginResult != null){
							JSONObject message = new JSONObject();
							if (loginResult.equals("registerSuccess")) {
								//注册成功
								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("result", "success");
								AppsFlyerLib.getInstance().trackEvent(getContext(), "af_register", eventValue);
							} else if (loginResult.equals("Success")) {
								//连接服务器验证接口，填token
								String code = jo.optString("data");
								// An empty token is only logged, so the game receives no login
								// callback in this case.
								if(code.length() <= 0){
									Log.e(TAG,"code length 0");
								}else {
									System.out.println("onLogin==Success");
									Log.e(TAG, "onLogin code:" + code);
									//开启线程将客户端信息发送至服务器
									RunRequestThread pThread = new RunRequestThread();
									// Verification runs on its own thread, and its reply comes
									// back through vcallback.ValidationResultCallback.
									pThread.setData(vcallback, loginUrl, channelId, "", code);
									pThread.start();
								}
							} else if (loginResult.equals("Error")) {
								//登录失败
								message.put("return","fail");
								((AsynPassport) getcallBackObj()).callBack(0, message.toString());
							} else if (loginResult.equals("Cancel")) {
								//登录取消
								message.put("return","cancel");
								((AsynPassport) getcallBackObj()).callBack(0, message.toString());
							}else {
								//登录失败
								message.put("return","fail");
								((AsynPassport) getcallBackObj()).callBack(0, message.toString());
							}

						}
					}

				}catch (Exception e){
					Log.e(TAG,"eg login exception"+e.getMessage());
				}
			}

			@Override
			public void onPay(String jsonString) {
				//支付结果回调(取消、支付成功或者错误)
				System.out.println("onPay=="+jsonString);
				Log.e("NORRATRO", "onPay==" + jsonString);

				JSONObject payMessage=new JSONObject();
				String payResult="";
				// "success" and "cancel" pass through unchanged; "fail", "error" and any other
				// string become "fail", and the result is sent with code 11.
				if(jsonString.equals("success")){
					payResult="success";
				}else if(jsonString.equals("fail")){
					payResult="fail";
				}else if(jsonString.equals("cancel")){
					payResult="cancel";
				}else if(jsonString.equals("error")){
					payResult="fail";
				}else{
					payResult="fail";
				}
				try{
					//返回支付结果
					payMessage.put("return",payResult);
					((AsynPassport) getcallBackObj()).callBack(11, payMessage.toString());
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles the verification server's reply; an empty reply, a missing "data" object, an empty
	 * userID or unparseable JSON all report {"return":"fail"} with code 0. Example:
	 * {"data":{"userID":"42","username":"bob"}} records af_login, stores account "bob" and reports
	 * {"uid":"edo-42","return":"success"}.
	 */
	ValidationCallback vcallback =  new ValidationCallback() {
		//登陆验证返回值
		@Override
		public void ValidationResultCallback(String message) {
			Log.e(TAG,"ValidationResultCallback:"+message);

			try {
				JSONObject res=new JSONObject();
				if(message.equals("")){
					res.put("return","fail");
					((AsynPassport)m_callBackObject).callBack(0, res.toString());
				}else {
					JSONObject callbackMessage=new JSONObject(message);
					JSONObject dataObject = callbackMessage.optJSONObject("data");
					if(dataObject==null){
						res.put("return","fail");
						((AsynPassport)m_callBackObject).callBack(0, res.toString());
					}else {
						String check_uid = dataObject.optString("userID");

						// account is overwritten even when userID turns out to be empty.
						account = dataObject.optString("username");
						if (check_uid.length() > 0) {
							enterGame("");
							Log.v("SDKLOG", "this ID:" + check_uid + "this username:" + account);
							res.put("uid", "edo-" + check_uid);
							res.put("return", "success");
							((AsynPassport) m_callBackObject).callBack(0, res.toString());

						} else {
							res.put("return", "fail");
							((AsynPassport) m_callBackObject).callBack(0, res.toString());

						}
					}

				}

			}catch (JSONException e ){
				Log.e(TAG,"ValidationResultCallback:JSONException"+"\n"+e.getMessage());
				e.printStackTrace();
				((AsynPassport)m_callBackObject).callBack(0, "{\"return\":\"fail\"}");
			}
		}

	};

	@Override
	public void login(String loginType) {
		Log.e(TAG,"login:"+loginType);
		// The result arrives asynchronously in the onLogin listener registered by init, so init
		// must have run before this.
		NORRATRO.getInstance().login();
	}

	@Override
	public void enterPlatform(String message) {
	}

	@Override
	public void logout(String message) {
		// Logout always reports success with code 1 and makes no SDK call.
		JSONObject logoutMessage=new JSONObject();
		try{
			logoutMessage.put("return", "success");
		}catch(JSONException e){
			e.printStackTrace();
		}
		((AsynPassport) getcallBackObj()).callBack(1, logoutMessage.toString());
	}

	@Override
	public boolean doExit() {
		return false;
	}

	/**
	 * Records an af_login event with result success; it runs once verification has returned a
	 * non-empty userID.
	 */
	private void enterGame(String message) {
		Log.v("SDKLOG","this is enterGame");

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("result", "success");
		AppsFlyerLib.getInstance().trackEvent(getContext(), "af_login", eventValue);
	}

	@Override
	public void startPurchase(String message) {
		Log.e(TAG,"startPurchase:"+message);

		try {
			// A JSONException here is only printed, and no pay result is reported to the game.
			JSONObject paramJson=new JSONObject(message);
			getJsonString(paramJson, "payType");
			String orderid = getJsonString(paramJson, "orderNum");
			String paycode = getJsonString(paramJson, "payCode");
			String name=getJsonString(paramJson, "name");
			String email=getJsonString(paramJson, "email");
			String productDesc = getJsonString(paramJson, "productDesc");
			String price = getJsonString(paramJson, "price");
			curPrice=price;


			PayData payData = new PayData();

			// The game's order number travels in extraParamet, and productDesc fills both the item
			// name and the description.
			payData.extraParamet = orderid;

			payData.itemDescription = productDesc;

			payData.itemID = paycode;

			payData.itemName = productDesc;

			// Converts the price to whole cents with rounding, e.g. "4.99" gives
			// 499.00000000000006 + 0.5, truncated to 499. A non-numeric price throws
			// NumberFormatException, which the JSONException catch does not handle.
			payData.itemPrice =""+(int)(Double.parseDouble(price)*100+0.5);

			// The key, secret and currency come from the NORRATRO instance's own configuration,
			// not from the message.
			payData.payssionKey = NORRATRO.getInstance().getPsKey();
			payData.payssionSecret = NORRATRO.getInstance().getPsSecretKey();
			payData.payssionCurrency = NORRATRO.getInstance().getPsCurrency();
			payData.payssionEmail = email;
			payData.payssionPMID = "";
			payData.payssionPayerName = name;

			payData.payssionPayMode = true;

			NORRATRO.getInstance().pay(payData);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void changeAccount() {
	}

	private void submitExtendData(JSONObject msg) {
	}

	@Override
	public void others(String info) {
		Log.v("SDKLOG", "this is others:"+info);

		// Messages without funType are ignored, as are unknown types; highFloatButton and
		// startLogin match but do nothing.
		JSONObject message = null;
		try {
			message = new JSONObject(info);
			if(message != null){
				if(message.has("funType")){
					String type = message.getString("funType");
					if(type.equals("bindFacebook")) {
						bindFacebook();
					}else if(type.equals("shareFacebook")){
						shareFacebook(message);
					}else if(type.equals("inviteFacebook")){
						inviteFacebook(message);
					}else if(type.equals("highFloatButton")){
					}else if(type.equals("finshLevel_beimei")){
						finshLevel(message);
					}else if(type.equals("finshPay_beimei")){
						finshPay(message);
					}else if(type.equals("startLogin")){
					}else if(type.equals("getAdId")){
						postAdid();
					}else if(type.equals("feedback")){
						Log.v("SDKLOG","go-feedback");

						String feedbackUrl=getJsonString(message, "feedbackUrl");
						String im_user_key=getJsonString(message, "im_user_key");
						String language=getJsonString(message, "language");
						if(language.equals("en")){
							// Only the short codes en and cn are mapped to locale tags; any other
							// value is passed through unchanged.
							language="en-us";
						}else if(language.equals("cn")){
							language="zh-cn";
						}
						String roleName=getJsonString(message, "roleName");
						String roleId=getJsonString(message, "roleId");
						getJsonString(message, "roleLevel");
						String serverId=getJsonString(message, "serverId");

						// 格式: serverId-roleId
						String web_token=serverId+"-"+roleId;

						// These keys are removed so the remaining role fields become c_desc;
						// im_user_key is then used only inside the signature.
						if(message.has("feedbackUrl")){
							message.remove("feedbackUrl");
						}
						if(message.has("im_user_key")){
							message.remove("im_user_key");
						}
						if(message.has("funType")){
							message.remove("funType");
						}

						// A random UUID with its dashes stripped, giving 32 hex characters.
						String nonce=UUID.randomUUID().toString().trim().replaceAll("-","");
						String timestamp=System.currentTimeMillis()+"";
						// SHA-1 over exactly this field order and these separators, with
						// im_user_key appended as is; changing either changes the digest. The hex
						// result is upper-cased when it is added to the URL.
						String signature=encryptToSHA("nonce="+nonce
								+"&timestamp="+timestamp
								+"&web_token="+web_token
								+"&"+im_user_key
						);

						// Parameters are appended starting with "&", so feedbackUrl is expected to
						// already carry a query string.
						feedbackUrl=feedbackUrl
								+"&language="+language
								+"&c_name="+Uri.encode(roleName)
								+"&c_desc="+Uri.encode(message.toString())
								+"&nonce="+nonce
								+"&signature="+signature.toUpperCase()
								+"&timestamp="+timestamp
								+"&web_token="+web_token;

						Log.e("SDKLOG",   "feedbackUrl:"+feedbackUrl);

						Intent intent=new Intent(m_context,PostUrlActivity.class);
						intent.putExtra("url",feedbackUrl);
						m_context.startActivity(intent);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hashes info's bytes in the platform default charset and returns the digest as lowercase hex.
	 */
	public static String encryptToSHA(String info) {
		byte[] digesta=null;
		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");
			alga.update(info.getBytes());
			digesta = alga.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return byte2hex(digesta);
	}

	/**
	 * Writes two lowercase hex digits per byte; "& 0xFF" turns a negative byte into 0–255, e.g. -1
	 * gives "ff" and 10 gives "a", which is padded to "0a".
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;

		}
		return hs;
	}

	private void postAdid() {

		Log.v("SDKLog","this is postAdid");
		// A null or empty advertiserId becomes "unknown"; the reply is
		// {"data":id,"return":"getAdId"} with code 12.
		String idStr=AppsFlyerProperties.getInstance().getString("advertiserId");
		if(idStr==null || idStr.length()<=0){
			idStr="unknown";
		}
		Log.v("SDKLog","adid:"+idStr);

		JSONObject message=new JSONObject();
		try {
			message.put("data",idStr);
			message.put("return","getAdId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AsynPassport) getcallBackObj()).callBack(12, message.toString());
	}

	private void finshLevel(JSONObject msg){
		Log.v("SDKLOG","this is finshLevel");
		try {
			String level=getJsonString(msg, "value");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// value must be an integer string, e.g. "5" sends af_level_achieved_5 with af_level 5;
			// a non-numeric value is printed and no event is sent.
			eventValue.put("af_level", Integer.valueOf(level));
			String event="af_level_achieved_"+level;
			AppsFlyerLib.getInstance().trackEvent(getContext(), event, eventValue);
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
	}
	private void finshPay(JSONObject msg){
		Log.v("SDKLOG","this is finshPay");
		try {
			String money=getJsonString(msg, "value");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// value is parsed as decimal revenue and the currency is fixed to USD; a non-numeric
			// value skips the event.
			eventValue.put("af_revenue",Double.valueOf(money));
			eventValue.put("af_currency", "USD");
			AppsFlyerLib.getInstance().trackEvent(getContext(), "af_purchase", eventValue);

		}catch (NumberFormatException e){
			e.printStackTrace();
		}
	}

	private void bindFacebook() {
		Log.v("SDKLOG", "--bindFacebook success1--");
		// Only sets the flag; the game receives no callback.
		isBind = true;
	}

	private void shareFacebook(JSONObject msg){
		try {
			msg.getString("title");
			//分享的内容
			msg.getString("desc");
			//图片路径
			msg.getString("imgUrl");
			//分享的链接
			msg.getString("shareUrl");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void inviteFacebook(JSONObject msg){
		try {
			//邀请
			msg.getString("linkUrl");
			msg.getString("imgUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes the token through billing API version 3 on a new thread, since the remote call
	 * blocks. A response of 0 reports gp_success with the product, token, purchase data and pay
	 * type under code 11; any other response reports fail. A RemoteException is only printed.
	 * mService must be bound beforehand.
	 */
	private void consumePurchase(final String token,final String itemId,final String purchaseData,final String payType){
		Log.v("SDKLOG","consumePurchase");
		new Thread() {
			public void run() {
				int result=0;
				try {
					result=mService.consumePurchase(3,getContext().getPackageName(), token);
					Log.v("SDKLOG","result:"+result);

					JSONObject payMessage=new JSONObject();
					if(result==0){
						try {
							payMessage.put("return","gp_success");
							payMessage.put("productId",itemId);
							payMessage.put("payToken",token);
							payMessage.put("payMessage",purchaseData);
							payMessage.put("payType",payType);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							payMessage.put("return", "fail");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					((AsynPassport) getcallBackObj()).callBack(11, payMessage.toString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("SDKLOG", "onActivityResult:" + requestCode + "---" + resultCode + "---");
		// Forwards activity results to NORRATRO so that its login and pay flows can complete; the
		// host activity has to call this.
		NORRATRO.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
