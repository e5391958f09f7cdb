/*
 * Collects a feedback text and gallery pictures and hands both to another app through a share
 * chooser. Each picked picture is copied into the cache folder for its thumbnail, while its
 * content address is kept for sending, and the two lists grow in step. The add tile stays last in
 * the grid list, so new pictures go just before it.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.UploadPicAdapter;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.bean.UploadPicBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 我有话说: a feedback text with pictures from the gallery, sent through the system's share dialog
 * (the app has no feedback server). The pictures show in a grid ending with the add tile.
 */
public class AdviceActivity extends KeyboardBaseActivity {
    /**
     * Ties the gallery result back to pickPicture; results with other codes are ignored.
     */
    private static final int REQUEST_PICK_PICTURE = 1;

    private EditText adviceText;
    private UploadPicAdapter adapter;
    /** Thumbnails (copies in the cache folder) followed by the add tile. */
    private List<UploadPicBean> pictures = new ArrayList<>();
    /** The gallery addresses of the pictures, in the same order; these are shared. */
    private ArrayList<Uri> pictureUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        adviceText = (EditText) findViewById(R.id.advice_text);

        // The add tile goes in first, so the grid is never empty and the tile is last from the
        // start.
        UploadPicBean addTile = new UploadPicBean();
        addTile.setAdd(true);
        pictures.add(addTile);
        adapter = new UploadPicAdapter(pictures, this);
        adapter.setOnAddClickListener(new UploadPicAdapter.AddClickListener() {
            @Override
            public void onAddClick() {
                pickPicture();
            }
        });
        RecyclerView grid = (RecyclerView) findViewById(R.id.advice_pics);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(adapter);

        findViewById(R.id.advice_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void pickPicture() {
        // Any app that can return an image content address may answer; the chosen address arrives
        // in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Throws when no app handles the request; the toast is shown instead.
        try {
            startActivityForResult(intent, REQUEST_PICK_PICTURE);
        } catch (Exception e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and answers without an address add nothing.
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The thumbnail adapter loads from a file path, so the picture is copied into the cache.
        File file = new File(getCacheDir(), "advice_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB blocks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            // On failure neither list changes, so thumbnails and addresses stay aligned.
            return;
        }
        UploadPicBean picture = new UploadPicBean();
        picture.setFilePath(file.getAbsolutePath());
        // Inserts before the add tile: [p1, p2, add] has size 3, so the new picture goes to index
        // 2, giving [p1, p2, p3, add].
        pictures.add(pictures.size() - 1, picture);
        pictureUris.add(uri);
        adapter.notifyDataSetChanged();
    }

    private void send() {
        String text = adviceText.getText().toString().trim();
        // A message needs text or at least one picture; whitespace-only text counts as empty after
        // trim.
        if (text.length() == 0 && pictureUris.isEmpty()) {
            Toast.makeText(this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // Text only uses a single plain-text share; with pictures, all addresses go as a stream
        // list.
        if (pictureUris.isEmpty()) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictureUris);
            // Grants the receiving app read access to the content addresses in the stream list.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The chooser asks every time which app sends the feedback.
            startActivity(Intent.createChooser(intent, "发送反馈"));
        } catch (Exception e) {
            Toast.makeText(this, "没有可用的分享应用", Toast.LENGTH_SHORT).show();
        }
    }
}
