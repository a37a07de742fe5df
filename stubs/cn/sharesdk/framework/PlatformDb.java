package cn.sharesdk.framework;

/** Stand-in for ShareSDK's store of a signed-in user (no ShareSDK here). */
public class PlatformDb {

    /**
     * Held only in memory here; ShareSDK persists these values.
     */
    String userId;
    String userName;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
