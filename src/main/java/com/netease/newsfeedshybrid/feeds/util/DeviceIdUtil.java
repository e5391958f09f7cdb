/*
 * Builds a device identifier from system IDs and caches it. getUniqueId is the entry point: when
 * the cache is blank it calls getEncodedDeviceId. Below API 23 (M), getEncodedDeviceId uses the
 * IMEI, then MAC, then ANDROID_ID chain. From API 23 on, it uses ANDROID_ID joined with the
 * serial. In both cases the raw string is passed through DigestUtil.encode. Each getter returns an
 * empty string rather than null when its value is missing or its permission is not granted.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

public class DeviceIdUtil {
    /**
     * Process-wide cache for the encoded ID, set only by getUniqueId.
     */
    private static String deviceId;

    /**
     * 获取ANDROID_ID : 16位16进制数
     */
    public static String getAndroidId(Context context) {

        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidID != null) {
            // One specific ANDROID_ID value, compared case-insensitively, is treated the same as a
            // missing one.
            if (androidID.toLowerCase().equals("9774d56d682e549c")) {
                androidID = "";
            }
        } else {
            androidID = "";
        }
        return androidID;
    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        // Without READ_PHONE_STATE, the telephony service is never queried and the result stays
        // empty.
        boolean permission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                "android.permission.READ_PHONE_STATE", context.getPackageName()));

        String imei = "";
        if (permission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * 获取MAC地址
     */
    public static String getMacAddress(Context context) {

        String macStr = null;
        boolean permission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                "android.permission.ACCESS_WIFI_STATE", context.getPackageName()));
        if (permission) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            // Any exception from getConnectionInfo is swallowed, which leaves info null and the
            // result empty.
            try {
                info = wifi.getConnectionInfo();
            } catch (Exception e) {

            }

            if (info != null) {
                macStr = info.getMacAddress();

            }
        }
        if (macStr == null) {
            macStr = "";
        }
        return macStr;
    }

    /**
     * 获取android.os.Build.SERIAL字段
     */
    public static String getSerialNumber() {
        String serial = "";

        try {
            // Build.SERIAL is read by reflection. Any failure, including a missing field or a null
            // value whose toString throws, leaves the empty string.
            Field f = Build.class.getField("SERIAL");
            serial = f.get(null).toString();
        } catch (Exception e) {
        }
        if (serial == null) {
            serial = "";
        }
        return serial;
    }

    public static String getUniqueId(Context context) {
        // isBlank also treats the literal text "null" as unset, so such a cached value is
        // recomputed on the next call.
        if (isBlank(deviceId)) {
            deviceId = getEncodedDeviceId(context);
        }
        return deviceId;
    }

    /**
     * Device identifier: IMEI, else MAC, else ANDROID_ID
     */

    public static String getDeviceIdentifier(Context context) {

        // Each step falls back only when the previous one returned exactly the empty string.
        String result = getImei(context);
        if ("".equals(result))
            result = getMacAddress(context);
        if ("".equals(result))
            result = getAndroidId(context);
        if ("".equals(result))
            result = "0000000000000000";

        return result;
    }

    public static String getCompositeId(Context context) {
        String androidId = getAndroidId(context);
        String serialNumber = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            serialNumber = getSerialNumber();
            // The serial is capped at 20 characters. The tab separator is always present, so an
            // empty serial still yields the ANDROID_ID followed by a tab.
            if (serialNumber.length() > 20) {
                serialNumber = serialNumber.substring(0, 20);
            }
        }
        return androidId + "\t" + serialNumber;
    }

    public static String getEncodedDeviceId(Context context) {
        String deviceId = "";
        // Below API 23 the IMEI/MAC/ANDROID_ID chain is used; from API 23 on, the ANDROID_ID and
        // serial pair is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deviceId = getDeviceIdentifier(context);
        } else {
            deviceId = getCompositeId(context);
        }
        return DigestUtil.encode(deviceId);
    }

    private static boolean isBlank(String s) {
        return s == null || s.equals("") || s.equals("null");
    }


}
