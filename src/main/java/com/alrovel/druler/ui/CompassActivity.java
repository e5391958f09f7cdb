/*
 * Shows a compass by combining magnetometer and accelerometer readings into a heading angle.
 * onCreate checks that both sensors exist and closes the screen otherwise. The sensorsAvailable
 * flag then gates listener registration in onResume and removal in onPause. Each sensor event
 * replaces the stored readings for its type and recomputes the heading at once, and the heading is
 * passed to the compass view, which is then redrawn.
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
import com.alrovel.druler.widget.CompassView;

/**
 * 罗盘界面
 * */
public class CompassActivity extends KeyboardBaseActivity implements SensorEventListener {

	private CompassView compassView;
	
	private SensorManager sensorManager;
	
	private Sensor magneticSensor;
	
	private Sensor accelerometerSensor;
	
	private float[] magneticValues = new float[3];  //磁场传感器数值
	
	private float[] accelerometerValues = new float[3];  //加速度传感器数值
	
	/**
	 * Stays false when either sensor is missing, so onResume and onPause never register or
	 * unregister null sensors.
	 */
	private boolean sensorsAvailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass);

        compassView = (CompassView) findViewById(R.id.compass_view_for_compass_activity);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        if ( sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null &&
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            sensorsAvailable = true;

        } else {

            Toast.makeText(this,"您的手机不支持磁力传感器或加速度传感器",Toast.LENGTH_SHORT).show();

            finish();
        }

	}
	
	/**
     * 重新计算方向
     */
    private void updateHeading() {
        float[] r = new float[9];
        
        float[] angles = new float[3];
        
        // Builds the 3x3 rotation matrix into r from the latest gravity and magnetic vectors.
        // Passing null skips the inclination matrix.
        SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticValues);
        
        SensorManager.getOrientation(r, angles);

        // angles[0] is the azimuth in radians, in the range -π to π.
        double thisHeading = angles[0];
        
        // An azimuth at -π, or within 1e-9 of it, maps to π/2, which is the same angle as -3π/2.
        // Any other value is shifted by -π/2, so an azimuth of 0 gives -π/2 and π/2 gives 0.
        if (thisHeading + Math.PI < (1.0E-9D)) {
            thisHeading = Math.PI / 2;
        } else {
            thisHeading = thisHeading - (Math.PI / 2);
        }

        compassView.setSouth((float)thisHeading);
        compassView.invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) { 
        // Both sensor types report to this one listener, so the type decides which array is
        // replaced. The heading is recomputed on every event from either sensor.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values;
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        updateHeading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorsAvailable) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorsAvailable) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

}
