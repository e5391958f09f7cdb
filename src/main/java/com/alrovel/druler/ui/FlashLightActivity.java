/*
 * Drives the camera torch from two buttons: one toggles a steady light, the other starts or stops
 * a blink loop on the main handler. The camera opens on the first torch change and is released in
 * onPause.
 */
package com.alrovel.druler.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;

/**
 * 强光手电: a steady light and a blinking light with the camera's torch. The camera is held only
 * while this screen is in front.
 */
public class FlashLightActivity extends KeyboardBaseActivity {

    /**
     * Length of each on or off phase, so one full blink takes 600 ms.
     */
    private static final long BLINK_MS = 300;

    private Camera camera;
    private boolean lit;
    private boolean blinking;
    private final Handler handler = new Handler();

    /**
     * Flips the torch and reschedules itself while blinking stays true; stopBlinking also removes
     * a pending run.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setTorch(!lit);
            if (blinking) {
                handler.postDelayed(this, BLINK_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);

        findViewById(R.id.steady_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blinking or dark turns the steady light on, and a steady light turns off; either
                // way, blinking is stopped first.
                boolean on = blinking || !lit;
                stopBlinking();
                setTorch(on);
            }
        });
        findViewById(R.id.blink_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blinking) {
                    stopBlinking();
                    setTorch(false);
                } else {
                    blinking = true;
                    // The first toggle runs at once rather than after the delay.
                    handler.post(blink);
                }
            }
        });
    }

    private void stopBlinking() {
        blinking = false;
        handler.removeCallbacks(blink);
    }

    private void setTorch(boolean on) {
        try {
            if (camera == null) {
                // Opened lazily on the first change and kept until onPause.
                camera = Camera.open();
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            // Set only after the parameters are applied, so a failure leaves the old value.
            lit = on;
        } catch (Exception e) {
            // Camera.open gives null without a back camera, and throws when it is held elsewhere.
            stopBlinking();
            Toast.makeText(this, "当前相机被占用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBlinking();
        // The camera is released here, so the flag is reset and the next tap opens it again.
        lit = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
