/*
 * Starts the floating-ruler service, first sending the user to the system overlay settings when
 * drawing over other apps is not allowed. Shows no layout and finishes once the service starts or
 * the permission is refused.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.service.FloatRulerService;

/**
 * 悬浮尺: gets the overlay permission when it is missing, starts FloatRulerService and closes.
 */
public class FloatRulerActivity extends KeyboardBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (canDrawOverlays()) {
            startRuler();
        } else {
            Toast.makeText(this, "请允许显示在其他应用的上层", Toast.LENGTH_SHORT).show();
            // The package address opens this app's own entry; the request code is not checked
            // later.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; the permission itself is checked again.
        if (canDrawOverlays()) {
            startRuler();
        } else {
            Toast.makeText(this, "没有悬浮窗权限，无法显示悬浮尺", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Below Android 6 the manifest permission is granted at install.
     */
    private boolean canDrawOverlays() {
        // On those versions the settings intent is never used.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    private void startRuler() {
        startService(new Intent(this, FloatRulerService.class));
        finish();
    }
}
