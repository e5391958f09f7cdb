/*
 * Hosts a WebViewEx for one address passed in the intent, under a title bar whose back control
 * behaves like the system back key. The web view is destroyed with the activity.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.widget.WebViewEx;

/**
 * In-app web page: a title bar with a back control over a WebViewEx that loads the "url" extra.
 * Extras: "title" (app name when absent), "url", "isGame" ("1": a game page, the screen stays on).
 * The other flags callers pass are not read: the app shows no ads, and WebViewEx blocks ad
 * requests on every page.
 */
public class H5Activity extends KeyboardBaseActivity {
    private WebViewEx webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");

        TextView titleView = (TextView) findViewById(R.id.h5_title);
        // A missing or empty title falls back to the app name.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        findViewById(R.id.h5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so full-screen video and page history are unwound
                // first.
                onBackPressed();
            }
        });

        webView = (WebViewEx) findViewById(R.id.h5_web);
        if ("1".equals(intent.getStringExtra("isGame"))) {
            // The flag lasts only while this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // With no address nothing is loaded and pageUrl stays unset.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.pageUrl = url;
        }
    }

    /**
     * Full-screen video first, then the page history, then the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (webView.customView != null) {
            // customView is set while a page shows full-screen content; hiding it is the first
            // step back.
            webView.hideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view's resources before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
