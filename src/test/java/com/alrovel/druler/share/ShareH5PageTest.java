package com.alrovel.druler.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.ui.H5Activity;
import com.alrovel.druler.widget.DistinguishDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** H5Activity loads the page its callers name: an encyclopedia entry from a recognition. */
@RunWith(RobolectricTestRunner.class)
public class ShareH5PageTest {

    private static H5Activity open(Intent sent) {
        assertEquals(H5Activity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(H5Activity.class, sent).setup().get();
    }

    private static void assertLoads(H5Activity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.h5_title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.h5_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void encyclopediaEntryFromARecognition() {
        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        DistinguishDialog dialog = new DistinguishDialog(preview,
                "{\"result\":[{\"name\":\"熊猫\",\"score\":\"0.98\"},{\"name\":\"小熊猫\",\"score\":\"0.01\"}]}", null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = dialog.findViewById(R.id.result_list);
        shadowOf(results).performItemClick(1);
        assertLoads(open(shadowOf(preview).getNextStartedActivity()), "小熊猫", "https://baike.baidu.com/item/小熊猫");
    }
}
