/*
 * Tests the floating ruler. FloatRulerActivity checks the overlay permission: it either starts
 * FloatRulerService and finishes, or first asks for the permission. The service adds a
 * FloatingRulerView window that the test finds through Robolectric's window manager shadow, then
 * reads its label after drags. Closing goes through the system's running-service list and
 * stopService, and destroying the service removes the window.
 */
package com.alrovel.druler;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alrovel.druler.service.FloatRulerService;
import com.alrovel.druler.ui.FloatRulerActivity;
import com.alrovel.druler.widget.FloatingRulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ruler, shown over other apps by FloatRulerService. */
@RunWith(RobolectricTestRunner.class)
public class RulerFloatTest {
    /** The floating rulers among the windows on screen. */
    private static List<View> overlays(Context context) {
        // The shadow lists every view added to the window manager, so only FloatingRulerView
        // windows are kept.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.stream().filter(v -> v instanceof FloatingRulerView).collect(Collectors.toList());
    }

    /** Presses at (x, y) in the window, drags to toX and lifts; returns the label. */
    private static String drag(FloatingRulerView window, float x, float y, float toX) {
        // The three events sit 10 ms apart and differ only in x after the press.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
        return label(window);
    }

    /** Draws the window as the screen does (the label is set while the ruler draws) and returns the label. */
    private static String label(FloatingRulerView window) {
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((TextView) window.findViewById(R.id.measure_label)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp-mdpi")
    public void rulerFloatsWhileServiceRuns() {
        // Seeds 5 px per mm, so each centimetre is 50 px.
        RuntimeEnvironment.getApplication().getSharedPreferences("DRuler", Context.MODE_PRIVATE)
                .edit().putFloat("eachMMtoPx", 5f).commit();
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(FloatRulerActivity.class).setup().get();
        // With the overlay permission granted, the activity starts the service and finishes at
        // once.
        assertTrue(activity.isFinishing());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatRulerService.class.getName(), start.getComponent().getClassName());

        // Only onCreate runs, which is enough for the ruler window to appear.
        ServiceController<FloatRulerService> service = Robolectric.buildService(FloatRulerService.class, start).create();
        List<View> shown = overlays(service.get());
        assertEquals(1, shown.size());
        FloatingRulerView ruler = (FloatingRulerView) shown.get(0);
        // Idling lays out the window so its size and cursor positions are set before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        // The ruler spans the 400 px screen: 20 px margins leave 360 px, 7.20 cm at 5 px/mm.
        assertEquals("7.20cm/360.0px", label(ruler));
        // Each cursor is grabbed where it is drawn (x 20 and 380, y 100-164 of the ruler) and follows the finger.
        int top = ruler.findViewById(R.id.ruler_view).getTop();
        // Dragging the right cursor from 380 to 270 leaves 270 - 20 = 250 px, which is 50 mm or
        // 5.00 cm.
        assertEquals("5.00cm/250.0px", drag(ruler, 380, top + 160, 270));
        // Dragging the left cursor from 20 to 70 leaves 270 - 70 = 200 px, which is 40 mm or 4.00
        // cm.
        assertEquals("4.00cm/200.0px", drag(ruler, 20, top + 160, 70));
        // Close: the system lists the service as running, stops it, and the ruler leaves the screen.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        // Registers the service as running, because the close button acts only through the
        // system's list of running services.
        shadowOf((ActivityManager) service.get().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        ruler.findViewById(R.id.close_button).performClick();
        assertEquals(start.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        // The window leaves the screen only when the service is destroyed, not when stop is
        // requested.
        service.destroy();
        assertTrue(overlays(service.get()).isEmpty());
    }

    @Test
    public void overlayPermissionIsAskedFirst() {
        // Without the permission, the activity shows a toast and opens the overlay settings screen
        // for a result.
        ShadowSettings.setCanDrawOverlays(false);
        Activity granted = Robolectric.buildActivity(FloatRulerActivity.class).setup().get();
        assertEquals("请允许显示在其他应用的上层", ShadowToast.getTextOfLatestToast());
        Intent ask = shadowOf(granted).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The second activity gets a cancelled result while the permission is still refused, so it
        // toasts, finishes and starts no service.
        Activity refused = Robolectric.buildActivity(FloatRulerActivity.class).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("没有悬浮窗权限，无法显示悬浮尺", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is cancelled again, but the permission is now granted and the service
        // starts, which shows the activity checks the permission itself, not the result code.
        shadowOf(granted).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(FloatRulerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(granted.isFinishing());
    }
}
