/*
 * Stand-in for a ShareSDK platform (no Facebook or Google sign-in here): showUser signs in this
 * device's local account for the platform, with a fresh token, and answers off the main thread.
 * A test's own call may make the next sign-in cancel or fail.
 */
package cn.sharesdk.framework;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean sso = true;
    private boolean cancelNext;
    private Throwable failNext;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        sso = !disabled;
    }

    public boolean isAuthValid() {
        return db.token != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Only a test calls this. */
    public void cancelNextSignIn() {
        cancelNext = true;
    }

    /** Only a test calls this. */
    public void failNextSignIn(Throwable error) {
        failNext = error;
    }

    /**
     * The account argument is ignored here; ShareSDK uses it to choose whose profile to fetch,
     * null meaning the signed-in user.
     */
    public void showUser(String account) {
        final boolean cancel = cancelNext;
        final Throwable error = !MobSDK.isInit() ? new IllegalStateException("MobSDK.init was not called") : failNext;
        cancelNext = false;
        failNext = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                } else if (error != null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, error);
                } else {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, signIn());
                }
            }
        }).start();
    }

    private synchronized HashMap<String, Object> signIn() {
        if (db.userId == null) {
            db.userId = UUID.randomUUID().toString().replace("-", "");
            db.userName = name + " player";
        }
        db.token = UUID.randomUUID().toString();
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("id", db.userId);
        userInfo.put("name", db.userName);
        userInfo.put("sso", sso);
        return userInfo;
    }
}
