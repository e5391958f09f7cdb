/*
 * Fills the version line of the about layout with the installed package's version name.
 */
package com.alrovel.druler.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;

/**
 * About page: app icon, app name and version.
 */
public class AboutActivity extends KeyboardBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Stays empty if the package lookup fails, so the label then shows only its prefix.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("版本：" + versionName);
    }
}
