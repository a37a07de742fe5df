/*
 * Performs Facebook or Google sign-in through ShareSDK and then exchanges the platform identity
 * for a backend account. login records the callback and login type, and authorize attaches the
 * shared listener before asking the platform for user info. When that finishes, onComplete packs
 * the platform's token, user ID and name into a URL-encoded JSON parameter. It calls the login
 * endpoint on a new thread and reports back through the stored LoginCallback. On success it also
 * stores the backend's sdkloginid in NORRATRO, which later payment requests read. init must run
 * first, because the listener reads mContext to look up error strings.
 */
package com.norratro.module;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.norratro.BaseOperation;
import com.norratro.Config;
import com.norratro.NORRATRO;
import com.norratro.util.Base64;
import com.norratro.util.CommonUtil;
import com.norratro.util.Constant;
import com.norratro.util.EgUtil;
import com.mob.MobSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录
 */

public class ShareSDKOPeration implements BaseOperation {
    private String LOGTAG = "EGTAG";

    private static ShareSDKOPeration instance;

    private BaseOperation.LoginCallback mLoginCallback;
    private Context mContext;
    private Constant.LoginType mLoginType;

    private ShareSDKOPeration() {
    }

    /**
     * Lazily creates the single instance on first use. The stored callback, context and login type
     * are therefore shared by every caller.
     */
    public static ShareSDKOPeration getInstance() {
        if (instance == null) {
            instance = new ShareSDKOPeration();
        }
        return instance;
    }

    @Override
    public void register(String account, String password,
                         RegisterCallback registerCallback) {
    }

    @Override
    public void register(String account, String password, String email,
                         RegisterCallback registerCallback) {
    }

    /**
     * Only FaceBook and Google start an authorization. For Wechat, QQ or any other type, the
     * callback and type are stored but no callback is ever called. account and password are not
     * used.
     */
    @Override
    public void login(Constant.LoginType loginType, String account, String password,
                      LoginCallback loginCallback) {

        mLoginCallback = loginCallback;
        mLoginType = loginType;

        //facebook登录
        if (loginType == Constant.LoginType.FaceBook) {//FaceBook
            Platform facebookShare = ShareSDK.getPlatform(Facebook.NAME);
            authorize(facebookShare);
        } else if (loginType == Constant.LoginType.Google) {//google登录
            Platform googlePlusShare = ShareSDK.getPlatform(GooglePlus.NAME);
            authorize(googlePlusShare);
        } else if (loginType == Constant.LoginType.Wechat) {
        } else if (loginType == Constant.LoginType.QQ) {
        }
    }

