/*
 * Checks MeasureMediaActivity's decibel readout by replacing the microphone with a source that
 * fills every buffer with one amplitude, then running the main looper until the shown level
 * matches. A second test denies the recording permission and expects a toast, a jump to the app's
 * settings and a finishing activity. The controller is kept so close() can pause, stop and destroy
 * the activity after each test, ending any recording before the next one.
 */
package com.alrovel.druler;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.alrovel.druler.ui.MeasureMediaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The decibel meter reads the microphone through SoundMeter. */
@RunWith(RobolectricTestRunner.class)
public class SensorSoundTest {
    /** Every sample the microphone gives; the level is 20·log10 of it. */
    private static volatile short amplitude;
    /**
     * Each test must assign it first, since close() uses it without a check.
     */
    private ActivityController<MeasureMediaActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * A mismatch yields null, so TestSupport.waitFor keeps idling the looper and checking; after 5
     * s it fails the test.
     */
    private static void waitForText(TextView view, String expected) throws InterruptedException {
        TestSupport.waitFor(() -> expected.equals(view.getText().toString()) ? expected : null);
    }

    @Test
    public void levelFollowsLoudness() throws Exception {
        // The source ignores the blocking flag and fills the whole requested range each time, so
        // every read returns size samples of the current amplitude, which the test may change
        // between reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, amplitude);
                return size;
            }
        });
        // Granted before setup so the activity finds the permission already held, unlike in the
        // refused test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MeasureMediaActivity.class).setup();
        MeasureMediaActivity activity = controller.get();
        TextView current = activity.findViewById(R.id.currentDb);
        // 20·log10(1000) = 60, so the display should settle on 60db; later 20·log10(100) = 40.
        amplitude = 1000;
        activity.findViewById(R.id.startButton).performClick();
        waitForText(current, "60db");
        assertEquals("行走在商业街上", ((TextView) activity.findViewById(R.id.stateText)).getText().toString());

        amplitude = 100;
        waitForText(current, "40db");
        // Dropping the level leaves the maximum at the earlier 60db.
        assertEquals("60db", ((TextView) activity.findViewById(R.id.maxDb)).getText().toString());
        activity.findViewById(R.id.stopButton).performClick();
    }

    @Test
    public void refusedMicrophoneSendsToSettings() {
        controller = Robolectric.buildActivity(MeasureMediaActivity.class).setup();
        MeasureMediaActivity activity = controller.get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request, so the denial is delivered by calling the
        // callback directly with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开录音权限。", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
