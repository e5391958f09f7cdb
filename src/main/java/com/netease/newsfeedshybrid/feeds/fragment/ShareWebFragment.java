/*
 * Builds fragments that load a news detail page and take part in BaseWebFragment's share flow,
 * which checks for this type before showing the dialog. The url comes either from a given string
 * or from HybridNewsInfo fields. An optional handler is registered with JsBridgeRegistry under
 * that url.
 */
package com.netease.newsfeedshybrid.feeds.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.newsfeedshybrid.feeds.bridge.HybridNewsInfo;
import com.netease.newsfeedshybrid.feeds.bridge.JsBridgeRegistry;
import com.netease.newsfeedshybrid.feeds.bridge.JsHandler;
import com.netease.newsfeedshybrid.feeds.util.ApiUrls;

/**
 * 用来分享的
 */
public class ShareWebFragment extends BaseWebFragment {
    private static String buildUrl(HybridNewsInfo info){
        if(null!= info){
            // Each field is appended as text after its key, so id 7 gives "&id=7". A null field
            // becomes "null" through string concatenation.
            return  ApiUrls.detailUrl + "&ak=" + info.appKey + "&ctag=" + info.contentTag + "&dt=" + info.dataType + "&id=" +
                    info.id + "&info=" + info.infoText + "&it=" + info.itemType + "&p=" + info.position + "&rid=" +
                    info.requestId + "&sk=" + info.secretKey + "&st=" + info.sourceType + "&unid=" + info.uniqueId + "&cid=" +
                    info.contentId;
        }
        // A null info gives a null url, which newInstance treats as empty, so no arguments are
        // set.
        return null;
    }

    public static ShareWebFragment newInstanceFromInfo(HybridNewsInfo info) {
        return newInstance(buildUrl(info),info,null);
    }

    public static ShareWebFragment newInstanceFromUrl(String url) {
        return newInstance(url,null,null);
    }

    public static ShareWebFragment newInstance(String url, HybridNewsInfo info, JsHandler handler) {
        ShareWebFragment swf = new ShareWebFragment();
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            if(null != handler){
                // Registered under the url itself. When no handler is set on the fragment,
                // BaseWebFragment passes that same url, as detailUrl, to the registry.
                JsBridgeRegistry.getInstance().registerHandler(url,handler);
            }
            bundle.putParcelable("hybridNewsInfo",info);
            swf.setArguments(bundle);
        }
        return swf;
    }
    @Override
    public void loadInitialUrl() {
        webView.loadUrl(detailUrl);
    }
}
