/*
 * One-shot worker. setData builds the URL-encoded form and must be called before start. run then
 * posts the form on this thread and passes the answer to the callback, or "" on failure.
 */
package com.privelix.http;

import com.norratro.util.EgHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Posts the SDK's login token to the game's login-validation address and hands on the answer. */
public class RunRequestThread extends Thread {

    private ValidationCallback callback;
    private String url;
    private String form;

    public void setData(ValidationCallback callback, String url, String channelId, String userId, String token) {
        this.callback = callback;
        this.url = url;
        try {
            // Each value is URL-encoded; for example, userId "a b" becomes "a+b". A null argument
            // throws here.
            this.form = "channelId=" + URLEncoder.encode(channelId, "UTF-8")
                    + "&userId=" + URLEncoder.encode(userId, "UTF-8")
                    + "&token=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void run() {
        String answer = EgHttpUtils.httpPost(url, form);
        callback.ValidationResultCallback(answer == null ? "" : answer);
    }
}
