/*
 * Shows measured pictures from two folders under external storage in a grid, with a browse mode
 * that opens a picture's details and an editing mode for selecting, sharing and deleting. The int
 * mode field, the button labels and each ImageBean's selected flag together make up the screen's
 * state, and several handlers decide what to do by reading a button's current label. Deletion
 * removes files on a worker thread, then posts the list change and a mode reset back through the
 * handler. With no pictures, tapping the empty notice plays an explosion effect and, a second
 * later, moves on to the preview screen.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.ImageGridAdapter;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.bean.ImageBean;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.DialogHelper;

import tyrantgit.explosionfield.ExplosionField;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 已测图片记录
 */
public class MeasuredHistoryActivity extends KeyboardBaseActivity {

    private GridView imageGrid;
    private RelativeLayout backLayout;
    private TextView emptyView;
    private TextView editButton;
    private TextView deleteButton;
    private TextView shareButton;
    private TextView selectAllButton;

    /**
     * This list is handed to the adapter when it is built, and the code then changes it in place
     * (removal, selected flags) and calls notifyDataSetChanged so the grid redraws.
     */
    private List<ImageBean> images = new ArrayList<>(); // 图片列表
    private ImageGridAdapter imageAdapter;

    // 1: browsing, 2: editing (selection enabled)
    private int mode = 1;
    /**
     * Attached to the window in initViews and used only for the effect on the empty notice.
     */
    private ExplosionField tipHelper;
    /**
     * Both paths are appended to the external storage root; doneImagesDir is passed to loadImages,
     * which also reads imagesDir itself.
     */
    private String doneImagesDir = "/DRuler/doneImages";
    private String imagesDir = "/DRuler/images";

