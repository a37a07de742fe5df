package cn.sharesdk.facebook;

/** Stand-in for ShareSDK's Facebook platform: its name, under which ShareSDK hands out the local sign-in. */
public class Facebook {
    public static final String NAME = "Facebook";
}
