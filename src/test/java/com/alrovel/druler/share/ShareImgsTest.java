package com.alrovel.druler.share;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alrovel.druler.R;
import com.alrovel.druler.TestSupport;
import com.alrovel.druler.bean.ShareBean;
import com.alrovel.druler.ui.ImgsActivity;
import com.alrovel.druler.ui.ShareImgsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 测量分享: the shared pictures from getShareImgs, the next page at the list's end, a tap opens the pictures. */
@RunWith(RobolectricTestRunner.class)
public class ShareImgsTest {

    /** The stand-in's data with 25 shares (its own, repeated), so that a second page exists. */
    private static File dataWith25Shares() throws Exception {
        Path dir = Files.createTempDirectory("standin");
        for (String name : new String[]{"roms.json", "labels.json"}) {
            Files.copy(Path.of("stubs/standin", name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        JsonObject data = new JsonParser().parse(Files.readString(Path.of("stubs/standin/shares.json"))).getAsJsonObject();
        JsonArray own = data.getAsJsonArray("shares"), all = new JsonArray();
        for (int i = 0; i < 25; i++) {
            JsonObject share = own.get(i % own.size()).deepCopy().getAsJsonObject();
            share.addProperty("img_url", "https://www.measure-tools.example/shares/p" + i + ".jpg");
            all.add(share);
        }
        data.add("shares", all);
        Files.writeString(dir.resolve("shares.json"), data.toString(), StandardCharsets.UTF_8);
        return dir.toFile();
    }

    @Test
    public void listShowsPagesAndTapOpensThePictures() throws Exception {
        System.setProperty("standin.data", dataWith25Shares().getPath());
        StandInServer server = TestSupport.startServers(1);
        try {
            ShareImgsActivity activity = Robolectric.buildActivity(ShareImgsActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.share_list);
            ListAdapter rows = list.getAdapter();
            TestSupport.waitFor(() -> rows.getCount() > 0 ? true : null);
            assertEquals(20, rows.getCount());
            assertEquals("用户101", ((ShareBean) rows.getItem(0)).getAuthor());

            list.setSelection(19);
            TestSupport.waitFor(() -> rows.getCount() > 20 ? true : null);
            assertEquals(25, rows.getCount());

            shadowOf(list).performItemClick(22);
            Intent pictures = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImgsActivity.class.getName(), pictures.getComponent().getClassName());
            assertEquals(22, pictures.getIntExtra("position", -1));
            List<String> urls = (List<String>) pictures.getSerializableExtra("list");
            assertEquals(25, urls.size());
            assertEquals("https://www.measure-tools.example/shares/p22.jpg", urls.get(22));
        } finally {
            server.stop();
            System.clearProperty("standin.data");
        }
    }

    @Test
    public void unreachableServerGivesTheNetworkMessage() throws Exception {
        TestSupport.startServers(1).stop();
        ShareImgsActivity activity = Robolectric.buildActivity(ShareImgsActivity.class).setup().get();
        assertEquals("获取数据失败，请检查您的网络", TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_empty).getVisibility());
    }
}
