package com.alrovel.druler.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovel.druler.R;
import com.alrovel.druler.ui.AdviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 我有话说: a text with a gallery picture goes to the system share dialog; nothing typed gives a message. */
@RunWith(RobolectricTestRunner.class)
public class ShareAdviceTest {

    @Test
    public void textAndPictureGoToTheShareDialog() {
        AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.advice_text)).setText("  刻度不清  ");
        RecyclerView pictures = (RecyclerView) activity.findViewById(R.id.advice_pics);
        View add = pictures.getChildAt(0).findViewById(R.id.iv_icon);
        assertNotEquals(Color.WHITE, ((BitmapDrawable) add.getBackground()).getBitmap().getPixel(0, 0)); // shows on the white screen
        add.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures.getAdapter().getItemCount());

        activity.findViewById(R.id.advice_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("刻度不清", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList(picture), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textAloneIsSentAsTextAndNothingGivesAMessage() {
        AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.advice_text);
        text.setText("   ");
        activity.findViewById(R.id.advice_send).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        text.setText("希望加个量角器");
        activity.findViewById(R.id.advice_send).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("希望加个量角器", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
