/*
 * Web page screen: the progress dialog is shown before loading starts and is closed by the
 * WebViewClient when the page finishes.
 */
package com.privelix.sdk_webview_lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page at the intent's "url" extra, with a progress dialog until it has loaded. */
public class PostUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SimpleProgressDialog progress = new SimpleProgressDialog(this);
        WebView webView = new WebView(this);
        // Setting a client also keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.dismiss();
            }
        });
        setContentView(webView);
        progress.show();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
