/*
 * Drives HomeActivity under Robolectric with choreographer frames paused, so animations advance
 * only as the test moves the main looper's clock. The helpers build on each other: frames steps
 * time, grid digs a page's GridView out of the ScrollLayout, tap clicks a tile, and swipe feeds a
 * full touch stream. The tests check paging and the page index text, which activity each tile
 * starts, the reference-choosing round trip for photo measuring, and that a denied camera request
 * is not asked again.
 */
package com.alrovel.druler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alrovel.druler.ui.FlashLightActivity;
import com.alrovel.druler.ui.HomeActivity;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.ui.PreviewActivity;
import com.alrovel.druler.ui.SelectAdjustWayActivity;
import com.alrovel.druler.widget.milaucher.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paged launcher HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeLauncherTest {

    /** The wave at the bottom never stops moving: frames must wait for the clock, or idling would never end. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets ms of time pass frame by frame, as the screen would draw them. */
    private static void frames(int ms) {
        // Advances in 16 ms slices, about one frame each, and rounds up to a whole slice:
        // frames(100) runs t = 0, 16, …, 96, which is 7 slices or 112 ms.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static GridView grid(ScrollLayout pages, int page) {
        // Each page of the ScrollLayout is a ViewGroup whose first child is the GridView, so the
        // casts fail if a page's layout changes.
        return (GridView) ((ViewGroup) pages.getChildAt(page)).getChildAt(0);
    }

    private static void tap(GridView grid, int position) {
        // The position is passed as both position and id, and getChildAt(position) matches it only
        // while the grid's first visible item is item 0.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void swipe(ScrollLayout pages, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Holding y at the vertical middle keeps the gesture purely horizontal.
        float y = pages.getHeight() / 2f;
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Five moves, 10 ms apart, each covering a fifth of the distance: from 256 to 64 on a 320
        // px width, each step is -38.4 px, and the up event comes at 60 ms.
        for (int i = 1; i <= 5; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void swipeToTheSecondPageAndOpenItsTiles() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        frames(100);
        ScrollLayout pages = home.findViewById(R.id.main_scrolllayout);
        TextView index = home.findViewById(R.id.tv_page_index);
        // Page one holds 8 tiles and page two holds 3, and the index text counts pages from 1.
        assertEquals(2, pages.getChildCount());
        assertEquals(8, grid(pages, 0).getAdapter().getCount());
        assertEquals(3, grid(pages, 1).getAdapter().getCount());
        assertEquals("1", index.getText().toString());

        int width = pages.getWidth();
        assertTrue(width > 0);
        swipe(pages, width * 0.8f, width * 0.2f);
        // A full second of frames lets the snap animation settle, so scrollX equals exactly one
        // page width once page two is in full view.
        frames(1000);
        assertEquals(width, pages.getScrollX());
        assertEquals("2", index.getText().toString());

        tap(grid(pages, 1), 0); // 手电
        // getNextStartedActivity consumes the intent, so each assertion sees only the activity
        // started by the tap just before it.
        assertEquals(FlashLightActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(grid(pages, 1), 2); // 设置
        assertEquals(HomeNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        swipe(pages, width * 0.2f, width * 0.8f);
        frames(1000);
        assertEquals(0, pages.getScrollX());
        assertEquals("1", index.getText().toString());
    }

    @Test
    public void photoMeasuringAsksForAReferenceFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        frames(100);
        tap(grid(home.findViewById(R.id.main_scrolllayout), 0), 1); // 照相测量
        assertEquals("检测到您没有设置参考物，请先设置参考物", ShadowToast.getTextOfLatestToast());
        // A missing reference sends the user to SelectAdjustWayActivity for a result. Feeding back
        // result code 1 with "ways" and "length" extras lets the activity go on to PreviewActivity
        // and store the name under "reference".
        Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SelectAdjustWayActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("isSelectReference", false));
        shadowOf(home).receiveResult(choose, 1, new Intent().putExtra("ways", "乒乓球").putExtra("length", 4.0));
        assertEquals(PreviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("乒乓球", home.getSharedPreferences("DRuler", Context.MODE_PRIVATE).getString("reference", ""));
    }

    @Test
    public void refusedCameraIsNotAskedAgainOnResume() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // setup() alone triggers the camera request, so it is already recorded before any tap.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        home.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume(); // the permission dialog closes
        // assertSame proves no new request was made, because the last recorded request is still
        // the very object from creation.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }
}
