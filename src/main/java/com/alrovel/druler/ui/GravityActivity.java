/*
 * Feeds accelerometer readings into LevelView as two tilt angles in radians, left-right and
 * front-back. Listening runs only between onResume and onPause, and without an accelerometer the
 * screen closes at once.
 */
package com.alrovel.druler.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.widget.LevelView;

/**
 * 水平仪: the bubble of LevelView follows the phone's tilt, read from the accelerometer.
 */
public class GravityActivity extends KeyboardBaseActivity implements SensorEventListener {

    private LevelView levelView;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gravity);
        levelView = (LevelView) findViewById(R.id.level_view);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The null check in onResume keeps a finishing screen from registering a null sensor.
        if (accelerometerSensor == null) {
            Toast.makeText(this, "您的手机不支持加速度传感器", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Lying flat reads (0, 0, g). The bubble goes to the raised side: a raised left edge
        // gives negative x and moves it left, a raised bottom edge gives negative y and moves it
        // down. Both angles stay within ±π/2.
        double roll = Math.atan2(x, Math.sqrt(y * y + z * z));
        // Example: with the left edge raised 30°, x = -9.8 · sin 30° = -4.9 and sqrt(y² + z²) ≈
        // 8.5, so roll = atan2(-4.9, 8.5) ≈ -30° (-π/6); pitch uses the same form with -y.
        double pitch = Math.atan2(-y, Math.sqrt(x * x + z * z));
        // Angles are passed in radians; lying flat gives (0, 0).
        levelView.setTilt(roll, pitch);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accelerometerSensor != null) {
            // SENSOR_DELAY_UI limits events to a rate suited to screen updates.
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sensor while the screen is hidden; onResume registers it again.
        sensorManager.unregisterListener(this);
    }
}
