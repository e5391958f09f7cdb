/*
 * Maps a degree reading to one of four screen orientations on the main thread, ignoring readings
 * near the boundaries.
 */
package com.alrovel.druler.handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alrovel.druler.callback.OrientationSensorListener;

import java.lang.ref.WeakReference;

/**
 * Receives the orientation messages of OrientationSensorListener and turns the activity's screen
 * to the way the phone is held (portrait, landscape and both reversed ones).
 */
public class ActivityHandler extends Handler {

	/** Indexed by quarter turns clockwise from upright portrait. */
	private static final int[] SCREEN_ORIENTATIONS = {
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
			ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};

	/**
	 * Weak so queued messages do not keep a closed activity alive.
	 */
	private final WeakReference<Activity> activityRef;

	public ActivityHandler(Activity activity) {
		// Handled on the UI thread whichever thread built the handler.
		super(Looper.getMainLooper());
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = activityRef.get();
		int degrees = msg.arg1;
		if (msg.what != OrientationSensorListener.MSG_ORIENTATION || activity == null || activity.isFinishing()
				|| degrees == OrientationSensorListener.ORIENTATION_UNKNOWN) {
			return;
		}
		// Nearest quarter: 350 gives 395 / 90 = 4, then % 4 = 0 (portrait); 60 gives 1.
		int quarter = (degrees + 45) / 90 % 4;
		// Distance to that quarter; 360 - offset covers the wrap, so 350 gives min(350, 10) = 10.
		int offset = Math.abs(degrees - quarter * 90);
		// Within 15° of the half-way line the phone is between two positions: keep the current one.
		if (Math.min(offset, 360 - offset) > 30) {
			return;
		}
		int requested = SCREEN_ORIENTATIONS[quarter];
		// Repeated readings in the same quarter request nothing.
		if (activity.getRequestedOrientation() != requested) {
			activity.setRequestedOrientation(requested);
		}
	}
}
