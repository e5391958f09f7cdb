/*
 * Listens to the pressure sensor while the screen is in front and turns each reading into an
 * altitude. The sensor is looked up once in onCreate, registered in onResume and unregistered in
 * onPause; phones without one close the screen at once.
 */
package com.alrovel.druler.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;

import java.util.Locale;

/**
 * 气压海拔测量: shows the air pressure and the altitude computed from it against the standard
 * sea-level pressure.
 */
public class GPSActivity extends KeyboardBaseActivity implements SensorEventListener {

    private TextView pressureText;
    private TextView altitudeText;
    private SensorManager sensorManager;
    private Sensor pressureSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        pressureText = (TextView) findViewById(R.id.pressure_text);
        altitudeText = (TextView) findViewById(R.id.altitude_text);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Without a pressure sensor the screen finishes; the null check in onResume keeps
        // registerListener from getting a null sensor.
        if (pressureSensor == null) {
            Toast.makeText(this, "您的手机没有气压传感器，无法测量海拔", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float pressure = event.values[0];
        // Altitude in metres against a fixed 1013.25 hPa: a reading of 1013.25 gives 0, and 900
        // gives about 989.
        float altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
        // Locale.CHINA keeps the decimal point a dot whatever the device locale is.
        pressureText.setText(String.format(Locale.CHINA, "气压：%.1f hPa", pressure));
        altitudeText.setText(String.format(Locale.CHINA, "海拔：%.1f 米", altitude));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pressureSensor != null) {
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters every sensor of this listener, so updates stop while the screen is hidden.
        sensorManager.unregisterListener(this);
    }
}
