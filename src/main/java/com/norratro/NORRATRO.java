/*
 * Central entry point of the SDK: a singleton that init binds to the game's Activity and listener.
 * It then drives login through a dialog and payment through PayOperation. Login and register go to
 * OfficialOperation or ShareSDKOPeration; their answers come back through mLoginCallback and
 * become loginResult JSON for EGListener.onLogin. Payment results reach EGListener.onPay from here
 * or from GooglePlayPurchase. init must be called before any other instance method, since they all
 * use mActivity or mListener.
 */
package com.norratro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norratro.dao.PayData;
import com.norratro.listener.EGListener;
import com.norratro.module.GooglePlayPurchase;
import com.norratro.module.OfficialOperation;
import com.norratro.module.PayOperation;
import com.norratro.module.ShareSDKOPeration;
import com.norratro.util.CommonUtil;
import com.norratro.util.Constant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NORRATRO {

    private static final String LOGTAG = "NORRATRO";
    private static final String SDK_VERSION = "1.0.0";

    /**
     * Created lazily by getInstance and then kept in this static field.
     */
    private static NORRATRO instance;

    private Activity mActivity;
    private EGListener mListener;
    private PayOperation mPayOperation;
    private Dialog mLoginDialog;
    private String ydSDKLoginID = "";

    private NORRATRO() {
    }

    public static NORRATRO getInstance() {
        if (instance == null) {
            instance = new NORRATRO();
        }
        return instance;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public void init(Context context, String params, EGListener listener) {
        // The cast requires context to be an Activity; anything else throws ClassCastException
        // here, before any setup.
        mActivity = (Activity) context;
        mListener = listener;
        // Config loads first, so the manifest keys and Constant.IP are in place before the
        // operations are initialised and before onInit reaches the game.
        Config.init(context);
        OfficialOperation.getInstance().init(context);
        ShareSDKOPeration.getInstance().init(context);
        mPayOperation = new PayOperation(mActivity);
        // onInit runs synchronously on init's thread, so the game hears it before init returns.
        mListener.onInit();
    }

    public EGListener getListener() {
        return mListener;
    }

    /** Shows the login screen on the game's Activity. */
    public void login() {
        // The dialog is a view and must be built on the UI thread, which lets login be called from
        // any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoginDialog();
            }
        });
    }

    private void showLoginDialog() {
        final Dialog dialog = new Dialog(mActivity);
        // Layout and ids are found by resource name. The layout must contain every id used below,
        // because onClick calls setOnClickListener on whatever findViewById returns.
        dialog.setContentView(CommonUtil.getResourceLayout(mActivity, "norratro_login"));
        final EditText account = dialog.findViewById(CommonUtil.getResourceId(mActivity, "norratro_account"));
        final EditText password = dialog.findViewById(CommonUtil.getResourceId(mActivity, "norratro_password"));
        final EditText email = dialog.findViewById(CommonUtil.getResourceId(mActivity, "norratro_email"));

        onClick(dialog, "norratro_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is clicked, not when the dialog is built.
                OfficialOperation.getInstance().login(Constant.LoginType.Account,
                        account.getText().toString(), password.getText().toString(), mLoginCallback);
            }
        });
        onClick(dialog, "norratro_register", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(account.getText().toString(), password.getText().toString(), email.getText().toString());
            }
        });
        onClick(dialog, "norratro_facebook", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDKOPeration.getInstance().login(Constant.LoginType.FaceBook, "", "", mLoginCallback);
            }
        });
        onClick(dialog, "norratro_google", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDKOPeration.getInstance().login(Constant.LoginType.Google, "", "", mLoginCallback);
            }
        });
        // Kept so that loginSuccess can close the dialog; error and cancel leave it open for
        // another try.
        mLoginDialog = dialog;
        dialog.show();
    }

    private void onClick(Dialog dialog, String id, View.OnClickListener listener) {
        dialog.findViewById(CommonUtil.getResourceId(mActivity, id)).setOnClickListener(listener);
    }

    private void register(final String account, final String password, String email) {
        // On success the game first hears registerSuccess; the same credentials are then logged
        // in, so a second onLogin with Success or Error follows. A failed register only shows a
        // toast, and the listener is not told.
        BaseOperation.RegisterCallback callback = new BaseOperation.RegisterCallback() {
            @Override
            public void registerSuccess(String data) {
                mListener.onLogin(loginResult("registerSuccess", null));
                OfficialOperation.getInstance().login(Constant.LoginType.Account, account, password, mLoginCallback);
            }

            @Override
            public void registerError(String message) {
                showMessage(message);
            }
        };
        // An empty email picks the two-argument register; for example, "" leads to
        // register(account, password, callback).
        if (email.length() > 0) {
            OfficialOperation.getInstance().register(account, password, email, callback);
        } else {
            OfficialOperation.getInstance().register(account, password, callback);
        }
    }

    // The operations call back on their own threads, so the dialog is closed on the UI thread.
    private final BaseOperation.LoginCallback mLoginCallback = new BaseOperation.LoginCallback() {
        @Override
        public void loginSuccess(String data) {
            // Dismissal is posted to the UI thread while onLogin is sent at once on the callback's
            // thread, so the game can hear Success before the dialog has closed.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After the dialog is gone and the field is cleared, a further success closes
                    // nothing.
                    if (mLoginDialog != null) {
                        mLoginDialog.dismiss();
                        mLoginDialog = null;
                    }
                }
            });
            mListener.onLogin(loginResult("Success", data));
        }

        @Override
        public void loginError(String message) {
            // The message is shown only as a toast; the game gets Error without the text.
            showMessage(message);
            mListener.onLogin(loginResult("Error", null));
        }

        @Override
        public void loginCancel(String message) {
            // Cancel shows nothing, and the message is dropped.
            mListener.onLogin(loginResult("Cancel", null));
        }
    };

    /**
     * Builds the JSON that onLogin receives. For example, ("Success", "t1") gives
     * {"loginResult":"Success","data":"t1"} and ("Cancel", null) gives {"loginResult":"Cancel"}.
     */
    private static String loginResult(String result, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("loginResult", result);
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Toasts need the UI thread, while callers here are often on the operations' threads.
     */
    private void showMessage(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void pay(final PayData payData) {
        // Payment opens only when the pay resource maps "GooglePay" to "1". A value of "0", a
        // missing key or no map at all sends onPay("error") at once, on the caller's thread.
        Map<String, String> payments = CommonUtil.getEGPayXmlResource(mActivity);
        if (payments == null || !"1".equals(payments.get(Constant.chargeType.GooglePay.name()))) {
            Log.e(LOGTAG, "no payment is open");
            mListener.onPay("error");
            return;
        }
        // the order is fetched from the SDK server, so not on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception thrown here becomes onPay("error"), reported on this worker
                    // thread.
                    mPayOperation.doGooglePay(payData, null);
                } catch (Exception e) {
                    Log.e(LOGTAG, "google pay failed: " + e);
                    mListener.onPay("error");
                }
            }
        }).start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result on; GooglePlayPurchase ignores those not carrying its REQUEST_CODE.
        GooglePlayPurchase.instance().onActivityResult(requestCode, resultCode, data);
    }

    public void setYdSDKLoginID(String ydSDKLoginID) {
        this.ydSDKLoginID = ydSDKLoginID;
    }

    public String getYdSDKLoginID() {
        return ydSDKLoginID;
    }

    public String getAppVersionName() {
        return CommonUtil.getVersionName(mActivity);
    }

    public String getAppVersionCode() {
        return CommonUtil.getVersionCode(mActivity);
    }

    /**
     * These getters return what Config.init loaded, or "" when it never ran or the key was absent.
     */
    public String getGooglePublicKey() {
        return Config.googlePublicKey;
    }

    public String getPsKey() {
        return Config.psKey;
    }

    public String getPsSecretKey() {
        return Config.psSecretKey;
    }

    public String getPsCurrency() {
        return Config.psCurrency;
    }
}
