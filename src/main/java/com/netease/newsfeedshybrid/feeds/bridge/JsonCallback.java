/*
 * Single-method callback that receives a JSONObject result.
 */
package com.netease.newsfeedshybrid.feeds.bridge;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject result);
}
