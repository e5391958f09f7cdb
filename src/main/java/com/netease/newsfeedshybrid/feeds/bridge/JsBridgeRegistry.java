/*
 * Process-wide routing point for page messages. dispatch picks the handler registered under
 * "default", or DefaultJsHandler when none is registered, and passes it the action and parameters.
 * If that handler returns false, DefaultJsHandler gets a second try. Handlers are stored per
 * scheme in a WeakHashMap.
 */
package com.netease.newsfeedshybrid.feeds.bridge;

import android.webkit.WebView;

import com.netease.newsfeedshybrid.feeds.FeedsConfig;
import com.netease.newsfeedshybrid.feeds.webview.JsWebView;

import java.util.WeakHashMap;

public class JsBridgeRegistry {

    /**
     * Maps a scheme name to its handler. dispatch only reads the "default" entry.
     */
    WeakHashMap<String, JsHandler> handlers = new WeakHashMap<>();

    static volatile JsBridgeRegistry instance;

    private JsBridgeRegistry() {
    }

    public static JsBridgeRegistry getInstance() {
        if (instance == null) {
            synchronized (JsBridgeRegistry.class) {
                if (instance == null) {
                    instance = new JsBridgeRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 连接导航和JS接口 & 导航路由
     */
    public void dispatch(WebView webView, String scheme, String action, String param) {
        // 从注册的handlers中查找
        JsHandler handler = FeedsConfig.getDefaultHandler();
        if (handler == null) {
            handler = DefaultJsHandler.getInstance();
        }
        // The cast requires every web view routed here to be a JsWebView; any other WebView throws
        // ClassCastException.
        JsWebView jsWebView = (JsWebView) webView;
        if (!handler.handle(jsWebView, action, param)) {
            DefaultJsHandler.getInstance().handle(jsWebView, action, param);
        }
    }


    /**
     * Returns null for a scheme that was never registered.
     */
    public JsHandler getHandler(String scheme) {
        return handlers == null ? null : handlers.get(scheme);
    }

    public JsHandler getDefaultHandler() {
        return getHandler("default");
    }

    public void registerHandler(String scheme, JsHandler jsHandler) {
        if (handlers == null) {
            handlers = new WeakHashMap<>();
        }
        handlers.put(scheme, jsHandler);
    }
}
