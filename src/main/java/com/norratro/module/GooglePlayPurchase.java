/*
 * Runs an in-app purchase in three steps: initGoogleData binds the Play billing service, buy asks
 * it for a buy intent and launches it, and onActivityResult consumes the bought item. The bound
 * service lives in mService, which the connection sets and clears. Every outcome reaches
 * NORRATRO's listener as success, fail or cancel, from whichever thread produced it.
 */
package com.norratro.module;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.norratro.NORRATRO;

import org.json.JSONObject;

/** Google Play in-app billing (API 3): binds the Play Store's billing service, buys and consumes. */
public class GooglePlayPurchase {

    /**
     * Marks this flow's result among the Activity's results; onActivityResult ignores any other
     * code.
     */
    public static final int REQUEST_CODE = 10001;
    private static final int API_VERSION = 3;
    /**
     * Billing response codes as the service returns them: 0 ok, 1 user canceled, 6 error.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ERROR = 6;
    private static final String LOGTAG = "NORRATRO";

    private static GooglePlayPurchase instance;

    private Activity mActivity;
    /**
     * Null until the service connects and again after it disconnects. A buy in that window throws
     * NullPointerException, which buy's catch turns into "fail".
     */
    private IInAppBillingService mService;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public static GooglePlayPurchase instance() {
        if (instance == null) {
            instance = new GooglePlayPurchase();
        }
        return instance;
    }

    public void initGoogleData(Activity activity, String publicKey) {
        mActivity = activity;
        // Setting the package makes the intent explicit, which bindService requires on current
        // Android.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails, mService stays null and a later buy reports "fail".
        if (!activity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            Log.e(LOGTAG, "Google Play billing is not available");
        }
    }

    public void buy(String sku, String payload) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), sku, "inapp", payload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                Log.e(LOGTAG, "getBuyIntent answered " + response);
                payResult("fail");
                return;
            }
            // The launch has to run on the UI thread. Failures there are reported from inside the
            // posted runnable, because buy's own catch has already returned by then.
            final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE,
                                new Intent(), 0, 0, 0);
                    } catch (Exception e) {
                        Log.e(LOGTAG, "buy intent failed: " + e);
                        payResult("fail");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(LOGTAG, "buy failed: " + e);
            payResult("fail");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A missing RESPONSE_CODE extra counts as OK, and a missing intent as an error. For
        // example: RESULT_CANCELED gives cancel; RESULT_OK with code 1 gives cancel; RESULT_OK
        // with code 7 gives fail; RESULT_OK with code 0 goes on to consume.
        int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
            payResult(resultCode == Activity.RESULT_CANCELED || response == RESULT_USER_CANCELED ? "cancel" : "fail");
            return;
        }
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Consuming is a blocking service call, so it runs off the UI thread. Only a consume
        // answer of 0 counts as success, and the result reaches the listener on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = new JSONObject(purchaseData).getString("purchaseToken");
                    int consumed = mService.consumePurchase(API_VERSION, mActivity.getPackageName(), token);
                    payResult(consumed == RESULT_OK ? "success" : "fail");
                } catch (Exception e) {
                    Log.e(LOGTAG, "consume failed: " + e);
                    payResult("fail");
                }
            }
        }).start();
    }

    /**
     * Relies on NORRATRO.init having set a listener.
     */
    private void payResult(String result) {
        NORRATRO.getInstance().getListener().onPay(result);
    }
}
