package com.alrovel.druler;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alrovel.druler.ui.AboutActivity;
import com.alrovel.druler.ui.HuiLvActivity;
import com.alrovel.druler.ui.ImageDetail;
import com.alrovel.druler.ui.MeasureEgsActivity;
import com.alrovel.druler.ui.RedGreenActivity;
import com.alrovel.druler.widget.FlashlightDialog;
import com.alrovel.druler.widget.PinchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24 and J27: the screens nothing in the app starts, and the about page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void redGreenTestStartsWithItsDialogAndItsCardEndsIt() {
        RedGreenActivity activity = Robolectric.buildActivity(RedGreenActivity.class).setup().get();
        FlashlightDialog dialog = (FlashlightDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm_card).performClick(); // this card reports onCancel
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orphanViewersAndTheAboutPageOpen() {
        Activity detail = Robolectric.buildActivity(ImageDetail.class,
                new Intent().putExtra("url", "file:///sdcard/DRuler/images/a.jpg")).setup().get();
        assertTrue(detail.findViewById(R.id.image) instanceof PinchImageView);
        Robolectric.buildActivity(MeasureEgsActivity.class).setup().get().findViewById(R.id.backLayout).performClick();
        Robolectric.buildActivity(HuiLvActivity.class).setup();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本：1.3", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
