/*
 * Exercises the hybrid news detail screen under Robolectric. A plain feed activity calls
 * DetailActivity.startNewsDetail, and open() turns the intent it sent into a running
 * DetailActivity. web() then finds the WebView inside the fragment placed in R.id.content.
 * prompt() plays the page's side of the JS bridge by handing an encoded JSON-RPC call to the
 * WebChromeClient's onJsPrompt, and replies are read back as the shadow's last loaded URL or last
 * evaluated script. The tests cover the detail URL built from the item, the bridge's origin check
 * and replies, link capture, the error page, fullscreen video and the share panel.
 */
package com.alrovel.druler.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.DetailActivity;
import com.netease.newsfeedshybrid.feeds.base.BlankView;
import com.netease.newsfeedshybrid.feeds.bridge.HybridNewsInfo;
import com.netease.newsfeedshybrid.feeds.bridge.JsHandler;
import com.netease.newsfeedshybrid.feeds.fragment.BaseWebFragment;
import com.netease.newsfeedshybrid.feeds.fragment.EventWebFragment;
import com.netease.newsfeedshybrid.feeds.fragment.ShareWebFragment;
import com.netease.newsfeedshybrid.feeds.fragment.SslTolerantWebFragment;
import com.netease.newsfeedshybrid.feeds.webview.JsWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news detail screen, the ad screen and the page's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /** Starts the intent the caller sent and returns the DetailActivity it opens. */
    private static DetailActivity open(Activity caller) {
        // Takes the next intent the caller started, checks that it targets DetailActivity and
        // builds that activity from it. The idle runs posted work, such as fragment transactions,
        // before the caller looks for the page.
        Intent sent = shadowOf(caller).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), sent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, sent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Depth-first search that returns the first view of the given type at or under view, trying
     * children in index order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Fragment content(DetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The WebView is looked up anywhere inside the content fragment's view, so the tests do not
     * rely on where the fragment's layout places it.
     */
    private static WebView web(DetailActivity detail) {
        return find(content(detail).getView(), WebView.class);
    }

    /** What a prompt() from a frame at {@code from} sends through the bridge. */
    private static void prompt(WebView web, String from, String method, int id, String params) throws Exception {
        // The call is a JSON-RPC 2.0 object whose params is a string, not a nested object. It is
        // Base64-encoded without line breaks and put after the bridge's dispatch prefix, the
        // message a prompt() in the page sends.
        JSONObject rpc = new JSONObject().put("jsonrpc", "2.0").put("id", id).put("method", method).put("params", params);
        String message = "newsfeedsjsbridge://dispatch/"
                + Base64.encodeToString(rpc.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // from is passed as the URL of the calling frame, which decides whether the bridge
        // answers. The JsPromptResult's receiver does nothing, and the idle lets any reply be
        // loaded back into the page.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, from, message, "", new JsPromptResult(r -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsDetailLoadsTheItemsDetailUrlWithShare() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // Every field is set so the built URL can be matched in full.
        HybridNewsInfo info = new HybridNewsInfo();
        info.id = "N1";
        info.appKey = "ak1";
        info.secretKey = "sk1";
        info.dataType = "article";
        info.infoText = "i1";
        info.itemType = "doc";
        info.position = "3";
        info.requestId = "r1";
        info.sourceType = "s1";
        info.contentId = "c1";
        info.contentTag = "t1";
        info.uniqueId = "u1";
        DetailActivity.startNewsDetail(feed, info);
        DetailActivity detail = open(feed);

        assertTrue(content(detail) instanceof ShareWebFragment);
        // The expected URL puts s first, then the item's fields under short keys in alphabetical
        // order, with cid last. Any change to a key or to the order breaks this exact match.
        assertEquals("https://portal.example/h5/detail/?s=seve&ak=ak1&ctag=t1&dt=article&id=N1&info=i1&it=doc&p=3"
                + "&rid=r1&sk=sk1&st=s1&unid=u1&cid=c1", shadowOf(web(detail)).getLastLoadedUrl());
        assertEquals("详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // An item with an id gets a visible share button, and the page's settings never allow
        // mixed content.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_right).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(detail).getSettings().getMixedContentMode());
    }

    @Test
    public void bridgeAnswersInitOpensLinksAndShowsTheErrorPage() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        HybridNewsInfo item = new HybridNewsInfo();
        item.id = "N1";
        item.url = "https://portal.example/h5/detail/?s=seve&id=N1";
        DetailActivity.startNewsDetail(feed, item);
        DetailActivity detail = open(feed);
        WebView web = web(detail);
        ShadowWebView shadow = shadowOf(web);
        // When the item carries its own url, that URL is loaded as it is.
        assertEquals(item.url, shadow.getLastLoadedUrl());

        // a frame of another origin gets no answer
        prompt(web, "https://ads.example/frame", "init", 6, "{}");
        // No reply was sent: any reply would have replaced the last loaded URL with a javascript:
        // URL.
        assertEquals(item.url, shadow.getLastLoadedUrl());

        // init: the JSON-RPC answer goes back into the page
        prompt(web, web.getUrl(), "init", 7, "{}");
        // The reply is loaded as a javascript: URL calling window.jsonRPC.onMessage. The JSON
        // between the first '(' and the last ')' is the response, and it echoes id 7 and version
        // 2.0.
        String answer = shadow.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:window.jsonRPC.onMessage({"));
        JSONObject reply = new JSONObject(answer.substring(answer.indexOf('(') + 1, answer.lastIndexOf(')')));
        assertEquals(7, reply.getInt("id"));
        assertEquals("2.0", reply.getString("jsonrpc"));
        JSONObject result = reply.getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        // init answers with code 0, share platforms 0 and 1, and share as the only action.
        assertEquals("[0,1]", result.getJSONObject("data").getJSONArray("supportSharePlatforms").toString());
        assertEquals("[\"share\"]", result.getJSONObject("data").getJSONArray("supportActions").toString());

        // openLinkByParam: a new detail screen for the item the page names
        JSONObject search = new JSONObject().put("dt", "article").put("id", "N2").put("info", "i2").put("it", "doc")
                .put("p", "4").put("rid", "r2").put("st", "s2").put("cid", "c2").put("ctag", "t2");
        prompt(web, web.getUrl(), "openLinkByParam", 8, new JSONObject().put("search", search).toString());
        // openLinkByParam starts a new DetailActivity from detail, so open(detail) builds it and
        // reads the URL its page loaded.
        String linked = shadowOf(web(open(detail))).getLastLoadedUrl();
        assertTrue(linked, linked.startsWith("https://portal.example/h5/detail/?s=seve&ak="));
        assertTrue(linked, linked.contains("&ctag=t2&dt=article&id=N2&info=i2&it=doc&p=4&rid=r2&sk="));
        assertTrue(linked, linked.contains("&st=s2&unid=") && linked.endsWith("&cid=c2") && !linked.contains("&unid=null"));

        // a failed load shows the error page; tapping it loads the page again
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", item.url);
        shadowOf(Looper.getMainLooper()).idle();
        // After the error, the BlankView inside the content fragment is visible and shows the
        // load-failed text.
        BlankView blank = find(content(detail).getView(), BlankView.class);
        assertEquals(View.VISIBLE, blank.getVisibility());
        assertEquals("页面加载失败", ((TextView) blank.findViewById(R.id.blank_text)).getText().toString());
        // Clicking the blank view hides it as INVISIBLE, not GONE, and loads item.url again.
        blank.performClick();
        assertEquals(View.INVISIBLE, blank.getVisibility());
        assertEquals(item.url, shadow.getLastLoadedUrl());
    }

    @Test
    public void videoLeftFullscreenAtOnceStaysClosed() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        HybridNewsInfo item = new HybridNewsInfo();
        item.url = "https://portal.example/h5/detail/?s=seve&id=N1";
        DetailActivity.startNewsDetail(feed, item);
        WebChromeClient chrome = shadowOf(web(open(feed))).getWebChromeClient();
        View video = new View(feed);
        chrome.onShowCustomView(video, () -> { });
        chrome.onHideCustomView();
        // 300 ms of looper time runs whatever the show and the hide posted. The video view must
        // end with no parent, so a hide sent straight after the show is not undone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(video.getParent());
    }

    @Test
    public void pageNavigationIsCapturedAndShareAsksThePage() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        HybridNewsInfo item = new HybridNewsInfo();
        item.id = "N1";
        item.url = "https://portal.example/h5/detail/?s=seve&id=N1";
        DetailActivity.startNewsDetail(feed, item);
        DetailActivity detail = open(feed);
        WebView web = web(detail);

        // A link to the portal opens it as news (no id: no share), any other as an ad (startAdDetail: no share)
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/h5/detail/?id=N3"));
        DetailActivity linked = open(detail);
        // A portal link with no item id opens an EventWebFragment with the share button hidden.
        assertTrue(content(linked) instanceof EventWebFragment);
        assertEquals("https://portal.example/h5/detail/?id=N3", shadowOf(web(linked)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, linked.findViewById(R.id.btn_right).getVisibility());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example/a");
        DetailActivity ad = open(detail);
        // A link to any other host opens an SslTolerantWebFragment, also without share.
        assertTrue(content(ad) instanceof SslTolerantWebFragment);
        assertEquals("https://ads.example/a", shadowOf(web(ad)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.btn_right).getVisibility());

        // Share: the page is asked for its share info and the WeChat choices show
        detail.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share click asks the page through the bridge object's getShareInfo and opens a
        // panel. The panel is the newest window, so it is the last view in WindowManagerGlobal's
        // list.
        assertEquals("javascript:window.neteaseYouliaoJSBridge.callJS.getShareInfo()", shadowOf(web).getLastEvaluatedJavascript());
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        GridView choices = windows.get(windows.size() - 1).findViewById(R.id.lv_switch_grid);
        assertEquals(2, choices.getCount());
        assertTrue(hasText(choices.getAdapter().getView(0, null, choices), "微信好友"));
        assertTrue(hasText(choices.getAdapter().getView(1, null, choices), "朋友圈"));

        // the page answers with its share info; the panel shows whole and 微信好友 hands it on as the "share" event
        List<String> events = new ArrayList<>();
        ((BaseWebFragment) content(detail)).setEventHandler(new JsHandler() {
            @Override
            public boolean handle(JsWebView view, String action, String param) {
                return events.add(action + " " + param);
            }
        });
        // evaluateJavascript returns its value JSON-encoded, so the share info arrives as a quoted
        // string with escaped quotes. The expected event shows it unwrapped to the object
        // {"title":"T"}.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"title\\\":\\\"T\\\"}\"");
        shadowOf(Looper.getMainLooper()).idle();
        View panel = windows.get(windows.size() - 1);
        // at receives each part's position in the window. A top at or below 0 and a bottom within
        // the panel's height mean the choices and the cancel text both show whole once the share
        // info has arrived.
        int[] at = new int[2];
        for (View part : new View[]{choices, panel.findViewById(R.id.txt_cancel)}) {
            part.getLocationInWindow(at);
            assertTrue(at[1] >= 0 && at[1] + part.getHeight() <= panel.getHeight());
        }
        // Choice 0 sends the share event with the page's info plus platform 0.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertEquals("share {\"title\":\"T\",\"platform\":0}", events.get(0));
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches;
        // the search recurses through child views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
