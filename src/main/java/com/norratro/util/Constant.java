/*
 * Shared constants: the SDK server address set at run time, request paths, server result codes,
 * and the login and payment type enums.
 */
package com.norratro.util;

public class Constant {

    /** The SDK server's address; Config.init reads it from the app's settings. */
    public static String IP = "";

    /**
     * The paths end in "?" so that query parameters can follow directly.
     */
    public static final String REGISTER = "/user/register?";
    public static final String LOGIN = "/user/login?";

    public static final int REGISTER_SUCCESS = 1;
    public static final int REGISTER_FAIL_USER_EXISTED = 2;
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL_USER_NOT_EXISTED = 3;

    // Alipay partner and seller, written into the order info that the pay request signs
    public static final String PARTNER = "";
    public static final String SELLER = "";

    /**
     * Each login type carries a fixed numeric id read through id(); for example, Google.id() is 2.
     */
    public enum LoginType {
        Account(0), FaceBook(1), Google(2), Wechat(3), QQ(4);

        private final int id;

        LoginType(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }

    /**
     * Its name, "GooglePay", is the key NORRATRO.pay looks up in the pay resource.
     */
    public enum chargeType {
        GooglePay
    }
}
