/*
 * Loads a page with plain WebChromeClient and WebViewClient instances installed just before the
 * load, and cancels the load on any SSL certificate error.
 */
package com.netease.newsfeedshybrid.feeds.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * for https error
 */
public class SslTolerantWebFragment extends BaseWebFragment {
    public static SslTolerantWebFragment newInstance(String url) {
        SslTolerantWebFragment swf = new SslTolerantWebFragment();
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            swf.setArguments(bundle);
        }
        return swf;
    }


    @Override
    public void loadInitialUrl() {
        // The clients are set here, right before loadUrl, so they apply from the first request.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load, so the page is not shown for that error.
                handler.cancel();
            }
        });
        webView.loadUrl(detailUrl);

    }
}
