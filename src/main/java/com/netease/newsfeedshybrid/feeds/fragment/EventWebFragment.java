/*
 * Creates a BaseWebFragment that loads its url directly and routes page calls through an optional
 * JsHandler set on each instance.
 */
package com.netease.newsfeedshybrid.feeds.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.newsfeedshybrid.feeds.bridge.JsHandler;

/**
 * 有js调用可以直接注册handler在这个fragment中
 */
public class EventWebFragment extends BaseWebFragment {

    public static EventWebFragment newInstance(String url) {
        return newInstanceWithHandler(url, null);
    }

    public static EventWebFragment newInstanceWithHandler(String url, JsHandler handler) {
        EventWebFragment ewf = new EventWebFragment();
        // An empty or null url leaves both the arguments and the handler unset, so the fragment
        // loads ApiUrls.listUrl and routes page calls to JsBridgeRegistry.
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            ewf.setEventHandler(handler);
            ewf.setArguments(bundle);
        }
        return ewf;
    }


    @Override
    public void loadInitialUrl() {
        webView.loadUrl(detailUrl);
    }
}
