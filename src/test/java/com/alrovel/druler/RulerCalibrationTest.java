/*
 * Tests ruler calibration across three activities. The ruler opens the reference list, a chosen
 * item opens AdjustActivity with its name and length, and dragging the two handles and confirming
 * stores the pixels-per-millimetre scale under "eachMMtoPx". It also checks the custom-length
 * dialog's empty and valid input. With "isSelectReference" set, the list returns the chosen
 * reference as a result instead of opening calibration.
 */
package com.alrovel.druler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovel.druler.ui.AdjustActivity;
import com.alrovel.druler.ui.DRulerActivity;
import com.alrovel.druler.ui.SelectAdjustWayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calibrating the ruler (screen 320x470 px at 160 dpi) and choosing the photo reference. */
@RunWith(RobolectricTestRunner.class)
public class RulerCalibrationTest {
    /**
     * JUnit builds a new instance for each test, but the preferences object is the application's,
     * so values written in one test are read through it.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("DRuler", Context.MODE_PRIVATE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down, move and up share one timestamp; only the positions matter to the handles.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Taps the custom button and confirms the typed length. */
    private static void custom(SelectAdjustWayActivity way, String length) {
        way.findViewById(R.id.text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(length);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void bankCardCalibratesRuler() {
        DRulerActivity ruler = Robolectric.buildActivity(DRulerActivity.class).setup().get();
        ruler.findViewById(R.id.adjust_way_button).performClick();
        Intent toWays = shadowOf(ruler).getNextStartedActivity();
        SelectAdjustWayActivity way = Robolectric.buildActivity(SelectAdjustWayActivity.class, toWays).setup().get();
        ListView list = way.findViewById(R.id.ways_list);
        // Item 0 is the bank card's long edge, whose 8.55 cm later sets the scale.
        list.performItemClick(null, 0, 0); // 银行卡(长边), 8.55 cm
        Intent toAdjust = shadowOf(way).getNextStartedActivity();
        assertEquals(AdjustActivity.class.getName(), toAdjust.getComponent().getClassName());

        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class, toAdjust).setup().get();
        TextView ways = adjust.findViewById(R.id.ways_text_in_adjust);
        assertEquals("点击即可用银行卡(长边)来进行尺子修复", ways.getText().toString());
        // Confirm stays hidden after the tap and appears only once a second of looper time has
        // passed.
        ways.performClick();
        View confirm = adjust.findViewById(R.id.confirm_button);
        assertEquals(View.GONE, confirm.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, confirm.getVisibility());

        // Handles are 40 px wide, centred on y 235: move the inner edges to x 80 and x 240.
        View handles = adjust.findViewById(R.id.adjust_view);
        // Each drag grabs a handle at its centre and moves it horizontally along the handles'
        // centre line, y 235.
        drag(handles, 20, 40, 235);
        drag(handles, 300, 240, 235);
        // Runs one draw pass at the 320x470 screen size before confirm, as the device would after
        // the handles moved.
        handles.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        confirm.performClick();
        // The inner edges are 240 - 80 = 160 px apart, spanning 85.5 mm, so the scale is 160 /
        // 85.5 ≈ 1.871 px/mm.
        assertEquals(160 / 85.5, prefs.getFloat("eachMMtoPx", 0), 1e-4);
        assertTrue(adjust.isFinishing());
    }

    @Test
    public void customReferenceNeedsAValue() {
        SelectAdjustWayActivity way = Robolectric.buildActivity(SelectAdjustWayActivity.class).setup().get();
        // An empty length shows a toast and starts nothing.
        custom(way, "");
        assertEquals("参数为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(way).getNextStartedActivity());
        custom(way, "3");
        Intent toAdjust = shadowOf(way).getNextStartedActivity();
        // A custom entry is named "自定义参照物" and its typed text is parsed to the double 3.0.
        assertEquals("自定义参照物", toAdjust.getStringExtra("ways"));
        assertEquals(3.0, toAdjust.getDoubleExtra("length", 0), 0);
    }

    @Test
    public void photoReferenceIsReturned() {
        Intent select = new Intent(RuntimeEnvironment.getApplication(), SelectAdjustWayActivity.class)
                .putExtra("isSelectReference", true);
        SelectAdjustWayActivity way = Robolectric.buildActivity(SelectAdjustWayActivity.class, select).setup().get();
        ((ListView) way.findViewById(R.id.ways_list)).performItemClick(null, 4, 4);
        assertEquals(1, shadowOf(way).getResultCode());
        Intent data = shadowOf(way).getResultIntent();
        assertEquals("人民币一元硬币（第五套）", data.getStringExtra("ways"));
        assertEquals(2.5, data.getDoubleExtra("length", 0), 0);
        assertTrue(way.isFinishing());
        assertEquals(null, shadowOf(way).getNextStartedActivity());
    }
}
