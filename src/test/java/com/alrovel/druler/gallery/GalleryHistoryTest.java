/*
 * Drives the saved-measurement gallery screen under Robolectric, using real files on the shadowed
 * external storage. mountStorage runs before each test so the app's folders exist and root points
 * at the DRuler folder that file() writes into. The first test seeds two cards and one photo, then
 * walks a single screen through viewing, multi-selection, sharing, background deletion and
 * long-press select mode. The second test starts with no images and checks the way to the camera
 * screen. Assertions read button labels through text(), so the order of clicks and looper idles
 * matters.
 */
package com.alrovel.druler.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.TestSupport;
import com.alrovel.druler.bean.ImageBean;
import com.alrovel.druler.ui.MeasurePictureDetailActivity;
import com.alrovel.druler.ui.MeasuredHistoryActivity;
import com.alrovel.druler.ui.PreviewActivity;
import com.alrovel.druler.util.RulerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryHistoryTest {
    /**
     * The DRuler folder on external storage; it is set in mountStorage and is the parent of every
     * file that file() seeds.
     */
    private File root;

    @Before
    public void mountStorage() {
        // Storage is marked mounted before createAppDirs runs, so the app's folders can be made on
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RulerUtils.createAppDirs(RuntimeEnvironment.getApplication());
        // This must name the folder whose subfolders file() writes into; FileOutputStream throws
        // if a subfolder is missing.
        root = new File(Environment.getExternalStorageDirectory(), "DRuler");
    }

    /**
     * Creates a file at path under root and returns it. The three bytes only make the file
     * non-empty.
     */
    private File file(String path) throws Exception {
        File f = new File(root, path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        }
        return f;
    }

    /**
     * Reads the text of the TextView with the given id; the tests use it to follow the labels of
     * the edit, select-all and delete buttons.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lists the saved cards and photos, opens one, then selects, shares and deletes. */
    @Test
    public void browseShareAndDelete() throws Exception {
        // The folders hold two cards in doneImages, one with an upper-case .JPG extension, and one
        // photo in images. With notes.txt beside them, the expected count of three shows that both
        // extensions are listed and the text file is skipped.
        File card = file("doneImages/DRuler1.jpeg");
        File card2 = file("doneImages/DRuler2.JPG");
        File photo = file("images/DRuler3.jpeg");
        file("doneImages/notes.txt");
        Activity activity = Robolectric.buildActivity(MeasuredHistoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.image_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // The photo from images sits at the last position, index 2; this test does not fix the
        // order of the two cards.
        assertEquals(photo.getPath(), ((ImageBean) grid.getAdapter().getItem(2)).getImagePath());

        // Tapping a cell outside select mode starts the detail viewer. Its intent is built into a
        // real activity so that the viewer's share button can be pressed.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasurePictureDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(MeasurePictureDetailActivity.class, detail).setup().get();
        viewer.findViewById(R.id.shareLayout).performClick();
        // The viewer's share starts an activity whose wrapped EXTRA_INTENT sends the one photo as
        // a file URI.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Edit enters select mode. The edit label turns to 完成, and delete and share stay disabled
        // while nothing is selected.
        activity.findViewById(R.id.edit_Tv).performClick();
        assertEquals("完成", text(activity, R.id.edit_Tv));
        assertFalse(activity.findViewById(R.id.delete_Tv).isEnabled());
        assertFalse(activity.findViewById(R.id.share_Tv).isEnabled());
        activity.findViewById(R.id.selectAll_Tv).performClick();
        // Idling the main looper lets the select-all work update the labels before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消全选", text(activity, R.id.selectAll_Tv));
        assertEquals("删除(3)", text(activity, R.id.delete_Tv));
        // The cards' order in the adapter is not fixed, so card2's cell is found by path: index 0
        // if that item holds card2, otherwise 1.
        int kept = card2.getPath().equals(((ImageBean) grid.getAdapter().getItem(0)).getImagePath()) ? 0 : 1;
        grid.getChildAt(kept).findViewById(R.id.image_checked).performClick();   // keep card2
        assertEquals("全选", text(activity, R.id.selectAll_Tv));
        assertEquals("删除(2)", text(activity, R.id.delete_Tv));

        // With two items selected, share starts an activity wrapping ACTION_SEND_MULTIPLE, with
        // both file URIs in an EXTRA_STREAM list.
        activity.findViewById(R.id.share_Tv).performClick();
        Intent multiple = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        ArrayList<Uri> streams = multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(Uri.fromFile(card)) && streams.contains(Uri.fromFile(photo)));

        // Deletion runs off the main thread. The loop polls up to 500 times at 10 ms, about 5 s,
        // until both selected files are gone.
        activity.findViewById(R.id.delete_Tv).performClick();
        for (int i = 0; i < 500 && (card.exists() || photo.exists()); i++) {
            Thread.sleep(10);   // the delete thread at work
        }
        // The extra 100 ms gives the delete thread time past the file removal. The looper is still
        // paused, so nothing handed to the main thread has run yet.
        Thread.sleep(100);
        assertEquals(grid.getChildCount(), grid.getAdapter().getCount());   // the cells shown and the adapter agree until the main thread updates both
        // The lambda gives null while the edit label still differs from 编辑, and true once select
        // mode has ended after the delete.
        TestSupport.waitFor(() -> "编辑".equals(text(activity, R.id.edit_Tv)) ? true : null);
        assertFalse(card.exists() || photo.exists());
        assertTrue(card2.exists());
        // Only card2 was left unselected, so it alone remains in the adapter.
        assertEquals(1, grid.getAdapter().getCount());

        View first = grid.getChildAt(0);   // press and hold the remaining photo
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        // A down event at the cell's centre, 1 s of looper time and then an up event make a long
        // press, which turns select mode back on.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("完成", text(activity, R.id.edit_Tv));
        activity.onBackPressed();   // Back leaves select mode first
        assertEquals("编辑", text(activity, R.id.edit_Tv));
        // Back in select mode only ends select mode; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    /** No saved photo: the empty text is shown, and tapping it opens the camera 1 s later. */
    @Test
    public void emptyGalleryLeadsToCamera() {
        // With no files seeded, the empty label is visible and the grid is gone.
        Activity activity = Robolectric.buildActivity(MeasuredHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noImage_Tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_grid).getVisibility());
        activity.findViewById(R.id.noImage_Tv).performClick();
        // The camera screen starts only after a 1 s delay, so the looper is advanced by 1 s before
        // the started intent is read; after that the gallery finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
