/*
 * Wraps a WebView to push script into it and to answer page-side RPC calls. sendResponse builds a
 * JSON-RPC 2.0 envelope and hands it to window.jsonRPC.onMessage through evaluateJs. evaluateJs
 * runs code by loading a javascript: URL. A map of callbacks keyed by request id is read and
 * emptied by takeCallback.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.util.Log;
import android.webkit.WebView;

import com.netease.newsfeedshybrid.feeds.bridge.JsonCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs JavaScript in a WebView and sends JSON RPC responses to it.
 */
public class JsHelper {

    private WebView webView;
    /**
     * Keyed by request id. takeCallback removes each entry, so a callback is returned at most
     * once.
     */
    private Map<Integer, JsonCallback> callbacks = new HashMap<>();

    public JsHelper(WebView webView) {
        this.webView = webView;
    }

    /**
     * Evaluate JavaScript on webview
     *
     * @param script JS to be evaluated
     */
    public void evaluateJs(String script) {
        if (webView != null) {
            Log.d("jshelper", script);
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Returns null when no callback is stored for the id.
     */
    public JsonCallback takeCallback(int id) {
        JsonCallback ret = callbacks.get(id);
        callbacks.remove(id);
        return ret;
    }

    public void sendResponse(JSONObject result, int id) {
        // An id of -1 marks a request that arrived without a JSON-RPC id, so no reply is sent.
        if (result == null || id == -1) {
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("jsonrpc", "2.0");
            obj.put("id", id);
            // The result is attached only when its "code" is non-null. If "code" is absent,
            // getString throws and the catch below drops the whole reply.
            if (result != null && result.getString("code") != null) {
                obj.put("result", result);
            }
            // For id 7, the page receives
            // window.jsonRPC.onMessage({"jsonrpc":"2.0","id":7,"result":{...}}).
            evaluateJs("window.jsonRPC.onMessage(" + obj + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
