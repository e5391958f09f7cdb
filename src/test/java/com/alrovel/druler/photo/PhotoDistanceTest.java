/*
 * Tests the camera distance screen, which turns the phone's pitch and a camera height into a
 * distance along the ground. open() grants the camera, gives the shadow sensor manager an
 * orientation sensor, starts the activity and dismisses its help dialog. distanceAtPitch60() feeds
 * one orientation event and reads the result label, and typeHeight() enters a new height through
 * the height label's dialog. The tests check the computed distance for the default and a typed
 * height, and that bad input leaves the height unchanged.
 */
package com.alrovel.druler.photo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.ui.DistanceMeasureActivity;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoDistanceTest {
    private DistanceMeasureActivity activity;
    private ShadowSensorManager sensors;

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The shadow is kept in a field so each test can later push sensor events to the
        // activity's listeners.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The sensor is added before the activity is built, so it is already in place when the
        // screen starts.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        activity = Robolectric.buildActivity(DistanceMeasureActivity.class).setup().get();
        // The help dialog shows first; "下次再说" closes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    /** Phone pitched 60° down: the ground point is seen 30° below the horizon. */
    private String distanceAtPitch60() {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The event's values are azimuth 0, pitch −60 and roll 0, sent to every registered
        // listener.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(manager.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[]{0f, -60f, 0f}).build());
        return ((TextView) activity.findViewById(R.id.result_text)).getText().toString();
    }

    /** Taps the height label, types text and confirms. */
    private void typeHeight(String text) {
        activity.findViewById(R.id.v_alt_text).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(text);
        // This dialog's confirm button is BUTTON_NEGATIVE. The idle lets the label and toast
        // update before they are read.
        input.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Distance = height / tan(90° − |pitch|), with the default 1.5 m and a typed 2 m. */
    @Test
    public void distanceFromPitchAndTypedHeight() {
        // At 1.5 m, 90° − 60° = 30° and tan 30° ≈ 0.577, so 1.5 / 0.577 ≈ 2.60 m. The angle label
        // shows the same 30° in radians, 0.52.
        assertEquals("距离：2.60m", distanceAtPitch60());
        assertEquals("弧度0.52", ((TextView) activity.findViewById(R.id.v_ang_text)).getText().toString());
        typeHeight("2");
        assertEquals("2.00m", ((TextView) activity.findViewById(R.id.v_alt_text)).getText().toString());
        // With 2 m typed, 2 / 0.577 ≈ 3.46 m.
        assertEquals("距离：3.46m", distanceAtPitch60());
    }

    /** Empty, non-numeric and over-999 m heights are refused with their message, and the height in use stays 1.5 m. */
    @Test
    public void badHeightsAreRefused() {
        // Each case pairs an input with the toast it should raise. The input also serves as the
        // failure message of the distance check, so a failing case names itself.
        String[][] cases = {{"", "摄像头高度不能为空"}, {"1.2.3", "请输入正确数值"}, {"5000", "超出最高值(999m)"}};
        for (String[] c : cases) {
            typeHeight(c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals("1.50m", ((TextView) activity.findViewById(R.id.v_alt_text)).getText().toString());
            assertEquals(c[0], "距离：2.60m", distanceAtPitch60());
        }
    }
}
