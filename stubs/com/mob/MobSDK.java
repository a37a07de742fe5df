/* Stand-in for MobSDK (no Mob service here), called members only: sign-in needs its init first. */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static String appKey;

    public static void init(Context context, String appKey, String appSecret) {
        // The appSecret argument is ignored here.
        MobSDK.appKey = appKey;
    }

    public static boolean isInit() {
        return appKey != null;
    }
}
