/*
 * Routes WebView navigation and load events to a NativeCallback as synthetic RpcRequests. Every
 * link click is cancelled in the WebView. Links to one of three portal hosts become an
 * openLinkByParam request with the URL nested under search, and all others become openAD. A load
 * error sends load_error, and SSL errors always cancel the load. Requests whose URL contains
 * local_jsbridge are answered from the bundled jsbridge.js asset.
 */
package com.netease.newsfeedshybrid.feeds.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.newsfeedshybrid.feeds.bridge.NativeCallback;
import com.netease.newsfeedshybrid.feeds.util.RpcRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsWebViewClient extends WebViewClient {

    private Context context;
    /**
     * May be null; then link clicks and errors go nowhere, but navigation is still blocked.
     */
    private NativeCallback jsCallback;

    public FeedsWebViewClient(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only method is set; params stays null and id stays 0.
     */
    private RpcRequest createLoadErrorRequest() {
        RpcRequest req = new RpcRequest();
        req.method = "load_error";
        return req;
    }

    private RpcRequest createOpenAdRequest(String url) {
        RpcRequest req = new RpcRequest();
        req.method = "openAD";
        // params becomes {"url": url}; a JSONException from put is ignored.
        JSONObject params = new JSONObject();
        try {
            params.put("url", url);
        } catch (JSONException e) {

        }
        req.params = params.toString();
        return req;
    }

    private RpcRequest createOpenLinkRequest(String url) {
        RpcRequest req = new RpcRequest();
        req.method = "openLinkByParam";
        // params becomes {"search":{"url": url}}.
        JSONObject params = new JSONObject();
        JSONObject search = new JSONObject();
        try {
            search.put("url", url);
            params.put("search", search);
        } catch (JSONException e) {

        }
        req.params = params.toString();
        return req;
    }

    /**
     * Exact string match on the host, so a subdomain of these hosts or a malformed URL counts as
     * not a portal link.
     */
    private boolean isPortalHost(String url) {
        try {
            String host = new URL(url).getHost();
            if (host == null) {
                return false;
            }

            return host.equals("portal.example") ||
                    host.equals("portal-qa.example") ||
                    host.equals("testportal.example");

        } catch (MalformedURLException e) {

        }
        return false;
    }

    public void setJsCallback(NativeCallback callback) {
        jsCallback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (jsCallback != null) {
            jsCallback.onSuccess(createLoadErrorRequest());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every certificate error cancels the request, so the page is not loaded.
        sslErrorHandler.cancel();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Any URL containing local_jsbridge anywhere is served jsbridge.js from assets. If the
        // asset cannot be opened, null is returned and the WebView loads the URL itself.
        if (url.contains("local_jsbridge")) { //加载本地jsbridge.js
            WebResourceResponse response = null;
            InputStream localCopy;
            try {
                localCopy = context.getAssets().open("jsbridge.js");
                response = new WebResourceResponse("text/javascript", "UTF-8", localCopy);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }
        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (jsCallback != null) {
            if (isPortalHost(url)) {
                jsCallback.onSuccess(createOpenLinkRequest(url));
            } else {
                jsCallback.onSuccess(createOpenAdRequest(url));
            }
        }
        // Always returning true keeps the WebView on the current page; what gets opened is left to
        // the callback.
        return true;
    }

}
