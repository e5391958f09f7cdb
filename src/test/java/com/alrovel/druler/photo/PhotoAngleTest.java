/*
 * Checks the angle measuring screen. A gallery photo picked through PhotoMeasureTest.pickInPreview
 * with type 2 opens MeasureAngleActivity, a drag on the protractor changes the reading, and the
 * complete button saves the photo and starts MeasureDoneActivity. A second test pins
 * computeAngle's bearing for each of eight directions. The qualifiers fix the window at 360×640 dp
 * at xxhdpi, three pixels per dp, so the drag's pixel coordinates land on the same handle on every
 * run.
 */
package com.alrovel.druler.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.ui.MeasureAngleActivity;
import com.alrovel.druler.ui.MeasureDoneActivity;
import com.alrovel.druler.widget.MeasureAngleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoAngleTest {

    /** Robolectric lays the window out but never draws it: draws one frame, as the phone's screen would. */
    private static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; the degree label is read only after a frame
        // has been drawn.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The handles start as a right angle (up arm, right arm); dragging the top handle to up-right halves it; save → type 2 card. */
    @Test
    public void measureAngleOnPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // no DRuler folders yet
        Intent angle = PhotoMeasureTest.pickInPreview(2, PhotoMeasureTest.photo("pick.jpg", 400, 300, Color.GREEN));
        assertEquals(MeasureAngleActivity.class.getName(), angle.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MeasureAngleActivity.class, angle).setup().get();
        drawFrame(activity);
        TextView degree = activity.findViewById(R.id.degree_tv);
        // Before any drag the arms are a right angle, shown with one decimal.
        assertEquals("90.0°", degree.getText().toString());
        View protractor = activity.findViewById(R.id.angleProtractorImageView);
        PhotoMeasureTest.drag(protractor, 200, 200, 600, 200);   // top handle to 45° right of up
        drawFrame(activity);
        assertEquals("45.0°", degree.getText().toString());

        activity.findViewById(R.id.strip_complete_tv).performClick();
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureDoneActivity.class.getName(), done.getComponent().getClassName());
        // The card intent carries type 2, the angle as the int 45, and the path of a saved,
        // non-empty photo.
        assertEquals(2, done.getIntExtra("type", 0));
        assertEquals(45, done.getIntExtra("degree", 0));
        assertTrue(new File(done.getStringExtra("photoPath")).length() > 0);
    }

    /** Bearings clockwise from straight up, for every direction the arms can take. */
    @Test
    public void bearingsClockwiseFromUp() {
        // Screen y grows downward, so (0, −10) from the origin points up and gives 0, and (10, 0)
        // points right and gives 90; the bearings continue clockwise to 315 for up-left.
        assertEquals(0, MeasureAngleImageView.computeAngle(0, 0, 0, -10));
        assertEquals(45, MeasureAngleImageView.computeAngle(0, 0, 10, -10));
        assertEquals(90, MeasureAngleImageView.computeAngle(0, 0, 10, 0));
        assertEquals(135, MeasureAngleImageView.computeAngle(0, 0, 10, 10));
        assertEquals(180, MeasureAngleImageView.computeAngle(0, 0, 0, 10));
        assertEquals(225, MeasureAngleImageView.computeAngle(0, 0, -10, 10));
        assertEquals(270, MeasureAngleImageView.computeAngle(0, 0, -10, 0));
        assertEquals(315, MeasureAngleImageView.computeAngle(0, 0, -10, -10));
    }
}
