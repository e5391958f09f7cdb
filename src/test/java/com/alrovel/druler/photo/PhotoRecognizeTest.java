package com.alrovel.druler.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.TestSupport;
import com.alrovel.druler.ui.MeasureDoneActivity;
import com.alrovel.druler.ui.PreviewActivity;
import com.alrovel.druler.util.BaiduImageClassifier;
import com.alrovel.druler.widget.DistinguishDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecognizeTest {

    @Before
    public void freshProcess() throws Exception {
        // A new app process holds no access token (one kept from another test's stand-in would be refused).
        Field instance = BaiduImageClassifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** PreviewActivity(type) with the camera granted and its preview surface created, as the phone does. */
    private static PreviewActivity openPreview(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("type", type)).setup().get();
        SurfaceView surface = preview.findViewById(R.id.previewSurface);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        return preview;
    }

    /** Picks file in the gallery and waits for the result dialog; returns its rows as "name / 置信度：score". */
    private static List<String> recognize(PreviewActivity preview, File file, DistinguishDialog[] dialog) throws Exception {
        int before = ShadowDialog.getShownDialogs().size();
        preview.findViewById(R.id.pickImageButton).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("识别中，请稍后", ShadowToast.getTextOfLatestToast());
        dialog[0] = TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DistinguishDialog
                && ShadowDialog.getShownDialogs().size() > before ? (DistinguishDialog) ShadowDialog.getLatestDialog() : null);
        ListView list = dialog[0].findViewById(R.id.result_list);
        ListAdapter rows = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_result)).getText() + " / " + ((TextView) row.findViewById(R.id.tv_score)).getText());
        }
        return out;
    }

    /** An animal photo is classified through the stand-in, listed, retried with another photo, and the chosen result opens the card. */
    @Test
    public void recognizeAnimal() throws Exception {
        StandInServer server = TestSupport.startServers(3);
        try {
            PreviewActivity preview = openPreview(3);
            assertEquals("动物识别", ((TextView) preview.findViewById(R.id.title)).getText().toString());
            DistinguishDialog[] dialog = new DistinguishDialog[1];
            List<String> first = recognize(preview, PhotoMeasureTest.photo("cat.jpg", 300, 400, Color.GRAY), dialog);
            assertTrue(first.toString(), first.size() >= 3 && first.get(0).matches("\\S+ / 置信度：0\\.\\d{4}"));
            dialog[0].findViewById(R.id.dialog_confirm_card).performClick();   // "again": preview restarts

            File dog = PhotoMeasureTest.photo("dog.jpg", 300, 400, Color.YELLOW);
            List<String> second = recognize(preview, dog, dialog);
            dialog[0].findViewById(R.id.dialog_cancel_card).performClick();   // keep this result
            Intent done = shadowOf(preview).getNextStartedActivity();
            assertEquals(MeasureDoneActivity.class.getName(), done.getComponent().getClassName());
            assertEquals(3, done.getIntExtra("type", 0));
            assertEquals(dog.getCanonicalPath(), new File(done.getStringExtra("photoPath")).getCanonicalPath());
            String topName = new JSONObject(done.getStringExtra("json")).getJSONArray("result").getJSONObject(0).getString("name");
            assertTrue(second.get(0).startsWith(topName + " / "));
        } finally {
            server.stop();
        }
    }

    /** Error path: the service can't be reached → empty result → the plant dialog lists nothing and keeping it says "failed". */
    @Test
    public void unreachableServiceGivesEmptyResult() throws Exception {
        TestSupport.startServers(3).stop();
        PreviewActivity preview = openPreview(4);
        DistinguishDialog[] dialog = new DistinguishDialog[1];
        assertEquals(0, recognize(preview, PhotoMeasureTest.photo("rose.jpg", 300, 400, Color.RED), dialog).size());
        dialog[0].findViewById(R.id.dialog_cancel_card).performClick();
        assertEquals("您本次识别失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog[0].isShowing());
        assertFalse(preview.isFinishing());   // no card for a failed recognition
    }

    /** The answer for a picked photo comes while the preview's surface is still gone (as on return from the gallery): the loading spinner closes all the same. */
    @Test
    public void answerBeforeSurfaceReturns() throws Exception {
        StandInServer server = TestSupport.startServers(3);
        try {
            PreviewActivity preview = openPreview(3);
            SurfaceView surface = preview.findViewById(R.id.previewSurface);
            preview.findViewById(R.id.pickImageButton).performClick();
            Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceDestroyed(surface.getHolder());   // the gallery hides the preview
            }
            File cat = PhotoMeasureTest.photo("cat.jpg", 300, 400, Color.GRAY);
            shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cat)));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            TestSupport.waitFor(() -> loading.isShowing() ? null : true);
        } finally {
            server.stop();
        }
    }
}
