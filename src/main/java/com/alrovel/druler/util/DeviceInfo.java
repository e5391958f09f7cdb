package com.alrovel.druler.util;

import android.content.Context;

/**
 * Device information for the camera screens, kept from the application context.
 */
public class DeviceInfo {

	private static DeviceInfo instance;

	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}
}
