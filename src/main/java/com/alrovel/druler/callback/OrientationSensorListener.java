/*
 * Reduces each accelerometer event to a whole-degree angle and forwards only changes to the
 * Handler.
 */
package com.alrovel.druler.callback;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device orientation and posts it to the handler as
 * message MSG_ORIENTATION, arg1 = degrees turned clockwise from upright portrait (0-359), or
 * ORIENTATION_UNKNOWN while the phone lies flat. A message is posted only when the value changes.
 */
public class OrientationSensorListener implements SensorEventListener {

	public static final int MSG_ORIENTATION = 1;
	public static final int ORIENTATION_UNKNOWN = -1;

	private final Handler handler;
	/**
	 * Starts below any real value, so the first reading always posts a message.
	 */
	private int lastOrientation = Integer.MIN_VALUE;

	public OrientationSensorListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		int orientation = ORIENTATION_UNKNOWN;
		// Only when gravity lies mostly in the screen plane does the reading give a direction.
		if ((x * x + y * y) * 4 >= z * z) {
			// Example: upright portrait reads (0, 9.8, 0), so atan2(9.8, 0) = 90° and the result
			// is 0; a reading of (9.8, 0, 0) gives 90 - 180 = -90.
			orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
			// Java's % keeps the sign, so -90 needs the +360 to become 270.
			orientation = (orientation % 360 + 360) % 360;
		}
		if (orientation != lastOrientation && handler != null) {
			lastOrientation = orientation;
			handler.obtainMessage(MSG_ORIENTATION, orientation, 0).sendToTarget();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
