/*
 * Ties the floating ruler to the service lifetime: creating the service shows it and destroying
 * the service hides it.
 */
package com.alrovel.druler.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alrovel.druler.util.WindowOverlay;

/**
 * Keeps the floating ruler over other apps while it runs. FloatingRulerView stops it by this
 * class's full name.
 */
public class FloatRulerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: binding clients get no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, so repeated startService calls do not call showFloat
        // again.
        WindowOverlay.showFloat(this);
    }

    @Override
    public void onDestroy() {
        WindowOverlay.hideFloat(this);
        super.onDestroy();
    }
}
