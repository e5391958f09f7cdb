/*
 * Compares the build's manufacturer and brand, ignoring case, against fixed maker names; each
 * public check tests one pair of names.
 */
package com.alrovel.druler.util;

import android.os.Build;

/**
 * Phone-system checks behind the "phoneOS" parameter of the base-config request: "1" for a
 * Huawei/Honor phone (EMUI), "2" for a Xiaomi/Redmi phone (MIUI), "3" for any other.
 */
public class DeviceUtils {

	public static boolean matchesPrimaryOs() {
		return isMaker("huawei", "honor");
	}

	public static boolean matchesSecondaryOs() {
		return isMaker("xiaomi", "redmi");
	}

	private static boolean isMaker(String... names) {
		for (String name : names) {
			// Either field matching counts, so a phone whose brand differs from its manufacturer
			// can still match on the brand alone.
			if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
				return true;
			}
		}
		return false;
	}
}
