/*
 * Callback pair: success receives the RpcRequest, and failure receives only an error message.
 */
package com.netease.newsfeedshybrid.feeds.bridge;

import com.netease.newsfeedshybrid.feeds.util.RpcRequest;

public interface NativeCallback {

    void onSuccess(RpcRequest request);

    void onError(String errorMsg);
}
