/*
 * Hosts the main screen: a bottom navigation bar whose menu depends on the "hasAd" flag in the
 * "DRuler" preferences, and a container where one fragment is visible at a time. Each show method
 * creates its fragment on first use, adds it to R.id.container, hides every other existing
 * fragment in the same transaction and then shows the chosen one, so fragments are kept between
 * tab switches rather than replaced. onCreate opens the tools tab, then starts a background token
 * fetch and the shop configuration. Back presses go first to the visible fragment's web view, then
 * to a rating prompt controlled by the "isNeedEvaluation" preference, and only then to default
 * handling.
 */
package com.alrovel.druler.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alrovel.druler.R;
import com.alrovel.druler.util.BaiduImageClassifier;
import com.alrovel.druler.util.HelpDialog;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.util.ShopConfig;
import com.alrovel.druler.ui.fragment.AboutFragment;
import com.alrovel.druler.ui.fragment.AbstractFragment;
import com.alrovel.druler.ui.fragment.GbaFragment;
import com.alrovel.druler.ui.fragment.HomeFragment;
import com.alrovel.druler.ui.fragment.ShopFragment;
import com.alrovel.druler.ui.fragment.WebFragment;
import com.alrovel.druler.widget.milaucher.LauncherHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeNewActivity extends AppCompatActivity {

    /**
     * Opened in onCreate. It is read for the menu choice and by the back handler, and written by
     * the rating dialog's buttons.
     */
    private SharedPreferences prefs;
    public BottomNavigationView bottomNavigation;
    /**
     * The field names do not follow the classes: toolsFragment holds a HomeFragment, homeFragment
     * a ShopFragment and shareFragment a GbaFragment. Each stays null until its show method first
     * runs, and settingsFragment and webFragment are never assigned in this class.
     */
    public HomeFragment toolsFragment;
    public AbstractFragment settingsFragment;
    public AboutFragment aboutFragment;
    public ShopFragment homeFragment;
    public WebFragment webFragment;
    public GbaFragment shareFragment;

    /**
     * Hides every non-null fragment, including the one about to be shown. Each caller adds a show
     * for its target after this in the same transaction, so the later show wins and only the
     * target stays visible after commit.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (toolsFragment != null) {
            transaction.hide(toolsFragment);
        }
        if (settingsFragment != null) {
            transaction.hide(settingsFragment);
        }
        if (aboutFragment != null) {
            transaction.hide(aboutFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (webFragment != null) {
            transaction.hide(webFragment);
        }
        if (shareFragment != null) {
            transaction.hide(shareFragment);
        }
    }

    /**
     * The first call creates the fragment, hands it this activity and adds it with an open
     * transition. Later calls only switch visibility, so its view and state survive tab changes.
     * None of these transactions is added to the back stack.
     */
    private void showAboutFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (aboutFragment == null) {
            aboutFragment = AboutFragment.newInstance();
            aboutFragment.setActivity(this);
            transaction.add(R.id.container, aboutFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        hideFragments(transaction);
        transaction.show(aboutFragment);
        transaction.commit();
    }

    /**
     * Same create-once-then-show pattern, for the ShopFragment behind navigation_home; the back
     * handler also checks this fragment's web view.
     */
    private void showHomeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (homeFragment == null) {
            homeFragment = ShopFragment.newInstance();
            homeFragment.setActivity(this);
            transaction.add(R.id.container, homeFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        hideFragments(transaction);
        transaction.show(homeFragment);
        transaction.commit();
    }

    /**
     * Same pattern, for the GbaFragment behind navigation_share.
     */
    private void showShareFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shareFragment == null) {
            shareFragment = GbaFragment.newInstance();
            shareFragment.setActivity(this);
            transaction.add(R.id.container, shareFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        hideFragments(transaction);
        transaction.show(shareFragment);
        transaction.commit();
    }

    /**
     * Same pattern, for the HomeFragment behind navigation_tools. onCreate calls this directly, so
     * it is the first screen shown.
     */
    private void showToolsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (toolsFragment == null) {
            toolsFragment = HomeFragment.newInstance();
            toolsFragment.setActivity(this);
            transaction.add(R.id.container, toolsFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        hideFragments(transaction);
        transaction.show(toolsFragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RulerUtils.runFirstOpenSetup(this);
        LauncherHelper.init(this);
        setContentView(R.layout.activity_home);
        prefs = getSharedPreferences("DRuler", Context.MODE_PRIVATE);
        bottomNavigation = findViewById(R.id.bottomNavigation);
        // "hasAd" defaults to false, so the normal menu is inflated unless true has been stored.
        // The menu is set once here and is not swapped later in this class.
        if (prefs.getBoolean("hasAd", false)) {
            bottomNavigation.inflateMenu(R.menu.bottom_navigation_ad);
        } else {
            bottomNavigation.inflateMenu(R.menu.bottom_navigation_normal);
        }
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each handled id returns true, so the bar marks that item selected. Any other id
                // returns false and the selection stays where it was.
                switch (menuItem.getItemId()) {
                    case R.id.navigation_home:
                        showHomeFragment();
                        return true;
                    case R.id.navigation_share:
                        showShareFragment();
                        return true;
                    case R.id.navigation_about:
                        showAboutFragment();
                        return true;
                    case R.id.navigation_tools:
                        showToolsFragment();
                        return true;
                }
                return false;
            }
        });
        // Called directly rather than through the listener, so the tools fragment is on screen
        // before any item is tapped.
        showToolsFragment();
        initData();
        initEmpty();
        checkUpdate();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        startBackgroundTask();
    }

    /**
     * The token fetch runs on a new thread to keep it off the main thread. No reference to the
     * thread is kept, and nothing here waits for or reads its result.
     */
    public void startBackgroundTask() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                BaiduImageClassifier.getInstance().fetchAccessToken();
            }
        };
        thread.start();
    }

    public void checkUpdate() {
        ShopConfig.getInstance().init(this);
    }

    public void initEmpty() {
    }

    /**
     * Shown from onBackPressed instead of leaving. The positive button opens the store details
     * page and clears isNeedEvaluation, leaving this activity open. The neutral button clears the
     * flag and finishes. The negative button stores true, so the next back press asks again, and
     * also finishes.
     */
    public void showEvaluationDialog() {
        HelpDialog helpDialog = new HelpDialog(this);
        helpDialog.init();
        helpDialog.setTitle("前往评价");
        helpDialog.setCancelable(true);
        helpDialog.setMessage("用的不错，给个好评鼓励下吧 ^_^\n有更好的建议也可以反馈给我哦~~");
        helpDialog.setPositiveButton("前往评分", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no installed app handles the market: scheme, startActivity throws before the
                // flag is written. The catch then shows a toast and finishes, and the flag stays
                // as it was.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alrovel.druler"));
                try {
                    startActivity(intent);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNeedEvaluation", false);
                    editor.apply();
                } catch (Exception e) {
                    Toast.makeText(HomeNewActivity.this, "您手机未装有市场应用,请先安装市场应用", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        helpDialog.setNeutralButton("不再提示", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNeedEvaluation", false);
                // commit writes synchronously before finish, whereas the other buttons use apply;
                // either way the in-memory value changes at once.
                editor.commit();
                finish();
            }
        });
        helpDialog.setNegativeButton("下次再说", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNeedEvaluation", true);
                editor.apply();
                finish();
            }
        });
        helpDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Each branch applies only when its fragment exists and its isVisible() check passes; otherwise
        // the next branch is tried.
        if (homeFragment != null && homeFragment.isVisible()) {
            // Each back press steps one page back in the web view's history before the prompt or
            // an exit is considered.
            if (homeFragment.webView.canGoBack()) {
                homeFragment.webView.goBack();
                return;
            } else {
                // isNeedEvaluation defaults to true, so until a dialog button stores false, every
                // exit attempt from here opens the prompt instead.
                if (prefs.getBoolean("isNeedEvaluation", true)) {
                    showEvaluationDialog();
                    return;
                }
            }
        } else if (webFragment != null && webFragment.isVisible()) {
            // An open custom view is closed first, then history is used, and only then the prompt.
            if (webFragment.webView.customView != null) {
                webFragment.webView.hideCustomView();
                return;
            }
            if (webFragment.webView.canGoBack()) {
                webFragment.webView.goBack();
                return;
            } else {
                if (prefs.getBoolean("isNeedEvaluation", true)) {
                    showEvaluationDialog();
                    return;
                }
            }
        } else {
            if (prefs.getBoolean("isNeedEvaluation", true)) {
                showEvaluationDialog();
                return;
            }
        }
        // Reached only when no branch above returned. Example: the ShopFragment is visible, its
        // web view is on its first page and the flag is false, so default handling runs and there
        // is no fragment back stack to pop.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Instance state is not saved.
    }

}