    /**
     * Built as a field while the activity is constructed, so its messages and posted runnables run
     * on the main thread; what 1 ends a deletion and what 2 leaves for the preview screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Arrives after the removal runnable queued just before it, so images.size()
                    // already counts only the survivors; for example, deleting all 3 of 3 pictures
                    // leaves size 0, which hides the grid and shows the notice.
                    DialogHelper.dismissSharedDialog();
                    mode = 1;
                    imageAdapter.setMode(mode);
                    editButton.setText("编辑");
                    deleteButton.setText("");
                    shareButton.setText("");
                    selectAllButton.setText("");
                    if (images.size() > 0) {
                        imageGrid.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        imageGrid.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // After an earlier message 2 or Back the screen is finishing, and nothing opens.
                    if (isFinishing()) {
                        break;
                    }
                    Intent previewIntent = new Intent();
                    previewIntent.setClass(MeasuredHistoryActivity.this, PreviewActivity.class);
                    RulerUtils.startActivityWithAnim(MeasuredHistoryActivity.this, previewIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measured);
        // Must run before bindListeners, which uses the views and the adapter created here.
        initViews();
        bindListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tipHelper = ExplosionField.attach2Window(this);
        imageGrid = (GridView) findViewById(R.id.image_grid);
        editButton = (TextView) findViewById(R.id.edit_Tv);
        deleteButton = (TextView) findViewById(R.id.delete_Tv);
        shareButton = (TextView) findViewById(R.id.share_Tv);
        selectAllButton = (TextView) findViewById(R.id.selectAll_Tv);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        emptyView = (TextView) findViewById(R.id.noImage_Tv);

        // Pictures from doneImagesDir come first, then those from imagesDir; if both folders are
        // missing or hold no images, the list is empty and the notice shows instead of the grid.
        images = loadImages(doneImagesDir);
        if (images.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        imageAdapter = new ImageGridAdapter(this, images, R.layout.item_grid_image);
        imageGrid.setAdapter(imageAdapter);
    }

    /**
     * bind listeners of the grid and the buttons
     */
    private void bindListeners() {
        imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Picasso requests tagged "GridView" resume when the grid is idle or follows a
                // finger, and pause during any other state, which is a fling.
                Picasso imageLoader = Picasso.with(MeasuredHistoryActivity.this);
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        imageLoader.resumeTag("GridView");
                        break;
                    default:
                        imageLoader.pauseTag("GridView");
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	Log.e("test", "OnItemClick");
                // Only browse mode opens the detail screen, passing the tapped picture's path as
                // "picturePath"; in editing mode this listener does nothing.
                if (mode == 1) {
                    Intent intent = new Intent();
                    intent.setClass(MeasuredHistoryActivity.this, MeasurePictureDetailActivity.class);
                    intent.putExtra("picturePath", images.get(position).getImagePath());
                    RulerUtils.startActivityWithAnim(MeasuredHistoryActivity.this, intent);
                }
            }
        });
        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters editing mode from browsing, and returning true consumes the
                // event so no item click follows it.
                if (mode == 1) {
                    mode = 2;
                    imageAdapter.setMode(mode);
                    editButton.setText("完成");
                    deleteButton.setText("删除");
                    shareButton.setText("分享");
                    selectAllButton.setText("全选");
                }
                return true;
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label stands for the current mode: "编辑" enters editing and "完成" leaves it.
                // Entering this way also disables delete and share until something is selected.
                if ("编辑".equals(editButton.getText().toString())) {
                    mode = 2;
                    imageAdapter.setMode(mode);
                    editButton.setText("完成");
                    deleteButton.setText("删除");
                    shareButton.setText("分享");
                    deleteButton.setEnabled(false);
                    shareButton.setEnabled(false);
                    selectAllButton.setText("全选");
                } else if ("完成".equals(editButton.getText().toString())) {
                    mode = 1;
                    // Clears every selected flag, so the next time editing starts no picture is
                    // still selected.
                    deselectAll();
                    imageAdapter.setMode(mode);
                    editButton.setText("编辑");
                    deleteButton.setText("");
                    shareButton.setText("");
                    selectAllButton.setText("");
                }
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label toggles between selecting and clearing all; both only change flags, so
                // the grid is refreshed afterwards.
                if ("全选".equals(selectAllButton.getText().toString())) {
                    selectAll();
                } else {
                    deselectAll();
                }
                imageAdapter.notifyDataSetChanged();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole list is passed, and shareImages picks out the selected entries.
                shareImages(images);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelected();
            }
        });
        imageAdapter.setOnSelectChangedListener(new ImageGridAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                // Three cases: none selected disables delete and share and greys them; some
                // selected shows the count, for example "删除(2)" with 2 of 5, and keeps "全选"; all
                // selected, say 5 of 5, shows "删除(5)" and switches the label to "取消全选".
                int selectedNumber = countSelected();
                Log.e("test", selectedNumber + ":" + images.size());
                if (selectedNumber == 0) {
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                    deleteButton.setTextColor(Color.parseColor("#666666"));
                    shareButton.setTextColor(Color.parseColor("#666666"));
                    shareButton.setEnabled(false);
                    selectAllButton.setText("全选");
                }
                else {
	                if(selectedNumber != images.size()) {
	                    selectAllButton.setText("全选");
	                    deleteButton.setText("删除(" + selectedNumber + ")");
	                    deleteButton.setEnabled(true);
	                    shareButton.setEnabled(true);
	                    deleteButton.setTextColor(Color.parseColor("#000000"));
	                    shareButton.setTextColor(Color.parseColor("#000000"));
	                } else {
	                    deleteButton.setText("删除(" + selectedNumber + ")");
	                    deleteButton.setEnabled(true);
	                    shareButton.setEnabled(true);
	                    deleteButton.setTextColor(Color.parseColor("#000000"));
	                    shareButton.setTextColor(Color.parseColor("#000000"));
	                    selectAllButton.setText("取消全选");
	                }
                }
            }

        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is delayed by 1000 ms, so the explosion effect plays before the
                // preview screen opens.
                tipHelper.explode(emptyView);
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        });
    }

    /**
     * check the number of selected images
     */
    private int countSelected() {
        // Scans the whole list each time, so the result always matches the current flags,
        // including after a removal.
        int count = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * deselect all
     */
    private void deselectAll() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setSelect(false);
        }
    }

    /**
     * select all
     */
    private void selectAll() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setSelect(true);
        }
    }

    /**
     * share images
     */
    private void shareImages(List<ImageBean> images) {
        // Only selected entries become file Uris; with none selected the list is empty, although
        // the button is then normally disabled.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();   //传递多张图，则需要用ArrayList保存
        for (ImageBean image : images) {
            File file = new File(image.getImagePath());
            if (image.isSelect()) {
                Uri uri = Uri.fromFile(file);
                imageUris.add(uri);
            }
        }

        // ACTION_SEND_MULTIPLE with EXTRA_STREAM carries all the Uris at once, and the chooser
        // lets the user pick the receiving app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "你好 ");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "我是标题");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MeasuredHistoryActivity.this.startActivity(Intent.createChooser(shareIntent, "请选择"));
    }

    /**
     * judge if a file is image
     */
    public boolean isImageFile(String name) {
        // Takes the text after the last dot and lowercases it, so "/x/IMG.JPG" gives "jpg" and is
        // accepted; with no dot, lastIndexOf returns -1, the whole name is compared, and a name
        // like "photo" is rejected.
        String fileEnds = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        if ("jpg".equals(fileEnds) || "png".equals(fileEnds) || "gif".equals(fileEnds) || "jpeg".equals(fileEnds)
                || "bmp".equals(fileEnds)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * delete selected images
     */
    public void deleteSelected() {
        // The dialog stays up until message 1 dismisses it at the end of the deletion.
        DialogHelper.showDialog(this, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Files are deleted off the main thread, and only the selected ones; the list
                // itself is not changed here.
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).isSelect()) {
                        RulerUtils.deleteFile(images.get(i).getImagePath());
                    }
                }
                // The list is the grid adapter's, so entries are removed on the main thread, and
                // the grid is told at once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<ImageBean> it = images.iterator();
                        while (it.hasNext()) {
                            ImageBean image = it.next();
                            if (image.isSelect()) {
                                it.remove();
                            }
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                // Sent after the post, so it is handled after the removal runnable and sees the
                // shortened list.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * load image paths from phone
     */
    public List<ImageBean> loadImages(String dir) {
        // Builds a new list rather than filling the field; initViews assigns the result.
        List<ImageBean> images = new ArrayList<ImageBean>();
        ImageBean mImageBean = null;
        // listFiles returns null when the folder does not exist or cannot be read, so that folder
        // is skipped.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (isImageFile(file.getPath())) {
                    mImageBean = new ImageBean();
                    mImageBean.setImagePath(file.getPath());
                    images.add(mImageBean);
                }
            }
        }

        // The second folder always comes from the imagesDir field, whatever dir the caller passed.
        File[] imageFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + imagesDir)
                .listFiles();
        if (imageFiles != null) {
            for (int i = 0; i < imageFiles.length; i++) {
                File file = imageFiles[i];
                if (isImageFile(file.getPath())) {
                    mImageBean = new ImageBean();
                    mImageBean.setImagePath(file.getPath());
                    images.add(mImageBean);
                }
            }
        }
        Log.e("test", "" + images.toString());
        return images;
    }

    @Override
    public void onBackPressed() {
        // In editing mode Back leaves editing and clears the selection instead of closing the
        // screen; only in browse mode does it finish the activity.
        if (mode == 2) {
            mode = 1;
            deselectAll();
            imageAdapter.setMode(mode);
            editButton.setText("编辑");
            deleteButton.setText("");
            shareButton.setText("");
            selectAllButton.setText("");
        } else {
            super.onBackPressed();
        }
    }
}
