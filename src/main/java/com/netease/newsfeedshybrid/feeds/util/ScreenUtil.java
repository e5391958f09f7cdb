/*
 * Returns the platform's status bar or navigation bar height in pixels by looking up the framework
 * "android" dimen resource with that name, and returns 0 when no such resource id exists.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
