/*
 * A draggable overlay that hosts a DRulerView and shows each finished measurement in a label. The
 * caller adds it to a WindowManager and must pass the window's LayoutParams through setParams
 * before the first drag. Dragging moves the window under the finger with no edge snapping. The
 * close button stops FloatRulerService if it is running. The stop button calls
 * WindowOverlay.hideFloat, then showFloat.
 */
package com.alrovel.druler.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.service.FloatRulerService;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.util.WindowOverlay;

import java.lang.reflect.Field;

@SuppressLint("ViewConstructor")
public class FloatingRulerView extends LinearLayout {
    /**
     * Static, so each new instance overwrites them with its main area's layout params.
     */
    public static int width;
    public static int height;
    private static int cachedStatusBarHeight;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private float touchX;
    private float touchY;
    private float downOffsetX;
    private float downOffsetY;
    private DRulerView ruler;
    private TextView measureLabel;
    private ImageView closeButton, stopButton;

    public FloatingRulerView(final Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.window_floating_ruler, this);
        View mainArea = findViewById(R.id.main_area);

        width = mainArea.getLayoutParams().width;
        height = mainArea.getLayoutParams().height;

        ruler = findViewById(R.id.ruler_view);
        measureLabel = findViewById(R.id.measure_label);
        closeButton = findViewById(R.id.close_button);
        stopButton = findViewById(R.id.stop_button);

        // Only the cm and px values reach the label. onMeasured("5.2", "196", ...) makes it read
        // "5.2/196px".
        ruler.setMeasureEndListener(new DRulerView.MeasureEndListener() {
            @Override
            public void onMeasured(String valueCm, String valuePx, String valueInch) {
                // The label is formatted as the cm value, a slash, then the px value followed by
                // "px".
                measureLabel.setText(valueCm + "/" + valuePx + "px");
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is matched by its fully qualified class name as a string, so moving
                // or renaming FloatRulerService means updating this literal.
                if(RulerUtils.isServiceRunning(context, "com.alrovel.druler.service.FloatRulerService")){
                    Intent sIntent = new Intent(context, FloatRulerService.class);
                    context.stopService(sIntent);
                }
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowOverlay.hideFloat(context);
                WindowOverlay.showFloat(context);
            }
        });
    }

    private void updatePosition() {
        layoutParams.x = (int) (touchX - downOffsetX);
        layoutParams.y = (int) (touchY - downOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Same lookup as in FloatingFlashlightView, but with this class's own static cache. A zero
     * left by a failed lookup makes later calls try again.
     */
    private int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = (Integer) field.get(o);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offsets inside the view are kept so the grab point stays under the finger. Raw y
                // has the status bar height removed so it matches the window's y coordinate.
                downOffsetX = event.getX();
                downOffsetY = event.getY();
                touchX = event.getRawX();
                touchY = event.getRawY() - getStatusBarHeight();
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                touchY = event.getRawY() - getStatusBarHeight();
                updatePosition();
                break;
        }
        // Returning true for every action, including ones not handled, keeps this view receiving
        // the rest of the gesture.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
