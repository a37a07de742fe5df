/*
 * Adds device identifiers to the resource helpers it inherits: the Android id and the Wi-Fi MAC
 * address.
 */
package com.norratro.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.privelix.sdk_webview_lib.MyCommonUtil;

public class CommonUtil extends MyCommonUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service or connection info, this returns "" instead of throwing
        // NullPointerException.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }
}
