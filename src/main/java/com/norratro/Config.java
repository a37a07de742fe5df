/*
 * Loads the SDK's ids, keys and server address from the app's manifest meta-data into static
 * fields that the rest of the SDK reads. init must run before those fields are used. Until then,
 * or when loading stops early, they keep what they held before, which is 0 and "" at first.
 */
package com.norratro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.norratro.util.Constant;

/** The SDK's settings, read from the app's manifest meta-data. */
public class Config {

    public static int egAppId;
    public static int egChannelId;
    public static int egUnionId;
    public static String egAppKey = "";
    public static String mobAppKey = "";
    public static String mobAppSecret = "";
    public static String googlePublicKey = "";
    public static String psKey = "";
    public static String psSecretKey = "";
    public static String psCurrency = "";

    public static void init(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NORRATRO", "no settings: " + e.getMessage());
            return;
        }
        if (meta == null) {
            Log.e("NORRATRO", "no settings in the manifest");
            return;
        }
        // Bundle.getInt returns 0 when the key is missing or holds a non-integer, so any such id
        // reads as 0.
        egAppId = meta.getInt("egAppId");
        egChannelId = meta.getInt("egChannelId");
        egUnionId = meta.getInt("egUnionId");
        egAppKey = text(meta, "egAppKey");
        mobAppKey = text(meta, "mobAppKey");
        mobAppSecret = text(meta, "mobAppSecret");
        googlePublicKey = text(meta, "googlePublicKey");
        psKey = text(meta, "psKey");
        psSecretKey = text(meta, "psSecretKey");
        psCurrency = text(meta, "psCurrency");
        // Also sets Constant.IP, so init changes state outside this class.
        Constant.IP = text(meta, "egServerUrl");
    }

    // aapt stores a value that reads as a number as one, so each is turned back into text
    private static String text(Bundle meta, String key) {
        // For example, a value written as 1001 comes back as an Integer and becomes "1001", where
        // getString would have returned null; a missing key gives "".
        Object value = meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
