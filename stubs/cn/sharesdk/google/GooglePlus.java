package cn.sharesdk.google;

/** Stand-in for ShareSDK's Google platform: its name, under which ShareSDK hands out the local sign-in. */
public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
