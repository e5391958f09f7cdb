/*
 * Covers measuring against a reference object and holds helpers the angle test also uses. photo()
 * writes a real JPEG, and pickInPreview() opens PreviewActivity with a type extra, answers its
 * gallery pick with a URI and returns the intent of the screen that follows. drag() sends one
 * down-move-up gesture. The tests measure an object and share the finished card, resolve content
 * URIs through FilesProvider or fail to, and follow the camera request on first launch. Fixed
 * screen qualifiers keep view sizes, and so the pixel drags, the same on every run.
 */
package com.alrovel.druler.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.ui.MeasureActivity;
import com.alrovel.druler.ui.MeasureAngleActivity;
import com.alrovel.druler.ui.MeasureDoneActivity;
import com.alrovel.druler.ui.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoMeasureTest {

    /** Writes a solid-colour JPEG, as a photo in the gallery. */
    static File photo(String name, int w, int h, int color) throws Exception {
        // The bitmap is filled with one colour and saved as JPEG at quality 90 in the storage
        // root, outside the app's folders.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Opens PreviewActivity(type) with the camera granted, picks file from the gallery, and returns the next screen's intent. */
    static Intent pickInPreview(int type, File file) {
        return pickInPreview(type, Uri.fromFile(file));
    }

    /** The same, with the gallery answering the URI picked. */
    static Intent pickInPreview(int type, Uri picked) {
        Application app = RuntimeEnvironment.getApplication();
        // The camera is granted before the screen starts; without the grant the pick button gets
        // no listener, as cameraAskedOnFirstLaunch shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class).putExtra("type", type)).setup().get();
        preview.findViewById(R.id.pickImageButton).performClick();
        // The pick is started for a result. receiveResult delivers RESULT_OK with picked as the
        // data, and the next started intent is the screen chosen for type, or the pick itself when
        // no screen follows.
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(preview).getNextStartedActivity();
    }

    static void drag(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and come 50 ms apart, with the move jumping
        // straight to the target. The idle runs the work the gesture posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gallery photo, yellow line over the reference (200 px), red line over the object (400 px) → 2 × 8.55 cm, then the card is shared. */
    @Test
    public void measureObjectInPhotoAndShareCard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // no DRuler folders yet
        // The reference name and its length of 8.55 cm go into the "DRuler" preferences before the
        // screen starts; commit writes them at once.
        app.getSharedPreferences("DRuler", Context.MODE_PRIVATE).edit()
                .putString("reference", "银行卡长边").putFloat("referenceLength", 8.55f).commit();
        Intent measure = pickInPreview(1, photo("pick.jpg", 300, 400, Color.BLUE));
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MeasureActivity.class, measure).setup().get();
        View ruler = activity.findViewById(R.id.rulerImageView);
        drag(ruler, 300, 120, 220, 120);          // yellow line: 20..220 = 200 px
        // The first complete fixes the yellow reference and switches the hint to the red line.
        activity.findViewById(R.id.strip_complete_tv).performClick();
        assertEquals("请用拖动红色参考线，使其覆盖测量物的两端", ((TextView) activity.findViewById(R.id.hint_tv)).getText().toString());
        drag(ruler, 300, 60, 420, 60);            // red line: 20..420 = 400 px
        activity.findViewById(R.id.strip_complete_tv).performClick();

        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("type", 0));
        // 200 px of yellow line stand for 8.55 cm, so the 400 px red line gives 400 / 200 × 8.55 =
        // 17.10 cm.
        assertEquals(17.10, done.getDoubleExtra("length", 0), 0.01);
        File saved = new File(done.getStringExtra("photoPath"));
        // The photo is saved under DRuler/images although only mounting was done here, so saving
        // makes the folder when it is missing.
        assertTrue(saved.getPath(), saved.getParent().endsWith("DRuler/images") && saved.length() > 0);

        Activity card = Robolectric.buildActivity(MeasureDoneActivity.class, done).setup().get();
        Bitmap composed = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.photoView)).getDrawable()).getBitmap();
        // The composed card is the ruler view plus 40 px of width and 280 px of height.
        assertEquals(ruler.getWidth() + 40, composed.getWidth());
        assertEquals(ruler.getHeight() + 280, composed.getHeight());
        // Share saves the card into DRuler/doneImages and offers it through a titled chooser; a
        // toast shows the saved path.
        card.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享给好友", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.getParent().endsWith("DRuler/doneImages") && shared.length() > 0);
        assertEquals("图片路径" + shared.getPath(), ShadowToast.getTextOfLatestToast());
    }

    /** A file manager's provider: its name holds "file", and it answers a picked photo's path in the _data column. */
    public static class FilesProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has one row whose _data value is the URI's path. The test builds its URI
            // from the authority plus the photo's absolute path, so that value is the file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The photo a measuring screen shows, as "width x height", or null. */
    private static String shown(Activity activity, int id) {
        // A null drawable means the screen loaded no picture.
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        return shown == null ? null : shown.getBitmap().getWidth() + "x" + shown.getBitmap().getHeight();
    }

    /** Content URIs from the gallery: a file manager's photo shows on both measuring screens; one whose query finds no row shows none and crashes nothing. */
    @Test
    public void pickContentUris() throws Exception {
        // The provider is registered under the authority used in the picked URI.
        Robolectric.setupContentProvider(FilesProvider.class, "com.example.fileprovider");
        Uri picked = Uri.parse("content://com.example.fileprovider" + photo("pick.jpg", 300, 400, Color.BLUE).getPath());
        assertEquals("300x400", shown(Robolectric.buildActivity(MeasureActivity.class, pickInPreview(1, picked)).setup().get(), R.id.rulerImageView));
        assertEquals("300x400", shown(Robolectric.buildActivity(MeasureAngleActivity.class, pickInPreview(2, picked)).setup().get(), R.id.angleProtractorImageView));

        // The test registers no provider for this authority; both screens must show no picture and
        // still start.
        Uri unknown = Uri.parse("content://media/external/images/media/7");
        assertNull(shown(Robolectric.buildActivity(MeasureActivity.class, pickInPreview(1, unknown)).setup().get(), R.id.rulerImageView));
        assertNull(shown(Robolectric.buildActivity(MeasureAngleActivity.class, pickInPreview(2, unknown)).setup().get(), R.id.angleProtractorImageView));
        // For type 3 the next started intent is still the pick, so no further screen was opened.
        assertEquals(Intent.ACTION_PICK, pickInPreview(3, unknown).getAction());   // animal recognition: only the gallery was opened
    }

    /** First launch: onCreate and onResume both ask for the camera; the platform cuts the second ask short with an empty answer, which grants nothing. */
    @Test
    public void cameraAskedOnFirstLaunch() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Request code 1024 with empty arrays grants nothing. The pick button gets no listener,
        // and the activity stays open instead of finishing.
        preview.onRequestPermissionsResult(1024, new String[0], new int[0]);
        assertFalse(preview.findViewById(R.id.pickImageButton).hasOnClickListeners());
        assertFalse(preview.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the camera is granted and the result repeats with it, the pick button gets its
        // listener.
        preview.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(preview.findViewById(R.id.pickImageButton).hasOnClickListeners());
    }
}
