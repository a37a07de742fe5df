/*
 * Stand-in for Google Play's in-app billing service (no Play Store here), with the called members only.
 * Stub is the local service and its buy screen: a purchase comes back unpaid, the buyer having
 * cancelled, unless a test's own call to setPaid says otherwise; then it carries purchase data with a
 * fresh token, and consumePurchase answers 0 only for a token it issued.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int ITEM_NOT_OWNED = 8;

        private final Context context;
        private final Set<String> issuedTokens = new HashSet<String>();
        private boolean paid;

        public Stub(Context context) {
            this.context = context;
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // Only a binder in this process is returned; the generated AIDL Stub wraps any other
            // binder in a proxy instead.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Only a test calls this. */
        public void setPaid(boolean paid) {
            this.paid = paid;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("payload", developerPayload);
            Bundle bundle = new Bundle();
            // Always 0 here, whatever the sku, type or apiVersion; Play answers an unknown item
            // with an error code.
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return bundle;
        }

        /** The buy screen's answer to a buy intent, as the app's onActivityResult gets it: result code and data. */
        public int resultCode() {
            return paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        }

        public Intent resultData(Intent buyIntent) throws JSONException {
            // Unlike Play's answer, no INAPP_DATA_SIGNATURE extra is added.
            Intent data = new Intent().putExtra("RESPONSE_CODE", paid ? 0 : 1);
            if (paid) {
                String token = UUID.randomUUID().toString();
                issuedTokens.add(token);
                data.putExtra("INAPP_PURCHASE_DATA", new JSONObject()
                        .put("orderId", "GPA." + token.substring(0, 8))
                        .put("packageName", buyIntent.getStringExtra("packageName"))
                        .put("productId", buyIntent.getStringExtra("sku"))
                        .put("purchaseToken", token)
                        .put("developerPayload", buyIntent.getStringExtra("payload")).toString());
            }
            return data;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return issuedTokens.remove(purchaseToken) ? 0 : ITEM_NOT_OWNED;
        }
    }
}