    @Override
    public void init(Context _context) {
        // Initialize the Appkey && error prompt
        this.mContext = _context;

        // Missing Mob credentials are only logged. MobSDK.init still runs with whatever values are
        // set.
        if (Config.mobAppKey == null || Config.mobAppKey.length() <= 0
                || Config.mobAppSecret == null
                || Config.mobAppSecret.length() <= 0) {
            Log.e(LOGTAG, "init fail");
        }

        MobSDK.init(_context, Config.mobAppKey, Config.mobAppSecret);
        Config.init(_context);

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * 执行授权，结果回调到 mPlatformActionListener
     */
    private void authorize(Platform plat) {
        plat.setPlatformActionListener(mPlatformActionListener);
        plat.SSOSetting(false);
        // Passing null asks for the signed-in user's own profile. Success, failure or cancellation
        // comes back to mPlatformActionListener.
        plat.showUser(null);
    }

    /**
     * 授权回调
     * <p>
     * onError
     * onComplete
     * onCancel
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {

            Log.e(LOGTAG, "onComplete999999");
            Log.e(LOGTAG, "onComplete回调了~hashMap=" + hashMap.toString());
            Log.e(LOGTAG, "授权情况 =" + platform.isAuthValid());
            // Reads the token, user ID and name from the platform's stored auth data, not from
            // hashMap, which is only logged.
            final String token = platform.getDb().getToken();
            final String userId = platform.getDb().getUserId();
            final String nickName = platform.getDb().getUserName();
            JSONObject nameJson = new JSONObject();
            String encodedData = "";
            Log.e(LOGTAG, "onComplete回调了userId=" + userId);
            Log.e(LOGTAG, "onComplete回调了nickName=" + nickName);

            try {
                nameJson.put("access_token", token);
                nameJson.put("openid", userId);
                nameJson.put("nickname", nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // If encoding fails, encodedData stays empty and the login request is sent with an
                // empty name.
                encodedData = URLEncoder.encode(nameJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The password and remark slots are filled with empty strings, and version and os are
            // the fixed values "1.0" and "2".
            String format = Constant.IP + Constant.LOGIN + "name=%s&ps=%s&remark=%s&version=%s&loginType=%s&androidID=%s&mac=%s&os=%s&channelID=%s&gameID=%s&ver=%s&appVersionName=%s&appVersionCode=%s";

            final String url = String.format(format, encodedData, "", "", "1.0", mLoginType.id(),
                    CommonUtil.getAndroidId(mContext), CommonUtil.getLocalMac(mContext),
                    "2", Config.egChannelId + "", Config.egAppId + "", NORRATRO.getSdkVersion(),
                    NORRATRO.getInstance().getAppVersionName(), NORRATRO.getInstance().getAppVersionCode());

            // The login request runs off the calling thread. Every loginSuccess or loginError
            // below is therefore called on this worker thread, and callers that touch views must
            // switch threads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String dataResult = EgUtil.getData(url);
                    Log.e(LOGTAG, "dataResult="+dataResult);
                    if (dataResult != null) {
                        try {
                            final JSONObject jsonResult = new JSONObject(dataResult);
                            // A missing state reads as 0, which goes to the unknown-error branch
                            // unless it matches one of the named constants.
                            int state = jsonResult.optInt("state", 0);
                            Log.e(LOGTAG, "state=" + state);
                            if (state == Constant.LOGIN_SUCCESS) {//登录成功

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    JSONObject dataJsonObject = jsonResult.getJSONObject("data");
                                    // Base64-encodes the whole "data" object as uu-data, so the
                                    // caller gets every field of the backend's data and not only
                                    // the ones copied out here.
                                    String uuData = Base64.encode(dataJsonObject.toString().getBytes());
                                    jsonObject.put("channelid", Config.egChannelId);
                                    jsonObject.put("appid", Config.egAppId);
                                    jsonObject.put("uu-data", uuData); //Base64 编码后的数据
                                    jsonObject.put("sdkloginid", dataJsonObject.optString("sdkloginid"));

                                    // Must happen before any payment. PayOperation includes this
                                    // ID in its order query and in the Google purchase payload.
                                    NORRATRO.getInstance().setYdSDKLoginID(dataJsonObject.optString("sdkloginid"));
                                    Log.e("YYTAG", "setYdSDKLoginID=" + NORRATRO.getInstance().getYdSDKLoginID());

                                    mLoginCallback.loginSuccess(jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mLoginCallback.loginError(mContext.getString(CommonUtil.getResource(mContext
                                            , "string", "error_unknow")));
                                }

                            } else if (state == Constant.LOGIN_FAIL_USER_NOT_EXISTED) { //用户未注册

                                // A user that is not registered gets its own message, separate
                                // from other failures.
                                mLoginCallback.loginError(mContext.getString(CommonUtil.getResource(mContext
                                        , "string", "account_not_exits")));
                            } else {
                                mLoginCallback.loginError(mContext.getString(CommonUtil.getResource(mContext
                                        , "string", "error_unknow")));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoginCallback.loginError(mContext.getString(CommonUtil.getResource(mContext
                                    , "string", "error_unknow")));
                        }
                    } else {
                        // A null response is treated as a network error.
                        mLoginCallback.loginError(mContext.getString(CommonUtil.getResource(mContext
                                , "string", "network_error")));

                    }
                }
            }).start();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e(LOGTAG, "onError回调了i=" + i);
            Log.e(LOGTAG, "onError回调了getMessage=" + throwable.getMessage());
            // Skipped when no login has run yet. Otherwise the caller receives JSON with
            // loginResult "Error" rather than a localized message.
            if (mLoginCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("loginResult", "Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoginCallback.loginError(jsonObject.toString());
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.e(LOGTAG, "onCancel=" + i);
            // Cancellation is reported through loginCancel with loginResult "Cancel", not through
            // loginError.
            if (mLoginCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("loginResult", "Cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoginCallback.loginCancel(jsonObject.toString());
            }
        }
    };


}
