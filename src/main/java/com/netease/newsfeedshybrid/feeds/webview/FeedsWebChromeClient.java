/*
 * Handles three browser-chrome duties for the feeds WebView. First, page script sends native
 * requests through window.prompt. onJsPrompt accepts only prompts from the page's own scheme, host
 * and port, strips a fixed bridge prefix and Base64-decodes the rest into JSON. The resulting
 * RpcRequest goes to the NativeCallback; if no request results, the raw message goes to onError.
 * Second, load progress is forwarded to a WebProgressListener, and at 100% every video element is
 * told to play. Third, fullscreen video is shown by adding a black container and the custom view
 * to the activity's content FrameLayout, then hidden by removing both and restoring the saved
 * orientation.
 */
package com.netease.newsfeedshybrid.feeds.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.newsfeedshybrid.feeds.bridge.NativeCallback;
import com.netease.newsfeedshybrid.feeds.progress.WebProgressListener;
import com.netease.newsfeedshybrid.feeds.util.Base64Decoder;
import com.netease.newsfeedshybrid.feeds.util.JsHelper;
import com.netease.newsfeedshybrid.feeds.util.RpcRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsWebChromeClient extends WebChromeClient {
    private View customView;
    /**
     * Set while fullscreen is shown and cleared on hide; a non-null customView means fullscreen is
     * active.
     */
    private CustomViewCallback customViewCallback;
    /**
     * The activity's android.R.id.content layout, looked up lazily from the WebView's root on the
     * first show or hide.
     */
    private FrameLayout decorView;
    private FrameLayout videoContainer;

    /**
     * Must be an Activity, since both fullscreen methods cast it to set orientation.
     */
    private Context context;

    private NativeCallback messageHandler;
    private WebProgressListener progressListener;

    private JsHelper jsHelper;
    /**
     * Requested orientation saved on show and restored on hide.
     */
    private int originalOrientation;

    private WebView webView;

    public FeedsWebChromeClient(Context context, WebView webView) {
        super();
        this.context = context;
        jsHelper = new JsHelper(webView);
        this.webView = webView;
    }

    private void attachCustomView() {
        // Adds the view only if it has no parent yet, so a delayed call after a hide (customView
        // null) or a repeated call does nothing.
        if (null != customView && null == customView.getParent()) {
            decorView.addView(customView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean isPageOrigin(WebView webView, String url) {
        if (null == url || null == webView.getOriginalUrl()) {
            return false;
        }
        Uri page = Uri.parse(webView.getOriginalUrl());
        Uri frame = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), frame.getScheme())
                && TextUtils.equals(page.getHost(), frame.getHost()) && page.getPort() == frame.getPort();
    }

    /**
     * Parse request from window.prompt in javascript to a request object
     *
     * @param message request as String
     * @return RpcRequest as a request object
     */
    private RpcRequest parseRpcRequest(String message) {
        String scheme = "newsfeedsjsbridge://dispatch/";

        // The payload is taken as everything after the first scheme.length() characters, so the
        // prefix is assumed to start the message.
        if (null == message || !message.contains(scheme)) {
            return null;
        }

        // The bytes become a String in the platform default charset. A character outside the
        // Base64 alphabet makes Base64Decoder throw a RuntimeException, which is not caught here.
        String jsonStr = new String(Base64Decoder.decode(message.substring(scheme.length())));
        RpcRequest req = new RpcRequest();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Both method and params are required, since getString on a missing key throws and the
            // request becomes null. An object params value is kept as its JSON text.
            req.method = json.getString("method");
            req.params = json.getString("params");
            int id = -1;
            // The id is kept only with jsonrpc "2.0" and an id present; otherwise it stays -1,
            // which sendResponse treats as "no reply". A missing jsonrpc key throws and drops the
            // request.
            if ("2.0".equals(json.getString("jsonrpc")) && json.has("id")) {
                id = json.getInt("id");
            }
            req.id = id;
            // Overwrites any earlier id stored for the same method.
            RpcRequest.methodIds.put(req.method, id);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return req;
    }

    public JsHelper getJsHelper() {
        return jsHelper;
    }

    public void setMessageHandler(NativeCallback callback) {
        messageHandler = callback;
    }

    public void setProgressListener(WebProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void onHideCustomView() {
        // decorView may still be null if hide runs before any show.
        if (null == decorView) {
            decorView = (FrameLayout) webView.getRootView().findViewById(android.R.id.content);
        }
        decorView.removeView(this.customView);
        decorView.removeView(this.videoContainer);
        this.customView = null;
        this.videoContainer = null;
        //当从全屏返回的时候，恢复屏幕旋转
        Activity activity = (Activity) FeedsWebChromeClient.this.context;
        activity.setRequestedOrientation(originalOrientation);

        if (this.customViewCallback != null) {
            this.customViewCallback.onCustomViewHidden();
        }
        this.customViewCallback = null;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // The prompt is always confirmed and true is returned, so no dialog is shown whatever the
        // outcome.
        result.confirm();
        //只接受页面自身来源的请求
        if (!isPageOrigin(webView, url)) {
            return true;
        }
        //请求以base64格式传递
        RpcRequest request = parseRpcRequest(message);
        if (request != null && messageHandler != null) {
            messageHandler.onSuccess(request);
            return true;
        }
        // Reached for null, prefix-less or unparsable messages.
        if (messageHandler != null) {
            messageHandler.onError(message);
        }
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // progressListener must be set before the first progress event. showProgress runs on every
        // update, including those before 100.
        progressListener.showProgress();
        progressListener.updateProgress(newProgress);

        if (newProgress == 100) {
            progressListener.hideProgress();
            // 加载完成之后，播放视频
            String function = "javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()";
            view.loadUrl(function);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored, so both overloads share one path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show while one is active hides the current fullscreen; the new view is not
        // shown.
        if (this.customView != null) {
            onHideCustomView();
            return;
        }
        if (null == decorView) {
            decorView = (FrameLayout) webView.getRootView().findViewById(android.R.id.content);
        }
        this.videoContainer = new FrameLayout(this.context);
        this.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.videoContainer.setBackgroundColor(Color.BLACK);
        this.decorView.addView(this.videoContainer);
        this.customView = view;
        //保存全屏前的屏幕方向
        Activity activity = (Activity) FeedsWebChromeClient.this.context;
        this.originalOrientation = activity.getRequestedOrientation();
        this.customViewCallback = callback;
        // The custom view is attached 300 ms after the black container. attachCustomView skips it
        // if onHideCustomView has cleared customView in the meantime.
        this.decorView.postDelayed(new Runnable() {
            public void run() {
                FeedsWebChromeClient.this.attachCustomView();
            }
        }, 300);
    }
}
