package com.alrovel.druler.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.WebViewEx;

/**
 * In-app web page: a title bar with a back control over a WebViewEx that loads the "url" extra.
 * Extras: "title" (app name when absent), "url", "isNeedWindows" ("1": the page needs the overlay
 * permission), "isGame" ("1": a game page, the screen stays on), "isNeedSavePic" (a long press on a
 * picture saves it; Boolean or the String "true"/"false"). "isNeedShowAd" is not read: the app
 * shows no ads, and WebViewEx blocks ad requests on every page.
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
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        findViewById(R.id.h5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebViewEx) findViewById(R.id.h5_web);
        if (readFlag(intent, "isNeedSavePic")) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return savePicture();
                }
            });
        }
        if ("1".equals(intent.getStringExtra("isGame"))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if ("1".equals(intent.getStringExtra("isNeedWindows"))) {
            requestOverlayPermission();
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.pageUrl = url;
        }
    }

    /**
     * Reads a flag that callers pass either as a boolean or as the String "true"/"false".
     */
    private static boolean readFlag(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String && Boolean.parseBoolean((String) value);
    }

    /**
     * Saves the picture under a long press, if any.
     */
    private boolean savePicture() {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                || TextUtils.isEmpty(result.getExtra())) {
            return false;
        }
        RulerUtils.downloadImage(this, result.getExtra(), new RulerUtils.ImageSaveCallback() {
            @Override
            public void onImageSaved(String imagePath) {
                Toast.makeText(H5Activity.this, "图片已保存到" + imagePath, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            try {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            } catch (Exception e) {
                Toast.makeText(this, "请在设置中允许悬浮窗权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Full-screen video first, then the page history, then the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (webView.customView != null) {
            webView.hideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
