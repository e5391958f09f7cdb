/*
 * Holds the static app key, secret key and channel that DefaultJsHandler sends to pages and copies
 * into news items. It also exposes the handler registered under "default" in JsBridgeRegistry.
 */
package com.netease.newsfeedshybrid.feeds;

import com.netease.newsfeedshybrid.feeds.bridge.JsBridgeRegistry;
import com.netease.newsfeedshybrid.feeds.bridge.JsHandler;

public class FeedsConfig {

    private static String appKey;
    private static String secretKey;
    private static String channel;

    public static String getAppKey() {
        return appKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static JsHandler getDefaultHandler() {
        return JsBridgeRegistry.getInstance().getDefaultHandler();
    }
}
