/*
 * WebView subclass that configures itself on construction and exposes its two clients through one
 * object. initialize runs in a fixed order. It enables debugging on debuggable builds, turns on
 * JavaScript and creates the chrome and view clients. Then it removes legacy injected interfaces
 * and applies plugin, file-access and mixed-content settings. setJsCallback, setWebViewListener
 * and getJsHelper forward to the clients, which both constructors always create.
 */
package com.netease.newsfeedshybrid.feeds.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.newsfeedshybrid.feeds.bridge.NativeCallback;
import com.netease.newsfeedshybrid.feeds.progress.WebProgressListener;
import com.netease.newsfeedshybrid.feeds.util.JsHelper;

public class JsWebView extends WebView {

    /**
     * The chrome client holds the same listener for progress updates.
     */
    public WebProgressListener webViewListener;
    private FeedsWebChromeClient chromeClient;
    private FeedsWebViewClient webViewClient;

    public JsWebView(Context context) {
        // Delegates, so both constructors run initialize.
        this(context, null);
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void enableJavaScript() {
        getSettings().setJavaScriptEnabled(true);
    }

    private void setupClients() {
        chromeClient = new FeedsWebChromeClient(getContext(), this);
        setWebChromeClient(chromeClient);
        webViewClient = new FeedsWebViewClient(getContext());
        setWebViewClient(webViewClient);
    }

    private void enableDebugging() {
        // Remote WebView debugging is enabled process-wide, only on API 19+ and only for
        // debuggable builds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void initialize() {
        enableDebugging();
        enableJavaScript();
        // getJsHelper, setJsCallback and setWebViewListener rely on the client fields set here
        // being non-null.
        setupClients();
        removeLegacyInterfaces();
        configureSettings();
    }

    private void removeUnsafeInterfaces() {
        // Failures are printed and ignored so that setup continues.
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void removeLegacyInterfaces() {
        // These named interfaces are removed only on API 11 through 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeUnsafeInterfaces();
        }
    }

    @SuppressLint("NewApi")
    private void configureSettings() {
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setAllowFileAccess(true);
        // From API 21, secure pages may not load insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public JsHelper getJsHelper() {
        return chromeClient.getJsHelper();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; only at the first page does the key reach
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers the callback on both web clients
     *
     * @param callback JsCallback to handle js event
     */
    public void setJsCallback(NativeCallback callback) {
        // One callback serves both prompt-based page requests and navigation or error events.
        chromeClient.setMessageHandler(callback);
        webViewClient.setJsCallback(callback);
    }

    public void setWebViewListener(WebProgressListener listener) {
        this.webViewListener = listener;
        chromeClient.setProgressListener(listener);
    }

}
