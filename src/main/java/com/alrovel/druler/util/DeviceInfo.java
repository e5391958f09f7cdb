package com.alrovel.druler.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Device information for the camera screens, kept from the application context: the screen size
 * in pixels as the display currently reports it.
 */
public class DeviceInfo {

	private static DeviceInfo instance;

	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		// A new application context (a restarted process, or a new test) replaces the old one.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	private DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}
}
