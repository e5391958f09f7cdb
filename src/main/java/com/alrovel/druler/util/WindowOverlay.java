/*
 * A static field holds the one floating ruler view, so showFloat adds a view only when none is
 * showing, and hideFloat removes that view and clears the field for the next show.
 */
package com.alrovel.druler.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.alrovel.druler.widget.FloatingRulerView;

/**
 * Adds the single floating ruler to the window manager over other apps, and removes it.
 */
public class WindowOverlay {

    private static FloatingRulerView rulerView;

    public static void showFloat(Context context) {
        if (rulerView != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rulerView = new FloatingRulerView(context);
        // Sized by FloatingRulerView's static width and height; Android 8.0 and later use
        // TYPE_APPLICATION_OVERLAY, earlier versions TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key
        // input to the app below, and TRANSLUCENT allows transparent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                FloatingRulerView.width, FloatingRulerView.height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Makes params.x and params.y offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The view moves these params when dragged, so it gets them before any touch.
        rulerView.setParams(params);
        windowManager.addView(rulerView, params);
    }

    public static void hideFloat(Context context) {
        if (rulerView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(rulerView);
            // Cleared after removal so a later showFloat adds a fresh view.
            rulerView = null;
        }
    }
}
