package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK's sign-in listener (no ShareSDK here). */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> userInfo);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
