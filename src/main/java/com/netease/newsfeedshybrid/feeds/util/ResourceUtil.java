/*
 * Reads colors, pixel sizes, drawables and strings from a Context's resources. The color,
 * dimension and string getters return 0 or an empty string for a null context, while getDrawable
 * requires a non-null one.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    public static int getColor(final Context context,
                               final int id) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getColor(id);
    }

    public static int getDimensionPixelSize(final Context context,
                                            final int id) {
        if (context == null) {
            return 0;
        }
        // The value is converted to whole pixels for the current display density.
        return context.getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(final Context context,
                                       final int id) {
        return context.getResources().getDrawable(id);
    }

    public static String getString(final Context context,
                                   final int id) {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(id);
    }
}
