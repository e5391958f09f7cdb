/*
 * Hosts a web page in a fragment and links it to native code. onCreateView builds a JsWebView
 * inside a container, wires up the progress, download and blank-page views, and then hands off to
 * the subclass's loadInitialUrl. Calls from page script arrive at onSuccess, and dispatchJsEvent
 * routes them to an injected JsHandler or to JsBridgeRegistry. The url to load is held in
 * detailUrl, which saved state and then fragment arguments may replace. Sharing takes two steps:
 * requestShare shows the dialog and asks the page for its share data, which is stored in shareInfo
 * and sent back to the page when a dialog item is chosen.
 */
package com.netease.newsfeedshybrid.feeds.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.base.BlankView;
import com.netease.newsfeedshybrid.feeds.base.BaseNavActivity;
import com.netease.newsfeedshybrid.feeds.bridge.JsBridgeRegistry;
import com.netease.newsfeedshybrid.feeds.bridge.JsHandler;
import com.netease.newsfeedshybrid.feeds.bridge.DefaultJsHandler;
import com.netease.newsfeedshybrid.feeds.bridge.NativeCallback;
import com.netease.newsfeedshybrid.feeds.progress.WebProgressListener;
import com.netease.newsfeedshybrid.feeds.util.ApiUrls;
import com.netease.newsfeedshybrid.feeds.util.ResourceUtil;
import com.netease.newsfeedshybrid.feeds.util.RpcRequest;
import com.netease.newsfeedshybrid.feeds.util.ShareDialog;
import com.netease.newsfeedshybrid.feeds.webview.JsWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public abstract class BaseWebFragment extends Fragment implements NativeCallback{
    protected JsWebView webView;
    protected View rootView;
    protected ProgressBar progressBar;
    private WebProgressListener progressListener;
    private FrameLayout webContainer;
    private BlankView blankView;
    /**
     * Default page used when neither saved state nor the arguments carry a url.
     */
    protected String detailUrl = ApiUrls.listUrl;
    private JsHandler eventHandler;
    /**
     * Set only after a successful reflective onPause, so onResume never resumes a web view it did
     * not pause.
     */
    private boolean wasPaused;
    /**
     * Share data last parsed from the page. It is null when none has arrived or parsing failed,
     * and then dialog item clicks do nothing.
     */
    private JSONObject shareInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before onCreateView, so a url found in the arguments during initWebView still
        // replaces the restored value.
        if (null != savedInstanceState) {
            detailUrl = savedInstanceState.getString("detail_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nfh_fragment_base_web, container, false);
        rootView = view;

        // initWebView must run first because it creates and fills rootView's container and starts
        // the load; the progress bar is looked up only afterwards.
        initWebView();
        bringProgressToFront();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    @Override
    public void onPause() {
        try {
            // called reflectively on the WebView's runtime class
            if (null != webView) {
                // The method is looked up by name each time. Any failure is only logged,
                // super.onPause still runs, and wasPaused stays false.
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView);
                wasPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // called reflectively on the WebView's runtime class
            if (wasPaused) {
                if (null != webView) {
                    Method method = webView.getClass().getMethod("onResume");
                    method.invoke(webView);
                }
                wasPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * 重载此方法，达到自定义加载页面的效果
     */
    protected abstract void loadInitialUrl();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("detail_url", detailUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setEventHandler(JsHandler handler){
        this.eventHandler = handler;
    }

    public void requestShare(){
        // Only ShareWebFragment instances share; other subclasses return before the page is asked
        // for anything.
        if(this instanceof ShareWebFragment){
            showShareDialog();
        }else {
            return;
        }
        // The dialog is already showing at this point, so the page's answer only fills shareInfo
        // for a later item click.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:window.neteaseYouliaoJSBridge.callJS.getShareInfo()",new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("webview_js",value);
                    // evaluateJavascript returns the result JSON-encoded, so a string arrives in
                    // quotes with escaped inner quotes. Stripping the outer pair and all
                    // backslashes turns "{\"t\":\"a\"}" into {"t":"a"}.
                    value = value.substring(1,value.length()-1);
                    value = value.replace("\\","");
                    // onError is reused here as the parser that stores the page's share data.
                    onError(value);
                }
            });
        } else {
            // On older platforms the value goes to prompt and is not read in this method.
            webView.loadUrl("javascript:prompt(window.neteaseYouliaoJSBridge.callJS.getShareInfo())");
        }
    }


    @Override
    public void onSuccess(RpcRequest request) {
        dispatchJsEvent(request.method,request.params);
    }

    @Override
    public void onError(String msg) {
        try {
            // Text that is not a JSON object clears shareInfo rather than keeping an older value.
            shareInfo = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            shareInfo = null;
        }
    }

    private void bringProgressToFront() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_content_progress);
        progressBar.bringToFront();
    }

    private void showShareDialog() {
        final String[] items = {ResourceUtil.getString(getContext(),R.string.nfh_wx_session), ResourceUtil.getString(getContext(),R.string.nfh_wx_timeline)};
        // The item order fixes the index: 0 is the session entry and 1 the timeline entry. That
        // index is later sent as "platform".
        final Pair<String, Integer>[] pairs = new Pair[items.length];
        pairs[0] = new Pair<>(items[0], R.drawable.nfh_selector_wx_session_share);
        pairs[1] = new Pair<>(items[1], R.drawable.nfh_selector_wx_timeline_share);

        ShareDialog.applyPopupOffset(ShareDialog.show(getContext(), -1, R.string.cancel, pairs, new ShareDialog.ButtonClickCallback() {
            @Override
            public boolean handleClick(int position) {
                return true;
            }
        }, new ShareDialog.ItemClickCallback() {
            @Override
            public boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(null != shareInfo){
                    try {
                        // The position is written into the stored object itself, so it stays in
                        // shareInfo. For example, choosing the timeline item sends
                        // {"t":"a","platform":1}.
                        shareInfo.put("platform",position);
                        dispatchJsEvent("share",shareInfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }), getView(), true);
    }

    private void initWebView() {
        webContainer = (FrameLayout) rootView.findViewById(R.id.webview_container_fl);

        webView = new JsWebView(getActivity());
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Makes this fragment the receiver of onSuccess and onError from the page.
        webView.setJsCallback(this);
        // The listener must exist before it is handed to the web view; otherwise null would be
        // set.
        createProgressListener();
        webView.setWebViewListener(progressListener);
        webContainer.addView(webView);

        // Any download the page starts is handed to another app through an ACTION_VIEW intent on
        // its url.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimetype,
                                long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // A url in the arguments wins over both the default and a url restored in onCreate. A
        // missing or null entry keeps the current value.
        Bundle bundle = getArguments();
        if (null != bundle) {
            String url = bundle.getString("url");
            if (null != url) {
                detailUrl = url;
            }
        }
        FragmentActivity activity = getActivity();
        // Only a BaseNavActivity host gets its right button wired to requestShare.
        if (activity instanceof BaseNavActivity) {
            ((BaseNavActivity) activity).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestShare();
                }
            });
        }
        // The blank view is added after the web view, so when visible it draws over it in the
        // FrameLayout. Loading comes last so subclasses see the final detailUrl and a fully
        // configured view.
        initBlankView();
        loadInitialUrl();
    }

    private void createProgressListener() {
        progressListener = new WebProgressListener() {

            @Override
            public void updateProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void hideProgress() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void showBlankPage() {
                // Rebuilds the blank view only if it is missing, since initWebView normally
                // creates it already.
                if (null == blankView) {
                    initBlankView();
                }
                blankView.setVisibility(View.VISIBLE);
            }

            @Override
            public void showProgress() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadError() {
                showBlankPage();
            }
        };
    }

    private void dispatchJsEvent(String method, String params) {
        // An injected handler takes priority. When it returns false the call falls back to
        // DefaultJsHandler, and JsBridgeRegistry is never consulted.
        if (null != eventHandler) {
            if (!eventHandler.handle(webView,method, params)) {
                DefaultJsHandler.getInstance().handle(webView,method, params);
            }
            return;
        }

        // Without an injected handler, the registry receives the current page url along with the
        // call.
        JsBridgeRegistry.getInstance().dispatch(webView,detailUrl, method, params);
    }

    private void destroyWebView() {
        if (null != webView) {
            // Detaches the view from its container before stopping and tearing it down.
            ViewParent parent = webView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // destroy is wrapped so that a teardown failure is logged instead of escaping from
            // onDestroy.
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initBlankView() {
        blankView = new BlankView(getActivity());
        blankView.setBlankIconDrawable(getActivity().getResources().getDrawable(R.drawable.nfh_ic_search_data));
        blankView.setBlankHint("页面加载失败");
        blankView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Tapping the blank page hides it and reloads detailUrl, retrying the failed load.
        blankView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != webView) {
                    if (null != blankView) {
                        blankView.setVisibility(View.INVISIBLE);
                    }
                    webView.loadUrl(detailUrl);
                }
            }
        });
        // Stays hidden until a load error or showBlankPage reveals it.
        blankView.setVisibility(View.INVISIBLE);
        webContainer.addView(blankView);
    }
}
