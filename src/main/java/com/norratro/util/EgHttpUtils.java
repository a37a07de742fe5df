/*
 * Blocking HTTP helper: one request routine serves both GET and form POST, returning the whole
 * body as UTF-8 text, or null on any failure. Callers must stay off the UI thread, since a call
 * can wait out both timeouts.
 */
package com.norratro.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EgHttpUtils {

    /**
     * In milliseconds, applied separately to connecting and to each read, so a slow answer can
     * take longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    /** The body of a GET answer, or null when the request fails. */
    public static String httpGet(String url) {
        return request(url, null);
    }

    /** The body of the answer to a form POST, or null when the request fails. */
    public static String httpPost(String url, String form) {
        return request(url, form);
    }

    private static String request(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A form switches the request to POST; without one, HttpURLConnection stays with GET.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Only 200 counts as success; any other status, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("NORRATRO", "http " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until end of stream, keeping the whole body in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("NORRATRO", "http failed: " + e);
            return null;
        } finally {
            // Disconnect runs on every path: success, error status or exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
