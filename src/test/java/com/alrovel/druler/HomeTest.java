/*
 * Tests HomeNewActivity against a local server started through TestSupport, reading and seeding
 * the "DRuler" shared preferences the app itself uses. Each test opens the activity with an empty
 * intent and idles the main looper. It then switches bottom tabs, checking that exactly one
 * fragment is visible, or taps tool grids, and checks the started intents and toasts. The ROM list
 * tests stop and restart the server, or point it at a trimmed data folder, to drive paging and
 * failure handling. The last test checks the back-press order: web history first, then the rating
 * dialog, whose answer is kept in the preferences.
 */
package com.alrovel.druler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alrovel.druler.base.StringTriple;
import com.alrovel.druler.ui.AboutActivity;
import com.alrovel.druler.ui.CompassActivity;
import com.alrovel.druler.ui.DRulerActivity;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.ui.PreviewActivity;
import com.alrovel.druler.ui.SelectAdjustWayActivity;
import com.alrovel.druler.ui.fragment.AboutFragment;
import com.alrovel.druler.ui.fragment.GbaFragment;
import com.alrovel.druler.ui.fragment.HomeFragment;
import com.alrovel.druler.ui.fragment.ShopFragment;
import com.alrovel.druler.util.RulerUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeNewActivity as SplashActivity opens it, its tool grid, tabs and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInServer server;
    private HomeNewActivity home;
    private SharedPreferences prefs;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void open() throws Exception {
        // Version 3 matches the app's versionCode, the same value LaunchTest uses when no update
        // is offered.
        server = TestSupport.startServers(3);
        home = Robolectric.buildActivity(HomeNewActivity.class, new Intent()).setup().get();
        // Runs posted main-thread work, such as fragment transactions, before any assertion looks
        // at the screen.
        idle();
        prefs = home.getSharedPreferences("DRuler", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a bottom navigation item, then idles so the fragment switch is committed before
     * shown() is called.
     */
    private void tab(int item) {
        home.findViewById(item).performClick();
        idle();
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Returns the one visible fragment, or null if none is visible, and fails the test at once if
     * a second visible fragment turns up.
     */
    private Fragment shown() {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull("one screen at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void bottomItemsSwitchScreensAndShopLoadsItsPage() {
        // The tools screen is shown first, and the navigation_home item shows ShopFragment, whose
        // web view is reached through home.homeFragment.
        assertTrue(shown() instanceof HomeFragment);
        tab(R.id.navigation_home);
        assertTrue(shown() instanceof ShopFragment);
        assertEquals("http://note.youdao.com/noteshare?id=YOUR_NOTE_ID", shadowOf(home.homeFragment.webView).getLastLoadedUrl());
        // Mixed content must stay disabled for the shop page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, home.homeFragment.webView.getSettings().getMixedContentMode());
        tab(R.id.navigation_share);
        assertTrue(shown() instanceof GbaFragment);
        tab(R.id.navigation_about);
        assertTrue(shown() instanceof AboutFragment);
        // Going back to tools must show the same fragment instance rather than a new one.
        Fragment tools = home.toolsFragment;
        tab(R.id.navigation_tools);
        assertEquals(tools, shown());
    }

    @Test
    public void toolTilesStartTheirToolsAndPhotoMeasuringAsksForAReferenceFirst() {
        HomeFragment tools = home.toolsFragment;
        tap(tools.measureGrid, 0); // 厘米尺
        assertEquals(DRulerActivity.class.getName(), started().getComponent().getClassName());

        tap(tools.measureGrid, 1); // 照相测量, no reference yet
        assertEquals("检测到您没有设置参考物，请先设置参考物", ShadowToast.getTextOfLatestToast());
        Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SelectAdjustWayActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("isSelectReference", false));
        // Result code 1 with these extras makes the activity store the name and length and then
        // open PreviewActivity. The length arrives as a double but is read back as a float, hence
        // the 1e-6 tolerance.
        shadowOf(home).receiveResult(choose, 1, new Intent().putExtra("ways", "银行卡长边").putExtra("length", 8.55));
        assertEquals("银行卡长边", prefs.getString("reference", ""));
        assertEquals(8.55f, prefs.getFloat("referenceLength", 0), 1e-6);
        Intent preview = started();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // PreviewActivity gets "type" 1 for photo measuring and 2 for angle measuring.
        assertEquals(1, preview.getIntExtra("type", 0));

        tap(tools.measureGrid, 2); // 拍照测角度 needs no reference
        assertEquals(2, started().getIntExtra("type", 0));

        // The grids switch visibility as soon as the tab is selected. The idle afterwards lets
        // lifeGrid lay out, so that getChildAt(0) finds a view to click.
        tools.tabLayout.getTabAt(1).select(); // 生活工具
        assertEquals(View.GONE, tools.measureGrid.getVisibility());
        assertEquals(View.VISIBLE, tools.lifeGrid.getVisibility());
        idle();
        tap(tools.lifeGrid, 0); // 指南针
        assertEquals(CompassActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void shopPayLinkWithoutItsAppKeepsTheShopOpen() {
        tab(R.id.navigation_home);
        WebView web = home.homeFragment.webView;
        // With checkActivities on, starting an intent that nothing resolves throws, as it would on
        // a device. The client must handle that and report the URL as handled instead of letting
        // the exception escape.
        shadowOf(home.getApplication()).checkActivities(true); // no app here takes weixin:// links
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid%3Dwx20161110163838f231619da20804912345"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void settingsClearHistoryResetScaleAndShowTheReference() {
        // commit() writes synchronously, so the settings screen reads these values when it opens.
        prefs.edit().putString("reference", "一元硬币").putFloat("referenceLength", 2.5f).putFloat("eachMMtoPx", 1f).commit();
        // A single empty StringTriple is enough to make the history non-empty.
        RulerUtils.saveHistory(home, new ArrayList<>(Collections.singletonList(new StringTriple())));
        tab(R.id.navigation_about);
        TextView reference = home.findViewById(R.id.referenceText), length = home.findViewById(R.id.lengthText);
        assertEquals("参照物：一元硬币", reference.getText().toString());
        // The length is shown with two decimals followed by cm, so 2.5 becomes "2.50cm".
        assertEquals("有效长度：2.50cm", length.getText().toString());

        assertEquals(1, RulerUtils.loadHistory(home).size());
        home.findViewById(R.id.clearHistoryLayout).performClick();
        // Clearing leaves loadHistory returning null, not an empty list.
        assertNull(RulerUtils.loadHistory(home));
        assertEquals("历史记录清理完毕", ShadowToast.getTextOfLatestToast());

        DisplayMetrics dm = home.getResources().getDisplayMetrics();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(dm.heightPixels + 120); // bars below the app
        home.findViewById(R.id.resetLayout).performClick();
        // Resetting sets the scale to pixels per real millimetre, xdpi divided by 25.4: at 160 dpi
        // that is 6.30 px/mm, not the 1.0 seeded above.
        assertEquals(dm.xdpi / 25.4, prefs.getFloat("eachMMtoPx", 0), 0.01); // pixels in a real millimetre
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.referenceLayout).performClick();
        Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(choose.getBooleanExtra("isSelectReference", false));
        // The returned reference updates both labels right away, without an idle.
        shadowOf(home).receiveResult(choose, 1, new Intent().putExtra("ways", "身份证长边").putExtra("length", 8.56));
        assertEquals("参照物：身份证长边", reference.getText().toString());
        assertEquals("有效长度：8.56cm", length.getText().toString());
        assertEquals("身份证长边", prefs.getString("reference", ""));

        home.findViewById(R.id.aboutLayout).performClick();
        // The AboutActivity is built from the intent aboutLayout started, so it gets the same
        // extras the app would pass.
        Activity about = Robolectric.buildActivity(AboutActivity.class, started()).setup().get();
        assertEquals("版本：1.3", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void romListShowsTopsAndLoadsTheNextPageAtItsEnd() throws Exception {
        tab(R.id.navigation_share);
        ListView list = home.findViewById(R.id.listView);
        // The supplier returns null until the first page has arrived, because the load runs off
        // the main thread.
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 20 ? true : null);
        assertEquals(20, list.getAdapter().getCount());
        ViewPager banner = ((com.alrovel.druler.widget.convenientbanner.ConvenientBanner<?>) home.findViewById(R.id.banner)).getViewPager();
        // Idling lets the banner's ViewPager create its page views before their titles are read.
        idle();
        Set<String> titles = new HashSet<>();
        // All pager children are read because the recommended title may sit on a neighbouring
        // page. The set is printed if the assertion fails.
        for (int i = 0; i < banner.getChildCount(); i++) {
            titles.add(((TextView) banner.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("本周推荐：星河冒险"));
        View row = list.getChildAt(0);
        assertEquals("未安装", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // The end of the list is not yet visible, so no next-page load has started.
        assertTrue(list.getLastVisiblePosition() < 19);

        server.stop(); // the next page fails: the footer goes and a later scroll asks again
        // Jumping to the last row makes the list ask for page 2, which now fails.
        list.setSelection(19);
        idle();
        // Waits until any toast appears, which marks the failed request.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(0, list.getFooterViewsCount());
        server = TestSupport.startServers(3);
        // Scrolling back a little and returning to the end makes the list see the end again and
        // ask for page 2 once more.
        list.smoothScrollBy(-40, 0);
        idle();
        list.setSelection(19);
        idle();
        // Counts only data rows: the footer is subtracted so that more than 20 means page 2
        // arrived.
        TestSupport.waitFor(() -> list.getCount() - list.getFooterViewsCount() > 20 ? true : null);
        assertEquals(0, list.getFooterViewsCount()); // a short page ends the list
        // Only the earlier failure showed a toast, so the successful load showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void romListEndsAtAnEmptyPage() throws Exception {
        // Builds a data folder that copies labels and shares unchanged and keeps only the first 20
        // GBA roms, exactly one full page.
        File data = temp.newFolder();
        for (String name : new String[]{"labels.json", "shares.json"}) {
            Files.copy(new File("stubs/standin", name).toPath(), new File(data, name).toPath());
        }
        JsonObject roms = new JsonParser().parse(new FileReader("stubs/standin/roms.json")).getAsJsonObject();
        JsonArray gba = new JsonArray();
        for (JsonElement rom : roms.getAsJsonArray("roms")) {
            if (gba.size() < 20 && "GBA".equals(rom.getAsJsonObject().get("type").getAsString())) gba.add(rom);
        }
        roms.add("roms", gba); // exactly one full page
        Files.write(new File(data, "roms.json").toPath(), roms.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property is read when the server starts and cleared in finally, so later servers use
        // their default data even if this start throws.
        System.setProperty("standin.data", data.getPath());
        try {
            server = TestSupport.startServers(3);
        } finally {
            System.clearProperty("standin.data");
        }
        tab(R.id.navigation_share);
        ListView list = home.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 20 ? true : null);
        list.setSelection(19);
        idle();
        // An empty second page removes the footer.
        TestSupport.waitFor(() -> list.getFooterViewsCount() == 0 ? true : null); // page 2 is empty
        // Scrolling away and back to the end must not request page 3, so the footer stays gone.
        list.setSelection(0);
        idle();
        list.setSelection(19);
        idle();
        assertEquals(0, list.getFooterViewsCount()); // no page 3 is asked for
    }

    @Test
    public void romListWithoutServerSaysSo() throws Exception {
        server.stop(); // the app's requests now meet a closed port
        tab(R.id.navigation_share);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("获取数据失败，请检查您的网络", ShadowToast.getTextOfLatestToast());
        // Restarts the server so @After has a running instance to stop.
        server = TestSupport.startServers(3);
    }

    @Test
    public void backWalksShopHistoryThenAsksForARatingUntilRatedOrDeclined() {
        tab(R.id.navigation_home);
        ShadowWebView web = shadowOf(home.homeFragment.webView);
        // Two entries give the web view one step of back history.
        web.pushEntryToHistory(web.getLastLoadedUrl()); // the shop page, then a link followed on it
        web.pushEntryToHistory("http://note.youdao.com/noteshare?id=OTHER");
        // While the web view can go back, back presses go to it and no dialog is shown.
        home.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        home.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("前往评价", shadowOf(rate).getTitle().toString());
        // The positive button opens the store page for this package and sets isNeedEvaluation to
        // false, but does not finish the activity.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 前往评分
        idle();
        assertEquals("market://details?id=com.alrovel.druler", started().getDataString());
        assertFalse(prefs.getBoolean("isNeedEvaluation", true));
        assertFalse(home.isFinishing());
        home.onBackPressed(); // no more asking
        assertTrue(home.isFinishing());

        // The flag is set back to true only after this activity is built, which shows it is read
        // when back is pressed.
        HomeNewActivity again = Robolectric.buildActivity(HomeNewActivity.class, new Intent()).setup().get();
        prefs.edit().putBoolean("isNeedEvaluation", true).commit();
        again.onBackPressed();
        rate = ShadowAlertDialog.getLatestAlertDialog();
        // Declining finishes the activity and leaves isNeedEvaluation true, so the dialog is shown
        // again next time.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 下次再说
        idle();
        assertTrue(again.isFinishing());
        assertTrue(prefs.getBoolean("isNeedEvaluation", false));
    }
}
