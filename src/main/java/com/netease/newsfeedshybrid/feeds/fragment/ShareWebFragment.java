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
            return  ApiUrls.detailUrl + "&ak=" + info.ak + "&ctag=" + info.ctag + "&dt=" + info.dt + "&id=" +
                    info.id + "&info=" + info.info + "&it=" + info.it + "&p=" + info.p + "&rid=" +
                    info.rid + "&sk=" + info.sk + "&st=" + info.st + "&unid=" + info.unid + "&cid=" +
                    info.cid;
        }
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
                JsBridgeRegistry.getInstance().registerHandler(url,handler);
            }
            bundle.putParcelable("hybridNewsInfo",info);
            swf.k1(bundle);
        }
        return swf;
    }
    @Override
    public void loadInitialUrl() {
        webView.loadUrl(detailUrl);
    }
}
