/*
 * Registers and logs in users against the SDK's own HTTP backend. Each call builds a GET URL from
 * Constant.IP, an endpoint path and a query of URL-encoded credentials plus device and app
 * identifiers, then runs the request on a new background thread. The reply's "state" field picks
 * either success or a localized error string, and the caller's callback receives it on that
 * background thread. On success the "sdkloginid" from the reply is stored on the NORRATRO
 * singleton, where PayBaseOperation's putEncodedParams later reads it. init must be called with a
 * Context first, because device IDs and error strings are read through mContext.
 */
package com.norratro.module;

import android.content.Context;
import android.util.Log;

import com.norratro.BaseOperation;
import com.norratro.Config;
import com.norratro.NORRATRO;
import com.norratro.util.Base64;
import com.norratro.util.CommonUtil;
import com.norratro.util.Constant;
import com.norratro.util.EgUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OfficialOperation implements BaseOperation {

    /**
     * Created lazily by getInstance; the private constructor makes that the only way to obtain an
     * object.
     */
    private static OfficialOperation instance;
    /**
     * Set only by init and read by every request method for device IDs and resource strings, so
     * init has to come before register or login.
     */
    private Context mContext;

    private String LOGTAG = "NORRATRO";

    private OfficialOperation() {
    }

    public static OfficialOperation getInstance() {
        if (instance == null) {
            instance = new OfficialOperation();
        }
        return instance;
    }

    /**
     * Encodes the value as UTF-8 form data so that characters such as '&' or '=' in a name or
     * password cannot split the query; for example "a&b c" becomes "a%26b+c". A null value passes
     * through, and String.format then writes the text "null".
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void register(String userName, String pwd, final RegisterCallback registerCallback) {
        // The thirteen placeholders are filled in order below: remark is empty, while version
        // "1.0", loginType "0" and os "2" are fixed literals; the numeric Config IDs become
        // strings by concatenation with "".
        String format = "name=%s&ps=%s&remark=%s&version=%s&loginType=%s&androidID=%s&mac=%s&os=%s&channelID=%s&gameID=%s&ver=%s&appVersionName=%s&appVersionCode=%s";
        // Only the user-supplied values go through encodeParam; device and version values are
        // inserted exactly as their getters return them.
        final String url = Constant.IP + Constant.REGISTER + String.format(format,
                encodeParam(userName), encodeParam(pwd), "", "1.0", "0", CommonUtil.getAndroidId(mContext), CommonUtil.getLocalMac(mContext),
                "2", "" + Config.egChannelId, "" + Config.egAppId,NORRATRO.getSdkVersion(),NORRATRO.getInstance().getAppVersionName(),NORRATRO.getInstance().getAppVersionCode());
        // the query carries the password, so only the endpoint is logged
        Log.e(LOGTAG, "url=" + Constant.IP + Constant.REGISTER);
        // register returns at once, and the callback later fires on this new thread rather than
        // the caller's, so Android UI work inside it has to be posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result is treated as a network failure by the else branch at the bottom.
                String requestResult = EgUtil.getData(url);

                if (requestResult != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestResult);
                        // A missing or non-numeric state becomes 0 and is then compared against
                        // the Constant codes like any other value.
                        int state = jsonObject.optInt("state", 0);
                        Log.e(LOGTAG, "state=" + state);
                        if (state == Constant.REGISTER_SUCCESS) {
                            // getJSONObject throws if "data" is absent; the catch below turns that
                            // into the unknown-error callback, so a success state without data
                            // never reaches registerSuccess.
                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            NORRATRO.getInstance().setYdSDKLoginID(dataJsonObject.optString("sdkloginid"));
                            Log.e(LOGTAG,"setYdSDKLoginID="+ NORRATRO.getInstance().getYdSDKLoginID());
                            // The caller receives the whole data object as JSON text, not just the
                            // login ID.
                            registerCallback.registerSuccess(dataJsonObject.toString());
                        } else if (state == Constant.REGISTER_FAIL_USER_EXISTED) {
                            JSONObject errorObject = jsonObject.getJSONObject("data");
                            errorObject.optString("msg", " ");
                            // The server's msg is not passed on; the caller always gets the local
                            // account-exists string.
                            registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "norratro_string_account_already_exist")));
                        } else {
                            registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "error_unknow")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "error_unknow")));
                    }
                } else {
                    registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "norratro_string_network_error")));
                }
            }
        }).start();
    }

    /**
     * Follows the same flow as the two-argument register, with the mail address added as an
     * encoded email parameter, which gives the format fourteen placeholders.
     */
    @Override
    public void register(String userName, String pwd, String mail, final RegisterCallback registerCallback) {
        String format = "name=%s&ps=%s&email=%s&remark=%s&version=%s&loginType=%s&androidID=%s&mac=%s&os=%s&channelID=%s&gameID=%s&ver=%s&appVersionName=%s&appVersionCode=%s";
        final String url = Constant.IP + Constant.REGISTER + String.format(format,
                encodeParam(userName), encodeParam(pwd), encodeParam(mail), "", "1.0", "0", CommonUtil.getAndroidId(mContext), CommonUtil.getLocalMac(mContext),
                "2", "" + Config.egChannelId, "" + Config.egAppId,NORRATRO.getSdkVersion(),NORRATRO.getInstance().getAppVersionName(),NORRATRO.getInstance().getAppVersionCode());
        // the query carries the password, so only the endpoint is logged
        Log.e(LOGTAG, "url=" + Constant.IP + Constant.REGISTER);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestResult = EgUtil.getData(url);

                if (requestResult != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestResult);
                        int state = jsonObject.optInt("state", 0);
                        Log.e(LOGTAG, "state=" + state);
                        if (state == Constant.REGISTER_SUCCESS) {
                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            NORRATRO.getInstance().setYdSDKLoginID(dataJsonObject.optString("sdkloginid"));
                            Log.e(LOGTAG,"setYdSDKLoginID="+ NORRATRO.getInstance().getYdSDKLoginID());
                            registerCallback.registerSuccess(dataJsonObject.toString());
                        } else if (state == Constant.REGISTER_FAIL_USER_EXISTED) {
                            JSONObject errorObject = jsonObject.getJSONObject("data");
                            errorObject.optString("msg", " ");
                            registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "norratro_string_account_already_exist")));
                        } else {
                            registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "error_unknow")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "error_unknow")));
                    }
                } else {
                    registerCallback.registerError(mContext.getString(CommonUtil.getResourceString(mContext, "norratro_string_network_error")));
                }
            }
        }).start();

    }

    /**
     * Builds the same query as the two-argument register, but for Constant.LOGIN. On success it
     * wraps the reply in a new object instead of passing the data object straight through.
     */
    @Override
    public void login(Constant.LoginType loginType, String userName, String pwd, final LoginCallback loginCallback) {
        String format = "name=%s&ps=%s&remark=%s&version=%s&loginType=%s&androidID=%s&mac=%s&os=%s&channelID=%s&gameID=%s&ver=%s&appVersionName=%s&appVersionCode=%s";
        final String url = Constant.IP + Constant.LOGIN + String.format(format,
                encodeParam(userName), encodeParam(pwd), "", "1.0", "0", CommonUtil.getAndroidId(mContext), CommonUtil.getLocalMac(mContext),
                "2", "" + Config.egChannelId, "" + Config.egAppId,NORRATRO.getSdkVersion(),NORRATRO.getInstance().getAppVersionName(),NORRATRO.getInstance().getAppVersionCode());
        // the query carries the password, so only the endpoint is logged
        Log.e(LOGTAG, "url=" + Constant.IP + Constant.LOGIN);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestResult = EgUtil.getData(url);

                if (requestResult != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestResult);
                        int state = jsonObject.optInt("state", 0);
                        if (state == Constant.LOGIN_SUCCESS) {
                            //login success
                            JSONObject responseObject = new JSONObject();
                            // This inner catch reports unknown error when a success reply lacks
                            // data or a put fails; the caller sees the same message as from the
                            // outer catch.
                            try {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                // The full data object is Base64-encoded from its bytes in the
                                // platform default charset and handed over as "uu-data", so every
                                // server field reaches the caller in one opaque string next to the
                                // plain sdkloginid.
                                String uuid = Base64.encode(dataJsonObject.toString().getBytes());
                                // channelid and appid come from Config, not from the reply.
                                responseObject.put("channelid", Config.egChannelId);
                                responseObject.put("appid", Config.egAppId);
                                responseObject.put("uu-data", uuid);
                                responseObject.put("sdkloginid", dataJsonObject.optString("sdkloginid"));
                                // Stored on the singleton before loginSuccess runs, so callback
                                // code can already read it through getYdSDKLoginID.
                                NORRATRO.getInstance().setYdSDKLoginID(dataJsonObject.optString("sdkloginid"));
                                loginCallback.loginSuccess(responseObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loginCallback.loginError(mContext.getString(CommonUtil.getResourceString(mContext, "error_unknow")));
                            }
                        } else if (state == Constant.LOGIN_FAIL_USER_NOT_EXISTED) {
                            //login fail
                            loginCallback.loginError(mContext.getString(CommonUtil.getResourceString(mContext, "account_not_exits")));
                        } else {
                            loginCallback.loginError(mContext.getString(CommonUtil.getResourceString(mContext, "error_unknow")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //error
                        loginCallback.loginError(mContext.getString(CommonUtil.getResourceString(mContext, "error_unknow")));
                    }
                } else {
                    // Uses the resource name network_error, which differs from the
                    // norratro_string_network_error used by both register methods.
                    loginCallback.loginError(mContext.getString(CommonUtil.getResourceString(mContext, "network_error")));
                }
            }
        }).start();

    }

    /**
     * Required by BaseOperation; nothing is set up here.
     */
    @Override
    public void onCreate() {

    }

    /**
     * Nothing is released here; mContext stays referenced by the singleton.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void init(Context context) {
        // Keeps this reference for all later requests made by the singleton.
        this.mContext = context;
    }
}
