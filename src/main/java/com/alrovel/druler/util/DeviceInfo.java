/*
 * Lazily creates one shared DeviceInfo that carries no state; getInstance ignores its Context.
 */
package com.alrovel.druler.util;

import android.content.Context;

/**
 * Device information for the camera screens: the single instance they set up before their views.
 */
public class DeviceInfo {

	private static DeviceInfo instance;

	private DeviceInfo() {
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}
}
