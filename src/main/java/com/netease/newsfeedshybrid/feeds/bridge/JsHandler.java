/*
 * Base for bridge handlers. handle returns whether it dealt with the action. sendResult answers a
 * pending page request using the id that RpcRequest recorded under that function name.
 */
package com.netease.newsfeedshybrid.feeds.bridge;

import com.netease.newsfeedshybrid.feeds.util.RpcRequest;
import com.netease.newsfeedshybrid.feeds.webview.JsWebView;

import org.json.JSONObject;

public abstract class JsHandler {

    public abstract boolean handle(JsWebView webView, String action, String param);

    protected void sendResult(JsWebView webView, JSONObject data, String funcName) {
        if (RpcRequest.methodIds.containsKey(funcName)) {
            int id = RpcRequest.methodIds.get(funcName);
            webView.getJsHelper().sendResponse(data, id);
            // The id is removed after the reply, so each recorded request gets exactly one
            // response. A later call without a new request sends nothing.
            RpcRequest.methodIds.remove(funcName);
        }
    }
}
