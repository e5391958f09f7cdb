/*
 * Follows the launch path from SplashActivity to HomeNewActivity inside a Robolectric test and
 * prints each screen and dialog reached, with no assertions. Each next screen is found by taking
 * the intent the previous one started and building that activity from it, with looper idles in
 * between so posted work runs. The server started first is stopped in a finally block even if a
 * step throws.
 */
package com.alrovel.druler;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alrovel.druler.bean.ModeBean;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.ui.splash.SplashActivity;
import com.alrovel.druler.widget.MeasureResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: does the phone's part. It starts the stand-in servers, grants the
 * permissions, launches SplashActivity, answers its dialogs as a user would and prints the screen reached
 * with its tool tiles. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server offers versions up to 3 as the latest.
        StandInServer server = TestSupport.startServers(3);
        try {
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            // Granted before the splash is built, so these permission checks already pass at
            // setup.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            System.out.println("Screen: SplashActivity, asking the config server at 127.0.0.1:" + server.getPort());
            // The dialog can appear after background work, so it is polled for up to 5 s with the
            // looper running.
            MeasureResultDialog privacy = (MeasureResultDialog) TestSupport.waitFor(() -> ShadowDialog.getLatestDialog());
            System.out.println("Dialog: " + privacy.titleText.getText() + " -> " + privacy.rightButton.getText());
            privacy.rightButton.performClick();
            // getNextStartedActivity removes the intent it returns, so this call consumes the
            // first start and the later call sees the one after it.
            System.out.println("Screen: " + shadowOf(splash.get()).getNextStartedActivity().getComponent().getShortClassName());
            // The home intent is only started after the splash goes through a pause and resume.
            splash.pause().resume();
            Intent home = shadowOf(splash.get()).getNextStartedActivity();
            // Built from the captured intent so it gets the same extras the splash passed.
            HomeNewActivity activity = Robolectric.buildActivity(HomeNewActivity.class, home).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            // Each grid's adapter holds ModeBean items, whose names make up the printed tile line.
            for (int grid : new int[]{R.id.measure_grid, R.id.life_grid}) {
                ListAdapter tiles = ((GridView) activity.findViewById(grid)).getAdapter();
                StringBuilder names = new StringBuilder("Tiles:");
                for (int i = 0; i < tiles.getCount(); i++) {
                    names.append(' ').append(((ModeBean) tiles.getItem(i)).getName());
                }
                System.out.println(names);
            }
        } finally {
            server.stop();
        }
    }
}
