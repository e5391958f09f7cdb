/*
 * Runs SplashActivity through each branch of its launch flow: the permission explanation and the
 * system request, an offered update, a config request that fails, and the privacy dialog leading
 * to HomeNewActivity. Permissions are granted up front by grantAll where a test wants to skip the
 * explanation. TestSupport.startServers sets the version the config server offers. Dialogs are
 * MeasureResultDialog instances, waited for and read through their title, content and button
 * fields.
 */
package com.alrovel.druler;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alrovel.druler.ui.H5Activity;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.ui.splash.SplashActivity;
import com.alrovel.druler.widget.MeasureResultDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch flow of SplashActivity, against the stand-in config server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Stays null in tests that never start a server, hence the null check in stop().
     */
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static void grantAll() {
        // With these three granted, the splash skips its permission explanation and goes straight
        // on to the config step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static MeasureResultDialog latestDialog() throws InterruptedException {
        // Waits for the config answer before reading the newest dialog. The cast fails if some
        // other kind of dialog appears.
        return (MeasureResultDialog) TestSupport.waitFor(() -> ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedPermissionsOpenTheAppSettingsAndEndTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without the permissions, the first thing shown is the explanation dialog.
        MeasureResultDialog ask = (MeasureResultDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限申请说明", ask.titleText.getText().toString());
        // The right button triggers the system request for all three permissions at once.
        ask.rightButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // the system answers: the camera refused
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A single denial is enough: the splash opens this package's app details settings, shows a
        // toast and finishes.
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.alrovel.druler", settings.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        assertTrue(splash.isFinishing());

        // "退出使用" on the explanation ends the splash without asking
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((MeasureResultDialog) ShadowDialog.getLatestDialog()).leftButton.performClick();
        assertTrue(other.isFinishing());
        // Leaving through the left button makes no permission request at all.
        assertNull(shadowOf(other).getLastRequestedPermission());
    }

    @Test
    public void anOfferedUpdateOpensItsPage() throws Exception {
        grantAll();
        server = TestSupport.startServers(4); // the app is versionCode 3
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MeasureResultDialog update = latestDialog();
        assertEquals("升级提示", update.titleText.getText().toString());
        // The content shows the offered version first and the installed version second.
        assertEquals("发现新版本 4（当前版本 3）", update.contentText.getText().toString());
        update.rightButton.performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("升级", page.getStringExtra("title"));
        // The update page URL carries the offered version.
        assertEquals("https://config-host.example/update/com.alrovel.druler?version=4", page.getStringExtra("url"));
        // The splash stays open behind the update page.
        assertFalse(splash.isFinishing());
        // not a forced update: the left button reads "退出" and ends the app
        assertEquals("退出", update.leftButton.getText().toString());
        update.leftButton.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void returningFromThePermissionDialogWaitsForTheConfig() throws Exception {
        grantAll();
        TestSupport.startServers(3).stop(); // the config server does not answer
        // Pausing and resuming during setup mimics coming back from the permission dialog. Only
        // one dialog may appear, so the resume must not start a second config step.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        // the failed config request leads on to the privacy step, once
        assertEquals("隐私政策", latestDialog().titleText.getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void privacyAcceptedOnceLeadsHomeNowAndOnEveryLaunch() throws Exception {
        grantAll();
        server = TestSupport.startServers(3); // no update for version 3
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        MeasureResultDialog privacy = latestDialog();
        assertEquals("隐私政策", privacy.titleText.getText().toString());
        // The right button opens the policy page in H5Activity, and the splash moves on only after
        // it resumes.
        privacy.rightButton.performClick();
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), policy.getComponent().getClassName());
        assertTrue(policy.getStringExtra("url").startsWith("https://config-host.example/"));
        // back from the policy page
        controller.pause().resume();
        assertEquals(HomeNewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Clears the dialog record so the final assertNull sees only dialogs from the second
        // launch.
        ShadowDialog.reset();
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On later launches the config answer arrives asynchronously and then leads straight home
        // with no dialog, so the test waits for the started intent.
        Intent home = TestSupport.waitFor(() -> shadowOf(next).getNextStartedActivity());
        assertEquals(HomeNewActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(next.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
