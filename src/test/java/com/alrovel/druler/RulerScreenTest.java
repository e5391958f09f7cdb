/*
 * Drives the ruler screen of DRulerActivity under Robolectric by writing the calibration and
 * registering an accelerometer before each activity is built, then poking its views and reading
 * the result text. The reading only changes when the ruler view draws, so every change is followed
 * by draw(), which idles the main looper and renders to an offscreen bitmap. Touches go straight
 * to the ruler view, button popups are fetched from the application shadow, and orientation is
 * driven by pushing accelerometer events through the sensor manager shadow.
 */
package com.alrovel.druler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrovel.druler.base.StringTriple;
import com.alrovel.druler.ui.DRulerActivity;
import com.alrovel.druler.util.RulerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cm ruler screen (320 px wide screen, calibrated to 5 px/mm, so the ruler ends at 5.6 cm). */
@RunWith(RobolectricTestRunner.class)
public class RulerScreenTest {
    /**
     * All four are rebuilt in open() before each test; result is the text the ruler updates each
     * time it draws.
     */
    private DRulerActivity activity;
    private View ruler;
    private TextView result;
    /**
     * Registered before the activity is built, since the orientation test only gets a response if
     * the activity found this sensor during setup.
     */
    private Sensor accelerometer;

    /**
     * Static so it can be used in open() before any activity exists; each call fetches the
     * application's sensor manager shadow again.
     */
    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    @Before
    public void open() {
        // Committed before buildActivity so the screen starts at 5 px/mm: the 5.60 cm full reading
        // spans 56 mm × 5 = 280 px.
        RuntimeEnvironment.getApplication().getSharedPreferences("DRuler", Context.MODE_PRIVATE)
                .edit().putFloat("eachMMtoPx", 5f).commit();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(accelerometer);
        activity = Robolectric.buildActivity(DRulerActivity.class).setup().get();
        ruler = activity.findViewById(R.id.ruler_view);
        result = activity.findViewById(R.id.result_text);
        draw();
    }

    /** What the phone does each frame: the ruler draws and reports its reading. */
    private void draw() {
        // Idle first so posted layout and text work runs before the frame; the bitmap is 320 px
        // wide to match the screen width the expected readings assume.
        shadowOf(Looper.getMainLooper()).idle();
        ruler.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are the same instant, and metaState 0 means no modifier keys
        // are held.
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private PopupWindow click(int button) {
        // The idle lets the popup actually show; getLatestPopupWindow returns the most recent one,
        // so each call must follow its own click.
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void dragCursorMeasuresCentimetresAndInches() {
        // At start the cursors span the whole ruler: 5.60 cm, and 5.60 / 2.54 = 2.2047, shown as
        // 2.20 in.
        assertEquals("测量结果：5.60cm(2.20in)", result.getText().toString());
        touch(MotionEvent.ACTION_DOWN, 300, 120); // the right cursor, centred on x 300
        // Moving the right cursor 180 px left takes off 180 / 5 = 36 mm, so 5.60 − 3.60 = 2.00 cm,
        // and 2.00 / 2.54 = 0.787 shows as 0.79 in.
        touch(MotionEvent.ACTION_MOVE, 120, 120);
        touch(MotionEvent.ACTION_UP, 120, 120);
        // The text stays stale until the ruler draws again.
        draw();
        assertEquals("测量结果：2.00cm(0.79in)", result.getText().toString());
    }

    @Test
    public void rangePopupChecksTypedPositions() {
        PopupWindow popup = click(R.id.range_button);
        View content = popup.getContentView();
        EditText min = content.findViewById(R.id.min_input);
        EditText max = content.findViewById(R.id.max_input);
        TextView error = content.findViewById(R.id.error_text);
        View confirm = content.findViewById(R.id.confirm_button);
        // The fields open prefilled with the current cursor range.
        assertEquals("0.00", min.getText().toString());
        assertEquals("5.55", max.getText().toString());

        // Each case keeps the popup open and shows its own message: an empty min is no number, −1
        // is negative, 6 is over the maximum, and 1 to 1.5 gives 0.5 cm, under the cursor width.
        String[][] wrong = {{"", "3", "请输入正确数值"}, {"-1", "3", "值不可为负数"}, {"1", "6", "值不可大于最大值"},
                {"1", "1.5", "两游标间距需大于0.96cm"}}; // the cursor is 48 px wide: 0.96 cm at 5 px/mm
        for (String[] c : wrong) {
            min.setText(c[0]);
            max.setText(c[1]);
            confirm.performClick();
            assertEquals(c[2], error.getText().toString());
            assertTrue(popup.isShowing());
        }
        // A valid range closes the popup and moves the cursors, so the next draw reads 3 − 1 =
        // 2.00 cm.
        min.setText("1");
        max.setText("3");
        confirm.performClick();
        assertFalse(popup.isShowing());
        draw();
        assertEquals("测量结果：2.00cm(0.79in)", result.getText().toString());
    }

    @Test
    public void savedReadingIsStoredAndNamed() {
        // Saving disables the button; one second of looper time enables it again.
        activity.findViewById(R.id.save_button).performClick();
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
        // loadHistory reads the stored list; the first string of each triple is the reading with
        // its unit.
        List<StringTriple> saved = RulerUtils.loadHistory(activity);
        assertEquals(1, saved.size());
        assertEquals("5.60cm", saved.get(0).getFirst());

        PopupWindow popup = click(R.id.history_button);
        ListView list = popup.getContentView().findViewById(R.id.history_list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only row opens the naming dialog; the typed name is stored as the third
        // string once the negative button is clicked and the looper idles.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置名称", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("书本");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("书本", RulerUtils.loadHistory(activity).get(0).getThird());

        // A later visit saves without opening the history first: the named reading stays.
        DRulerActivity later = Robolectric.buildActivity(DRulerActivity.class).setup().get();
        later.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The later visit's save goes in front, pushing the named reading to index 1; the size of
        // 2 shows the earlier entry was kept rather than replaced.
        saved = RulerUtils.loadHistory(later);
        assertEquals(2, saved.size());
        assertEquals("书本", saved.get(1).getThird());
    }

    @Test
    public void screenTurnsWithThePhone() {
        // Upright, then stood on its left edge, then laid flat (which keeps the last turn).
        float[][] gravity = {{0, 9.81f, 0}, {9.81f, 0, 0}, {0, 0.5f, 9.81f}};
        int[] turned = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        // Each event is delivered and the looper idled before the request is read: gravity mostly
        // on y gives portrait, mostly on x landscape, and mostly on z keeps the previous request,
        // so the cases depend on their order.
        for (int i = 0; i < gravity.length; i++) {
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity[i]).build());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(turned[i], activity.getRequestedOrientation());
        }
    }
}
