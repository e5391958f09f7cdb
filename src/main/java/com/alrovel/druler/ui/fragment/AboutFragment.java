/*
 * Builds the settings screen from fragment_about, showing the app version, the saved reference
 * object and its length, and the ad preference, all read from the "DRuler" SharedPreferences. Each
 * row gets a click handler: some open other activities, some call RulerUtils, and two flip the ad
 * flag and write it back. Both reference views are refreshed twice: once from prefs when the view
 * is built, and again in onActivityResult after the reference picker returns. setActivity must be
 * called before onCreateView, because the prefs, the toasts and most launches go through that
 * stored activity.
 */
package com.alrovel.druler.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.base.LazyLoadFragment;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.ui.AboutActivity;
import com.alrovel.druler.ui.H5Activity;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.ui.MeasuredHistoryActivity;
import com.alrovel.druler.ui.SelectAdjustWayActivity;

import java.text.DecimalFormat;

public class AboutFragment extends LazyLoadFragment {

    private LinearLayout historyLayout;
    private LinearLayout resetLayout;
    private LinearLayout clearHistoryLayout;
    private LinearLayout rateLayout;
    private LinearLayout shareLayout;
    private LinearLayout aboutLayout;
    private LinearLayout adToggleLayout;
    private LinearLayout gameLayout;
    private LinearLayout privacyLayout;
    private LinearLayout referenceLayout;
    private TextView screenAdText;
    private TextView versionText;
    private TextView referenceText;
    private TextView lengthText;
    private Switch adSwitch;
    /**
     * In-memory copy of the "isNeedAd" preference; both toggle handlers flip it, mirror it onto
     * adSwitch and persist it, so it stays in step with the switch.
     */
    private boolean adEnabled;
    /**
     * Set only through setActivity; a null value here makes onCreateView fail on its first use.
     */
    private HomeNewActivity activity;
    private SharedPreferences prefs;
    private View gameBadge;

    public AboutFragment() {
    }

