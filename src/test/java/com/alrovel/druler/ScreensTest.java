/*
 * Builds two screens directly and checks what they show at once: RedGreenActivity opens a
 * FlashlightDialog during setup, whose two cards either finish the activity or only close the
 * dialog, and ImgsActivity pages through the URLs passed in its intent.
 * ShadowDialog.getLatestDialog always refers to the dialog shown last, so each check reads the
 * dialog of the activity just built.
 */
package com.alrovel.druler;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.alrovel.druler.ui.ImgsActivity;
import com.alrovel.druler.ui.RedGreenActivity;
import com.alrovel.druler.widget.FlashlightDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Screens nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void redGreenTestStartsWithItsDialogThatEndsOrOpensIt() {
        RedGreenActivity activity = Robolectric.buildActivity(RedGreenActivity.class).setup().get();
        FlashlightDialog dialog = (FlashlightDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm_card).performClick(); // this card reports onCancel
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first one is already finishing; its dialog is a
        // new one and is fetched again.
        RedGreenActivity staying = Robolectric.buildActivity(RedGreenActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_card).performClick(); // onConfirm: hideLoading
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nothing is left over the test
        assertFalse(staying.isFinishing());
    }

    @Test
    public void imagePagerOpensOnTheGivenPosition() {
        // The pager's page count comes from the size of the "list" extra, and its current item
        // from the "position" extra.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("file:///sdcard/a.jpg", "file:///sdcard/b.jpg", "file:///sdcard/c.jpg"));
        ViewPager pager = Robolectric.buildActivity(ImgsActivity.class,
                new Intent().putExtra("list", urls).putExtra("position", 2)).setup().get().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
