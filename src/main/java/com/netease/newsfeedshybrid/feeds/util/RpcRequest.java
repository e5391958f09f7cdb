/*
 * Carries a method name, its params as raw JSON text, and an id. The prompt bridge sets the id to
 * -1 when the page sent none.
 */
package com.netease.newsfeedshybrid.feeds.util;

import java.util.WeakHashMap;

/**
 * An RPC request in a format like JSON RPC.
 */
public class RpcRequest {
    public String method;
    public String params;
    public int id;
    /**
     * Shared across all requests: the last id seen for each method name, with weak keys.
     */
    public static WeakHashMap<String, Integer> methodIds = new WeakHashMap<String, Integer>();
}
