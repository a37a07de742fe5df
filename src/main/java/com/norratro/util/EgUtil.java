/*
 * Fetches a URL with GET and returns its body, or null on failure.
 */
package com.norratro.util;

public class EgUtil {

    public static String getData(String url) {
        return EgHttpUtils.httpGet(url);
    }
}
