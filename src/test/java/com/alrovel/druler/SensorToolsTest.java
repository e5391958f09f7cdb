/*
 * Exercises the sensor and camera screens against Robolectric's shadows: each test registers the
 * sensors a screen needs before building it, pushes readings through the sensor manager shadow and
 * idles the main looper, then reads back a view field, a drawn circle, a text or the camera's
 * flash mode. Screens built without a sensor they need are expected to toast and finish. The
 * flashlight tests drive the blink timer with looper time, and one swaps in a camera shadow whose
 * open throws.
 */
package com.alrovel.druler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.alrovel.druler.ui.CompassActivity;
import com.alrovel.druler.ui.FlashLightActivity;
import com.alrovel.druler.ui.GPSActivity;
import com.alrovel.druler.ui.GravityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Compass, flashlight, level, altitude: the screens fed by the sensor and camera shadows. */
@RunWith(RobolectricTestRunner.class)
public class SensorToolsTest {
    private static final float G = 9.81f;
    /**
     * Robolectric gives each test a fresh application, so sensors added in one test are gone in
     * the next; the missing-sensor test relies on this.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    /**
     * Must be called before buildActivity, since the screens look for their sensors during setup.
     */
    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        // Only listeners registered for this sensor get the event; the idle then runs any work
        // they post before the caller checks the views.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void compassNeedleFollowsHeading() {
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = add(Sensor.TYPE_MAGNETIC_FIELD);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        View compass = activity.findViewById(R.id.compass_view_for_compass_activity);
        send(accel, 0, 0, G); // lying flat
        // The field's horizontal part points north: ahead of the top edge, then to its left or right.
        float[][] field = {{0, 20, -40}, {-20, 0, -40}, {20, 0, -40}};
        double[] south = {-Math.PI / 2, 0, -Math.PI}; // heading north, east, west
        for (int i = 0; i < field.length; i++) {
            send(magnet, field[i]);
            // south is read by reflection; the first field's horizontal part lies along +y, the
            // top edge, so the phone heads north and south sits at −π/2.
            assertEquals(south[i], (float) ReflectionHelpers.getField(compass, "south"), 1e-3);
        }
    }

    @Test
    public void levelBubbleFollowsTilt() {
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        GravityActivity activity = Robolectric.buildActivity(GravityActivity.class).setup().get();
        View level = activity.findViewById(R.id.level_view);
        // The vibrator shadow records the length of the last vibration, checked in the level case.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        double s30 = Math.sin(Math.PI / 6), c30 = Math.cos(Math.PI / 6);
        // 300 px view: centre 150, outline 140 px, bubble 20 px; a 30° tilt moves it 140/3 px.
        float[][] tilt = {{0, 0, G}, {(float) (G * s30), 0, (float) (G * c30)},
                {0, (float) (-G * s30), (float) (G * c30)}, {G, 0, 0}};
        // A 30° tilt moves the bubble 140/3 = 46.67 px, so 150 + 46.67 = 196.67; x tilt moves it
        // along +x and negative y tilt along +y, and at 90° it stops at 150 + 140 − 20 = 270,
        // where its edge meets the outline.
        float[][] bubble = {{150, 150}, {196.67f, 150}, {150, 196.67f}, {270, 150}};
        for (int i = 0; i < tilt.length; i++) {
            send(accel, tilt[i]);
            Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
            level.draw(canvas);
            // The bubble is the third circle drawn, index 2; a fresh canvas per case keeps earlier
            // frames out of the count.
            ShadowCanvas.CirclePaintHistoryEvent drawn = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnCircle(2);
            assertEquals(bubble[i][0], drawn.centerX, 0.05);
            assertEquals(bubble[i][1], drawn.centerY, 0.05);
            // Green only when level, blue otherwise, and only the level case is checked for a 10
            // ms vibration.
            assertEquals(i == 0 ? Color.parseColor("#FF43A047") : Color.parseColor("#FF1E88E5"), drawn.paint.getColor());
            if (i == 0) {
                assertEquals(10, shadowOf(vibrator).getMilliseconds());
            }
        }
    }

    @Test
    public void altitudeFollowsPressure() {
        Sensor pressure = add(Sensor.TYPE_PRESSURE);
        GPSActivity activity = Robolectric.buildActivity(GPSActivity.class).setup().get();
        TextView altitude = activity.findViewById(R.id.altitude_text);
        // 1013.25 hPa is standard sea-level pressure and reads 0.0 m; the standard barometric
        // formula 44330·(1 − (p/1013.25)^(1/5.255)) gives 988.6 m at 900 hPa, matching the later
        // check.
        send(pressure, 1013.25f);
        assertEquals("海拔：0.0 米", altitude.getText().toString());
        send(pressure, 900f);
        assertEquals("气压：900.0 hPa", ((TextView) activity.findViewById(R.id.pressure_text)).getText().toString());
        assertEquals("海拔：988.6 米", altitude.getText().toString());
    }

    @Test
    public void missingSensorsCloseTheirScreens() {
        // Each loop builds a screen missing a sensor it needs; only the compass case adds one, the
        // accelerometer, so it fails on the magnetometer alone.
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[]{GravityActivity.class, GPSActivity.class, CompassActivity.class};
        String[] toasts = {"您的手机不支持加速度传感器", "您的手机没有气压传感器，无法测量海拔", "您的手机不支持磁力传感器或加速度传感器"};
        for (int i = 0; i < screens.length; i++) {
            if (i == 2) {
                add(Sensor.TYPE_ACCELEROMETER); // the compass needs the magnetometer too
            }
            Activity activity = Robolectric.buildActivity(screens[i]).setup().get();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    /** The flash mode the back camera holds now. */
    private static String torch() {
        // Opens the camera again on each call and reads the mode from its parameters, instead of
        // holding a camera handle in the test.
        return Camera.open(0).getParameters().getFlashMode();
    }

    @Test
    public void torchSteadyAndBlinking() {
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        View steady = activity.findViewById(R.id.steady_button);
        View blink = activity.findViewById(R.id.blink_button);
        // The steady button toggles: the first click turns the torch on, the second turns it off.
        steady.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());
        steady.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());

        blink.performClick();
        // Blinking starts on the torch and each 300 ms of looper time flips it; each check idles
        // first so a due flip has run.
        for (String mode : new String[]{Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH}) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mode, torch());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        blink.performClick();
        // The second blink click stops blinking, and after a further second the torch is left off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
    }

    /** The camera as another app holds it: opening it fails. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void busyCameraStopsBlinkingWithOneMessage() {
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        activity.findViewById(R.id.blink_button).performClick();
        // Three seconds span many blink steps; one toast means the first failure ends the blinking
        // instead of repeating each step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("当前相机被占用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
