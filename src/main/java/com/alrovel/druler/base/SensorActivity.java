/*
 * Full-screen base activity that listens to the accelerometer through an OrientationSensorListener
 * wired to a handler built on this activity. onCreate sets up and registers the listener, onPause
 * unregisters it and onResume registers it again, so readings arrive only while the activity is in
 * the foreground.
 */
package com.alrovel.druler.base;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import com.alrovel.druler.R;
import com.alrovel.druler.callback.OrientationSensorListener;
import com.alrovel.druler.handler.ActivityHandler;

/**
 * Activity 基类，注册和注销传感器监听
 */
public class SensorActivity extends Activity {

	private Handler handler;
	private SensorManager sensorManager;//传感器管理类
	private Sensor sensor;//传感器
	private OrientationSensorListener listener;

	private void initSensors() {
		handler = new ActivityHandler(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		// The same listener object is used for every register and unregister call, which is what
		// lets unregisterListener in onPause find and remove it.
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);//注册监听
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.dlg_scale_layout_in, R.anim.dlg_scale_layout_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// Both window changes come before any content view is set, as requestFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initSensors();
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(listener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}
}
