/*
 * Fallback handler for messages from pages. dispatchAction switches on the action name and does
 * one of four things: replies to the page, opens a DetailActivity, resolves a pending native
 * callback, or reports a load error to the web view's listener. Replies go through sendResult,
 * which answers only if a request id was recorded for that function name. Malformed JSON is
 * swallowed in most branches, so a bad message simply does nothing.
 */
package com.netease.newsfeedshybrid.feeds.bridge;

import android.content.Context;
import android.util.Log;

import com.netease.newsfeedshybrid.feeds.DetailActivity;
import com.netease.newsfeedshybrid.feeds.FeedsConfig;
import com.netease.newsfeedshybrid.feeds.util.DeviceIdUtil;
import com.netease.newsfeedshybrid.feeds.util.JsHelper;
import com.netease.newsfeedshybrid.feeds.webview.JsWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultJsHandler extends JsHandler {

    /**
     * Lazily created singleton that serves every web view. It holds no per-page state.
     */
    public static DefaultJsHandler instance;

    public static DefaultJsHandler getInstance() {
        if (instance == null) {
            synchronized (DefaultJsHandler.class) {
                if (instance == null) {
                    instance = new DefaultJsHandler();
                }
            }
        }
        return instance;
    }


    /**
     * Builds {code:0, message:"success", data:{supportSharePlatforms:[0,1],
     * supportActions:["share"], appKey, secretKey}} and sends it as the reply to the page's "init"
     * request. A null key from FeedsConfig is left out of data, because JSONObject.put with a null
     * value removes the key.
     */
    private boolean sendInitConfig(JsWebView webView) {
        try {
            JSONObject jo = new JSONObject();
            JSONObject joData = new JSONObject();
            JSONArray supportSharePlatforms = new JSONArray();
            supportSharePlatforms.put(0);
            supportSharePlatforms.put(1);
            joData.put("supportSharePlatforms",supportSharePlatforms);
            JSONArray supportActions = new JSONArray();
            supportActions.put("share");
            joData.put("supportActions",supportActions);
            joData.put("appKey", FeedsConfig.getAppKey());
            joData.put("secretKey", FeedsConfig.getSecretKey());
            jo.put("code", 0);
            jo.put("message", "success");
            jo.put("data", joData);
            sendResult(webView, jo, "init");
            return true;
        } catch (JSONException e) {
            Log.e("eTest",e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expects {id:<int>, data:{...}}. The id selects the callback that JsHelper holds for it, and
     * data is passed to its onResult. A missing id or data throws JSONException, which is ignored,
     * so no callback fires.
     */
    private void handleNativeCallback(JsHelper jsHelper, String data){
        try {
            JSONObject jo = new JSONObject(data);
            JSONObject joData = jo.getJSONObject("data");
            int nativeId = jo.getInt("id");
            jsHelper.takeCallback(nativeId).onResult(joData);
        } catch (JSONException e) {
        }
    }

    private void openAd(Context context, String data) {
        try {
            JSONObject jo = new JSONObject(data);
            String url = jo.getString("url");
            DetailActivity.startAdDetail(context, url);
        } catch (JSONException e) {
        }
    }

    /**
     * Always returns true, even when data is not valid JSON and nothing is opened.
     */
    private boolean openNewsDetail(Context context, String data) {

        try {
            JSONObject jo = new JSONObject(data);
            HybridNewsInfo info = parseNewsInfo(context, jo);
            DetailActivity.startNewsDetail(context, info);
        } catch (JSONException e) {
        }
        return true;
    }

    /**
     * Handles two shapes of "search" object. One with a url gives an info holding only that url,
     * which DetailActivity opens as an event page because id is null. Otherwise the keys dt, id,
     * info, it, p, rid, st and cid fill the item, together with values from FeedsConfig. Keys are
     * read in order, so a missing one stops parsing there and returns a partly filled info. A
     * missing "search" returns an empty info.
     */
    private HybridNewsInfo parseNewsInfo(Context context, JSONObject jo) {
        HybridNewsInfo info = new HybridNewsInfo();
        try {
            JSONObject jsonObject = jo.getJSONObject("search");
            if (jsonObject.has("url")) {
                info.url = jsonObject.getString("url");
            } else {
                info.appKey = FeedsConfig.getAppKey();
                info.dataType = jsonObject.getString("dt");
                info.id = jsonObject.getString("id");
                info.infoText = jsonObject.getString("info");
                info.itemType = jsonObject.getString("it");
                info.position = jsonObject.getString("p");
                info.requestId = jsonObject.getString("rid");
                info.secretKey = FeedsConfig.getSecretKey();
                info.sourceType = jsonObject.getString("st");
                info.contentId = jsonObject.getString("cid");
                // A configured channel is used as uniqueId, and a device id is fetched only when
                // there is none.
                info.uniqueId = FeedsConfig.getChannel() == null ? DeviceIdUtil.getUniqueId(context) : FeedsConfig.getChannel();
                // Unlike the keys above, ctag is optional.
                if (jsonObject.has("ctag")) {
                    info.contentTag = jsonObject.getString("ctag");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private boolean dispatchAction(JsWebView webView, String action, String data) {
        // Never set to false, so handle always reports the action as handled.
        boolean result = true;
        switch (action) {
            case "init":
                sendInitConfig(webView);
                break;
            case "share":
                handleShare(data);
                break;
            case "openAD":
                openAd(webView.getContext(), data);
                break;
            // Because of the fall-through, the same data is also parsed as {id, data}. If it lacks
            // those keys, that second step fails quietly after the detail page has already
            // started.
            case "openLinkByParam":
                openNewsDetail(webView.getContext(), data);
                // 无 break，继续执行 nativeCallback 分支
            case "nativeCallback":
                handleNativeCallback(webView.getJsHelper(), data);
                break;
            case "load_error":
                handleLoadError(webView);
                break;
            // Unknown actions are ignored but still count as handled.
            default:
                break;
        }
        return result;
    }

    private void handleShare(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            String title = jo.getString("title");

        } catch (JSONException e) {

        }
    }

    /**
     * webViewListener must be set on the web view before a page can report load_error.
     */
    private void handleLoadError(JsWebView webView){
        webView.webViewListener.onLoadError();
    }

    @Override
    public boolean handle(JsWebView webView, String action, String param) {
        return dispatchAction(webView, action, param);
    }
}
