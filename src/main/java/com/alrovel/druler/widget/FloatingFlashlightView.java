/*
 * A draggable overlay that turns the camera torch on and off through the legacy Camera API. The
 * caller adds it to a WindowManager and must pass the window's LayoutParams through setParams
 * before any drag, since updatePosition writes into them. onTouchEvent tracks the finger and moves
 * the window. On release it either toggles the torch for a tap or snaps the window to the nearer
 * screen side. The camera is opened when the torch goes on and released when it goes off or when
 * releaseCamera is called.
 */
package com.alrovel.druler.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.util.RulerUtils;

import java.lang.reflect.Field;

@SuppressLint("ViewConstructor")
public class FloatingFlashlightView extends LinearLayout {
    /**
     * Zero means not yet read. A failed lookup leaves it at zero, so the reflection is tried again
     * on the next call. Being static, one value serves every instance.
     */
    private static int cachedStatusBarHeight;
    /**
     * Set from the inflated container's layout params by each new instance, so it holds the values
     * of the last one constructed.
     */
    public static int width;
    public static int height;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private float touchX;
    private float touchY;
    private float downOffsetX;
    private float downOffsetY;
    private Context context;

    private Camera camera;

    /**
     * Records the state this view last asked for. It flips even when the camera call inside
     * turnFlashOn or turnFlashOff threw, since both catch the exception and only print it.
     */
    private Boolean flashOn = false;
    private LinearLayout container;
    private float downX;

    public FloatingFlashlightView(Context context) {
        super(context);
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.window_flashlight, this);

        ImageView closeButton = (ImageView) findViewById(R.id.close_button);
        container = findViewById(R.id.main_area);

        width = container.getLayoutParams().width;
        height = container.getLayoutParams().height;

        if(RulerUtils.isCameraUsable()){
            flashOn = false;
        }else{
            Toast.makeText(context, "当前相机被占用", Toast.LENGTH_SHORT).show();
        }
    }

    private void turnFlashOff() {
        try{
            // With no open camera this throws. The catch prints it, and releaseCamera below then
            // does nothing.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }catch(Exception e){
            e.printStackTrace();
        }
        releaseCamera();
    }

    private void turnFlashOn() {
        try{
            // Opens the camera only when none is held. It stays held until turnFlashOff or
            // releaseCamera.
            if (camera == null) camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void updatePosition() {
        // downOffset is where the finger sits inside the view. Subtracting it keeps that grab
        // point under the finger instead of jumping the view's corner to it.
        layoutParams.x = (int) (touchX - downOffsetX);
        layoutParams.y = (int) (touchY - downOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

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

    public void toggleFlash() {
        if(RulerUtils.isCameraUsable()){
            if(flashOn){
                turnFlashOff();
                flashOn = false;
            }else{
                turnFlashOn();
                flashOn = true;
            }
        }else{
            Toast.makeText(context, "当前相机被占用", Toast.LENGTH_SHORT).show();
        }
    }

    public void releaseCamera(){
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downOffsetX = event.getX();
                downOffsetY = event.getY();

                downX = event.getRawX();

                touchX = event.getRawX();
                // Raw y is relative to the screen. The status bar height is removed so it lines up
                // with the window's y coordinate.
                touchY = event.getRawY() - getStatusBarHeight();
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                touchY = event.getRawY() - getStatusBarHeight();
                updatePosition();
                break;

            case MotionEvent.ACTION_UP:
                // A tap without horizontal movement toggles the flash; otherwise snap to the nearest edge
                if(Math.abs(downX - event.getRawX()) < 6){
                    toggleFlash();
                    return true;
                }

                if(event.getRawX() < RulerUtils.getScreenWidth(context) / 2f){
                    // Snapping sets touchX to an edge, and updatePosition still subtracts
                    // downOffsetX. On a 1080 px screen, with the view grabbed 30 px from its left,
                    // the right snap puts x at 1050.
                    touchX = 0;
                }else if(event.getRawX() >= RulerUtils.getScreenWidth(context) / 2f){
                    touchX = RulerUtils.getScreenWidth(context);
                }else{
                    return true;
                }

                updatePosition();
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