    /**
     * Puts a "TAG" string in the arguments Bundle so the instance carries its name.
     */
    public static AboutFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "AboutFragment");
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public void setActivity(HomeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 with non-null data is handled; requestCode is not checked, and a
        // missing "length" extra reads as 0.
        if (resultCode == 1 && null != data) {
            String ways = data.getStringExtra("ways");
            double length = data.getDoubleExtra("length", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("reference", ways);
            // The length is narrowed to float for storage; commit writes synchronously before the
            // views are updated.
            edit.putFloat("referenceLength", (float) length);
            edit.commit();
            // An empty name still overwrites prefs but leaves the text views showing whatever they
            // had.
            if (!"".equals(ways)) {
                referenceText.setText("参照物：" + ways);
                // The pattern keeps at least one integer digit and exactly two decimals, so
                // 12.3456 becomes "12.35" and 7 becomes "7.00".
                DecimalFormat df = new DecimalFormat("######0.00");
                lengthText.setText("有效长度：" + df.format(length) + "cm");
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        prefs = activity.getSharedPreferences("DRuler", Context.MODE_PRIVATE);
        versionText = view.findViewById(R.id.versionText);
        historyLayout = view.findViewById(R.id.historyLayout);
        referenceLayout = view.findViewById(R.id.referenceLayout);
        resetLayout = view.findViewById(R.id.resetLayout);
        clearHistoryLayout = view.findViewById(R.id.clearHistoryLayout);
        rateLayout = view.findViewById(R.id.rateLayout);
        shareLayout = view.findViewById(R.id.shareLayout);
        adToggleLayout = view.findViewById(R.id.adToggleLayout);
        gameLayout = view.findViewById(R.id.gameLayout);
        aboutLayout = view.findViewById(R.id.aboutLayout);
        privacyLayout = view.findViewById(R.id.privacyLayout);
        gameBadge = view.findViewById(R.id.gameBadge);
        referenceText = view.findViewById(R.id.referenceText);
        lengthText = view.findViewById(R.id.lengthText);
        screenAdText = view.findViewById(R.id.screenAdText);
        adSwitch = view.findViewById(R.id.adSwitch);// 初始化是否开启了广告
        // A missing key defaults to true, so the switch starts checked until the user turns it
        // off.
        adEnabled = prefs.getBoolean("isNeedAd", true);
        if (adEnabled) {
            adSwitch.setChecked(true);
        } else {
            adSwitch.setChecked(false);
        }
        try {
            // Looks up this package's own info to show versionName; on NameNotFoundException the
            // version text keeps its layout value.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionText.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String reference = prefs.getString("reference", "");
        // The length is stored as a float and widened back to double here for formatting.
        double referenceLength = prefs.getFloat("referenceLength", 0);
        // With no saved reference, the text views keep their layout defaults.
        if (!"".equals(reference)) {
            referenceText.setText("参照物：" + reference);
            DecimalFormat df = new DecimalFormat("######0.00");
            lengthText.setText("有效长度：" + df.format(referenceLength) + "cm");
        }

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MeasuredHistoryActivity.class);
                activity.startActivity(intent);
            }
        });


        referenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isSelectReference", true);
                intent.setClass(activity, SelectAdjustWayActivity.class);
                // Started from the fragment, not the activity, so the result is delivered to this
                // fragment's onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulerUtils.calibratePxPerMm(activity);
                Toast.makeText(activity, "重置成功", Toast.LENGTH_SHORT).show();
            }
        });

        clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the history to RulerUtils.saveHistory, then reports that the
                // history was cleared.
                RulerUtils.saveHistory(activity, null);
                Toast.makeText(activity, "历史记录清理完毕", Toast.LENGTH_SHORT).show();
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no app can handle the market: URI, startActivity throws; the catch turns
                // that into a toast instead of a crash.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.alrovel.druler"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "您手机未装有市场应用,请先安装市场应用", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "我在用这款叫\"D尺子\"的测量APP，拍照就可以测量,推荐给你用。点击下载http://a.vmall.com/uowap/index.html#/detailApp/C100170205");
                intent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
                startActivity(Intent.createChooser(intent, "分享"));
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
            }
        });

        adToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle logic as the switch handler below; only the toast texts differ.
                // apply() persists asynchronously.
                if (adEnabled) { //已经打开了启动页广告
                    adEnabled = false;
                    adSwitch.setChecked(false);
                    Toast.makeText(activity, "下次进来，启动页就没广告啦~~", Toast.LENGTH_SHORT).show();
                } else {
                    adEnabled = true;
                    adSwitch.setChecked(true);
                    Toast.makeText(activity, "谢谢您的支持~~", Toast.LENGTH_SHORT).show();
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNeedAd", adEnabled);
                editor.apply();
            }
        });

        adSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEnabled) { //关闭广告
                    adEnabled = false;
                    // The Switch has already flipped itself on click; setChecked forces it to
                    // match adEnabled, whatever its state was.
                    adSwitch.setChecked(false);
                    Toast.makeText(activity, "[广告已关闭]\n感谢您的使用~~", Toast.LENGTH_SHORT).show();
                } else {
                    adEnabled = true;
                    adSwitch.setChecked(true);
                    Toast.makeText(activity, "[广告已打开]\n谢谢您的支持和理解~~", Toast.LENGTH_SHORT).show();
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNeedAd", adEnabled);
                editor.apply();
            }
        });

        gameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, H5Activity.class);
                intent.putExtra("url", "http://open3108.game.4177.com");
                intent.putExtra("isNeedWindows", "2");
                intent.putExtra("isGame", "1");
                RulerUtils.startActivityWithAnim(activity, intent);
                // Hides the badge only in this view; nothing is persisted, so it shows again when
                // the view is rebuilt.
                gameBadge.setVisibility(View.GONE);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), H5Activity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://www.measure-tools.example/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96D%E5%B0%BA%E5%AD%90.html");
                intent.putExtra("isNeedWindows", "2");
                intent.putExtra("isGame", "2");
                intent.putExtra("isNeedSavePic", false);
                intent.putExtra("isNeedShowAd", false);
                RulerUtils.startActivityWithAnim(getActivity(), intent);
            }
        });

        // loadData is empty in this class, so this call does nothing beyond satisfying the base
        // contract.
        loadData();
        return view;
    }

    @Override
    protected void loadData() {

    }

}
