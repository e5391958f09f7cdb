/*
 * Runs the camera preview screen that takes or picks a photo and routes it by the integer "type"
 * extra. Types 1 and 2 hand the photo's URI to a measuring screen, and types 3 and 4 send the
 * bitmap to a background classifier and show its JSON in a result dialog. Setup waits for the
 * camera permission: initViews, then bindListeners. After that, surface callbacks and onResume
 * open the camera through the shared CameraManager. Results return as messages to the
 * ResultHandler kept in handler. The flags paused and cameraStarted, with handler being null or
 * not, decide when the camera is opened or released.
 */
package com.alrovel.druler.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.Techniques;
import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.callback.SensorCallback;
import com.alrovel.druler.util.BaiduImageClassifier;
import com.alrovel.druler.util.CameraManager;
import com.alrovel.druler.util.DeviceInfo;
import com.alrovel.druler.util.ImageUtils;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.DialogHelper;
import com.alrovel.druler.widget.DistinguishDialog;
import com.alrovel.druler.widget.MeasureResultDialog;

import java.io.File;
import java.util.Timer;

public class PreviewActivity extends KeyboardBaseActivity implements SurfaceHolder.Callback {

    private RelativeLayout backLayout;
    private View pickImageButton, flashButton, captureButton, feedbackButton;
    private SurfaceView previewSurface;
    private SharedPreferences prefs;
    private TextView hintView, referenceView, flipHintView, titleView;
    /**
     * Set by onPause and when a result dialog opens, cleared by onResume and by the dialog's
     * cancel. While true, surfaceCreated does not open the camera.
     */
    private boolean paused;
    private boolean flashOn;
    /**
     * True from surfaceCreated until surfaceDestroyed, meaning the surface exists and startPreview
     * can open the camera on it directly instead of waiting for the callback.
     */
    private boolean cameraStarted;
    private boolean cameraReady;
    /**
     * Non-null only while the camera is open. openCamera creates it and releaseHandler nulls it.
     * Background recognizers and the preview tap check it to decide whether to deliver anything.
     */
    public ResultHandler handler;
    private Timer focusTimer;
    /**
     * Size and offsets of the preview in pixels, computed once by setupPreviewLayout.
     */
    int previewWidth, previewHeight, previewLeftMargin, previewTopMargin;

    /**
     * From the "type" extra, default 1. 1 and 2 lead to measuring screens, 3 and 4 to animal and
     * plant recognition. Any other value disables the follow-up after a capture or pick.
     */
    private int captureType;
    /**
     * Bitmap handed to the classifier thread, set just before recognizeAnimal or recognizePlant is
     * called.
     */
    private Bitmap pendingBitmap;
    private DistinguishDialog resultDialog;
    /**
     * File path passed on to MeasureDoneActivity when a recognition result is confirmed.
     */
    private String photoPath;
    private MeasureResultDialog helpDialog;

    /**
     * Any PackageManager.PERMISSION_DENIED entry fails the check. An empty array would
     * pass, so onRequestPermissionsResult returns on one before calling this.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes the SurfaceView to the largest 4:3 portrait rectangle that fits the screen width and
     * the height left after 150dp of controls, and centres it. It also records the matching
     * landscape picture size in CameraManager's static fields for later captures.
     */
    private void setupPreviewLayout() {
        this.cameraStarted = false;
        this.handler = null;
        this.flashOn = false;
        this.cameraReady = true;
        this.paused = false;
        CameraManager.getInstance(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.cameraReady = true;
        int screenWidth = CameraManager.getScreenWidth(this);
        // Example: a 1080x2340 screen at density 3 loses 450px, leaving 1890.
        int availableHeight = (int) (CameraManager.getScreenHeight(this) - RulerUtils.dpToPx(this, 150.0F));
        this.previewWidth = screenWidth;
        this.previewHeight = availableHeight;
        // 按4:3比例缩小预览区域
        if (previewHeight * 3 > previewWidth * 4) {
            // Continuing the example: 1890*3=5670 > 1080*4=4320, so the area is too tall and the
            // height becomes 4*1080/3=1440. A wide screen takes the other branch and narrows the
            // width to 3/4 of the height.
            previewHeight = (int) (4 * (double) previewWidth / 3);
        } else if (previewHeight * 3 < previewWidth * 4) {
            previewWidth = (int) (3 * (double) previewHeight / 4);
        }
        // Centres the shrunk rectangle. In the example the left margin is (1080-1080)/2=0 and the
        // top margin is (1890-1440)/2=225.
        previewLeftMargin = (screenWidth - previewWidth) / 2;
        previewTopMargin = (availableHeight - previewHeight) / 2;
        // 最佳分辨率横屏4:3
        CameraManager.bestPictureSize = new Point(previewHeight, previewWidth);
        CameraManager.defaultPictureSize = new Point(1440, 1080);
        CameraManager.screenRatio = 1.33333333;
        // The surface's parent is treated as a FrameLayout, so the margins position it absolutely.
        FrameLayout.LayoutParams lp_surfaceview = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        lp_surfaceview.leftMargin = previewLeftMargin;
        lp_surfaceview.topMargin = previewTopMargin;
        previewSurface.setLayoutParams(lp_surfaceview);
    }

    /**
     * Help dialog whose confirm action copies a fixed text to the clipboard and starts another
     * app's launcher activity by explicit package and class. The cancel action only dismisses the
     * dialog.
     */
    public void showHelpDialog() {
        helpDialog = new MeasureResultDialog(this, new SensorCallback() {
            @Override
            public void onStart() {
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                manager.setText("示例资讯");
                try {
                    // NEW_TASK because the target belongs to another app.
                    // ActivityNotFoundException is the only failure handled, which covers the case
                    // where that app is not installed.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    Toast.makeText(PreviewActivity.this, "【示例资讯】已复制到您粘贴板", Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PreviewActivity.this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
                }
                // Dismissed on both the success and failure paths.
                helpDialog.dismiss();
            }

            @Override
            public void onStop() {
                helpDialog.dismiss();
            }
        }, false);
        helpDialog.show();
        helpDialog.setTexts("帮助", "关注【示例资讯】公众号，点击【D尺子】菜单，获取最新操作手册", "不需要", "打开微信");
        helpDialog.adjustWidth();
    }

    /**
     * Stops and releases the shared camera, then drops the handler. Callers are onPause,
     * onDestroy, surfaceDestroyed and the result dialogs.
     */
    private void releaseCamera() {
        if (flashOn) {
            // Only ever clears the flag, so updateFlashButton shows the "off" icon after the
            // camera is reopened.
            flashOn = !flashOn;
        }
        CameraManager.getInstance(this).stopPreview();
        CameraManager.getInstance(this).release();
        // Nulling the handler makes in-flight recognizer results get dropped. It also makes the
        // next openCamera build a fresh handler that restarts the preview.
        releaseHandler();
    }

    /**
     * previewSurface stays null until initViews runs after the permission is granted. Until then
     * onResume does nothing here.
     */
    private boolean startPreviewIfReady() {
        if (previewSurface == null) {
            return false;
        }
        startPreview();
        return true;
    }

    /**
     * Opens the camera at once if the surface already exists. Otherwise it registers for
     * surfaceCreated, which opens it later.
     */
    private void startPreview() {
        Log.d("test", "beginPreview");
        SurfaceHolder holder = previewSurface.getHolder();
        if (cameraStarted) {
            openCamera(holder);
        } else {
            // The callback is added only when cameraStarted is false, that is, before the first
            // surfaceCreated or after surfaceDestroyed.
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        updateFlashButton();
    }

    /**
     * Finds the views, then adapts the hints and title to captureType. It must run before
     * bindListeners and startPreviewIfReady, which use these fields.
     */
    private void initViews() {
        prefs = getSharedPreferences("DRuler", MODE_PRIVATE);
        previewSurface = findViewById(R.id.previewSurface);
        flashButton = findViewById(R.id.flashButton);
        pickImageButton = findViewById(R.id.pickImageButton);
        captureButton = findViewById(R.id.captureButton);
        feedbackButton = findViewById(R.id.feedbackButton);
        backLayout = findViewById(R.id.backRL);

        hintView = findViewById(R.id.hintView);
        referenceView = findViewById(R.id.reference);
        flipHintView = findViewById(R.id.flipView);
        titleView = findViewById(R.id.title);

        Intent intent = getIntent();
        // Missing extra means type 1, the length measurement layout, which keeps all hints
        // visible.
        captureType = intent.getIntExtra("type", 1);
        if (captureType == 2) {
            referenceView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            flipHintView.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.GONE);
            titleView.setText("拍照测量角度");
        } else if (captureType == 1) {
            // The hint blinks for 1000ms per cycle and repeats 100 times.
            YoYo.AnimationComposer flashAnim = YoYo.with(Techniques.Flash);
            flashAnim.duration(1000L);
            flashAnim.repeat(100);
            flashAnim.pivot(Float.MAX_VALUE, Float.MAX_VALUE);
            flashAnim.interpolate(new AccelerateDecelerateInterpolator());
            flashAnim.playOn(hintView);

            YoYo.AnimationComposer flipInAnim = YoYo.with(Techniques.FlipInY);
            flipInAnim.duration(2000L);
            flipInAnim.pivot(Float.MAX_VALUE, Float.MAX_VALUE);
            flipInAnim.interpolate(new AccelerateDecelerateInterpolator());
            // The flip-out is chained in the flip-in's end callback, so the flip hint appears and
            // then disappears, 2 seconds each.
            flipInAnim.onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    YoYo.AnimationComposer flipOutAnim = YoYo.with(Techniques.FlipOutY);
                    flipOutAnim.duration(2000L);
                    flipOutAnim.pivot(Float.MAX_VALUE, Float.MAX_VALUE);
                    flipOutAnim.interpolate(new AccelerateDecelerateInterpolator());
                    flipOutAnim.playOn(flipHintView);
                }
            });
            flipInAnim.playOn(flipHintView);
        } else if (captureType == 3) {
            referenceView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            flipHintView.setVisibility(View.GONE);
            hintView.setText("请为欲识别的动物拍一张照片(图片识别技术由百度AI提供)");
            feedbackButton.setVisibility(View.GONE);
            titleView.setText("动物识别");
        } else if (captureType == 4) {
            referenceView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            flipHintView.setVisibility(View.GONE);
            hintView.setText("请为欲识别的植物拍一张照片(图片识别技术由百度AI提供)");
            feedbackButton.setVisibility(View.GONE);
            titleView.setText("植物识别");
        }
        // Done last so the preview surface found above gets its computed size.
        setupPreviewLayout();
    }

    /**
     * Wires the buttons. Picked images and reference choices come back through onActivityResult
     * with request codes 1 and 2. A capture returns to handler as message 2.
     */
    private void bindListeners() {
        pickImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 is handled in onActivityResult, which routes the picked image by
                // captureType.
                startActivityForResult(intent, 1);
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flashOn = !flashOn;
                // The flag is flipped first, and both the camera and the icon follow its new
                // value.
                CameraManager.getInstance(PreviewActivity.this).setFlashEnabled(flashOn);
                if (!flashOn) {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_off_white);
                } else {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_on_white);
                }
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The photo arrives in ResultHandler.handleMessage as what 2. handler is read at
                // click time and may be null if the camera is released.
                CameraManager.getInstance(PreviewActivity.this).takePicture(handler, 2);
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewSurface.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap refocuses 500ms later, but only while a camera session is open.
                if (handler != null) {
                    handler.postDelayed(new AutoFocusTask(), 500);
                }
            }
        });
        referenceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PreviewActivity.this, SelectAdjustWayActivity.class);
                intent.putExtra("isSelectReference", true);
                // Request code 2 returns the chosen reference object's name and length to
                // onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Runs on the thread of the handler it is posted to and asks the camera to focus, passing
     * handler with what 0 for the focus callback.
     */
    class AutoFocusTask implements Runnable {

        @Override
        public void run() {
            Log.e("test", "子线程  启动相机自动聚焦");
            CameraManager.getInstance(PreviewActivity.this).requestAutoFocus(handler, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1024 matches the camera permission requests in onCreate and onResume. Any other code, or
        // any denial, opens the app's settings page and closes this screen. An empty result is a
        // request cut short (onResume asking while onCreate's request is open); the open request
        // still answers.
        if (grantResults.length == 0) {
            return;
        }
        if ((requestCode == 1024) && (allGranted(grantResults))) {
            // Same setup as onCreate's already-granted path.
            DeviceInfo.getInstance(getApplicationContext());
            initViews();
            bindListeners();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开照相机权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            // Closing the screen after opening settings means the user re-enters it and the check
            // runs again.
            finish();
        }
    }

    /**
     * Request 1 carries a picked image. Types 1 and 2 forward its URI unchanged, while types 3 and
     * 4 need a file path to decode, so they resolve it and start recognition without leaving.
     * Request 2 stores the chosen reference object.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // data is null when the picker is cancelled, so nothing happens and the preview stays.
            if (data != null) {
                Uri uri = data.getData();
                Log.e("test", "选中了文件" + uri);

                // Built before the type branch, but only types 1 and 2 reach startActivity. Every
                // other branch returns first.
                Intent intent = new Intent();
                intent.putExtra("imageSrc", uri);
                if (captureType == 1) {
                    intent.setClass(this, MeasureActivity.class);
                } else if (captureType == 2) {
                    intent.setClass(this, MeasureAngleActivity.class);
                } else if (captureType == 3) {
                    String imgPath;
                    if ("file".equals(uri.getScheme())) {
                        // 去掉 "file:" 前缀
                        imgPath = uri.toString().substring(6);
                    } else if (uri.toString().contains("content")) {
                        // For content URIs the path is read from the MediaStore DATA column of the
                        // first row. Without a cursor, that column, a row or a path, nothing is
                        // recognised.
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            return;
                        }
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
                            cursor.close();
                            return;
                        }
                        imgPath = cursor.getString(column_index);
                        cursor.close();
                    } else {
                        return;
                    }
                    // Kept for MeasureDoneActivity if the result is confirmed.
                    photoPath = imgPath;
                    // The EXIF rotation is read from the same path so the classifier sees the
                    // image upright.
                    pendingBitmap = ImageUtils.loadBitmap(imgPath, ImageUtils.readExifRotation(imgPath));
                    recognizeAnimal();
                    Toast.makeText(this, "识别中，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                } else if (captureType == 4) {
                    String imgPath;
                    if ("file".equals(uri.getScheme())) {
                        imgPath = uri.toString().substring(6);
                    } else if (uri.toString().contains("content")) {
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            return;
                        }
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
                            cursor.close();
                            return;
                        }
                        imgPath = cursor.getString(column_index);
                        cursor.close();
                    } else {
                        return;
                    }
                    photoPath = imgPath;
                    pendingBitmap = ImageUtils.loadBitmap(imgPath, ImageUtils.readExifRotation(imgPath));
                    recognizePlant();
                    Toast.makeText(this, "识别中，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
                startActivity(intent);
                // Stops the preview before finishing. onPause and onDestroy then release the
                // camera.
                CameraManager.getInstance(this).stopPreview();
                finish();
            }
        } else if (requestCode == 2) {
            if (data != null) {
                // A missing "length" extra stores 0. The value is narrowed to float for storage.
                String text = data.getStringExtra("ways");
                double length = data.getDoubleExtra("length", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // commit writes synchronously, so onResume reads the new "reference" value.
                editor.putString("reference", text).putFloat("referenceLength", (float) length).commit();
                referenceView.setText("参考物:" + text);
            }
        }
    }

    /**
     * On API 23+ setup waits for the camera permission. Request code 1024 leads to
     * onRequestPermissionsResult, which then runs the same DeviceInfo, initViews and bindListeners
     * sequence. Older versions grant at install and set up at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if (Build.VERSION.SDK_INT >= 23) {
            boolean shouldRequestCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
            if (shouldRequestCameraPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1024);
            } else {
                DeviceInfo.getInstance(getApplicationContext());
                initViews();
                bindListeners();
            }
        } else {
            DeviceInfo.getInstance(getApplicationContext());
            initViews();
            bindListeners();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera even if onPause already did so.
        super.onDestroy();
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skips a second release when a result dialog already released the camera and set paused.
        if (paused) {
            return;
        }
        paused = true;
        releaseCamera();
    }

    /**
     * Restarts the preview and refreshes the reference label on each resume, but only with
     * permission held. prefs and referenceView are set only after initViews. Without permission it
     * asks again with code 1024.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            boolean shouldRequestCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
            if (shouldRequestCameraPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1024);
            } else {
                paused = false;
                startPreviewIfReady();
                // An empty name is shown when no reference has been chosen yet.
                String reference = prefs.getString("reference", "");
                referenceView.setText("参考物:" + reference);
            }
        } else {
            paused = false;
            startPreviewIfReady();
            String reference = prefs.getString("reference", "");
            referenceView.setText("参考物:" + reference);
        }
    }

    /**
     * quit only logs. Nulling the field is what detaches the current session.
     */
    private void releaseHandler() {
        if (handler != null) {
            handler.quit();
            handler = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("test", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("test", "surfaceCreated start");
        if (paused) {
            Log.e("test", "surfaceCreated end because is paused");
            return;
        }
        if (!cameraStarted) {
            cameraStarted = true;
            openCamera(holder);
        }
        Log.e("test", "surfaceCreated end");
    }

    /**
     * Releases the camera and clears cameraStarted, so the next startPreview waits for a new
     * surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("test", "surfaceDestroyed");
        releaseCamera();
        cameraStarted = false;
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    /**
     * Built in openCamera without an explicit Looper, so it is bound to the thread that calls
     * openCamera. Message 2 is a captured Bitmap, and messages 3 and 4 are classifier JSON
     * strings.
     */
    private class ResultHandler extends Handler {

        /**
         * Construction itself starts the preview and schedules the first autofocus 1 second later.
         */
        private ResultHandler(boolean success) {
            if (success) {
                CameraManager.getInstance(PreviewActivity.this).startPreview();
                postDelayed(new AutoFocusTask(), 1000);
            }
        }

        public void quit() {
            Log.e("test", "quitSynchronously");
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2:
                    Object object = message.obj;
                    // Every capture is saved to a timestamped JPEG before branching. Types other
                    // than 1–4 therefore still leave a file.
                    String fileName = RulerUtils.ensureLuresDir() + "_capture" + RulerUtils.now() + ".jpg";
                    ImageUtils.saveBitmap((Bitmap) object, fileName);
                    CameraManager.getInstance(PreviewActivity.this).stopPreview();
                    Intent intent = new Intent();
                    File file = null;
                    // Types 1 and 2 pass the saved file's URI to a measuring screen and close this
                    // one. Types 3 and 4 stay here and classify the in-memory bitmap.
                    if (captureType == 1) {
                        intent.setClass(PreviewActivity.this, MeasureActivity.class);
                        file = new File(fileName);
                    } else if (captureType == 2) {
                        intent.setClass(PreviewActivity.this, MeasureAngleActivity.class);
                        file = new File(fileName);
                    } else if (captureType == 3) {
                        photoPath = fileName;
                        pendingBitmap = (Bitmap) object;
                        recognizeAnimal();
                        Toast.makeText(PreviewActivity.this, "识别中，请稍后", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (captureType == 4) {
                        photoPath = fileName;
                        pendingBitmap = (Bitmap) object;
                        recognizePlant();
                        Toast.makeText(PreviewActivity.this, "识别中，请稍后", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        return;
                    }
                    intent.putExtra("imageSrc", Uri.fromFile(file));
                    RulerUtils.startActivityWithAnim(PreviewActivity.this, intent);
                    finish();
                    break;
                case 3:
                    // Shows the animal result. Confirm opens MeasureDoneActivity with type 3.
                    // Cancel restarts the preview.
                    final String json = (String) message.obj;
                    resultDialog = new DistinguishDialog(PreviewActivity.this, json, new DistinguishDialog.DistinguishListener() {
                        @Override
                        public void onConfirm() {
                            Log.d("test", "识别图片地址:" + photoPath);
                            Intent intent = new Intent(PreviewActivity.this, MeasureDoneActivity.class);
                            intent.putExtra("photoPath", photoPath);
                            intent.putExtra("type", 3);
                            intent.putExtra("json", json);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel restarts only while the dialog's paused state still holds. If
                            // onResume already cleared paused and started the preview, it does
                            // nothing.
                            if (!paused) {
                                return;
                            }
                            paused = false;
                            startPreviewIfReady();
                        }
                    });
                    resultDialog.show();
                    resultDialog.setDialogWidth(PreviewActivity.this);
                    Toast.makeText(PreviewActivity.this, "点击条目可查看百科详情", Toast.LENGTH_SHORT).show();
                    // Pausing first stops onPause from releasing again and stops surfaceCreated
                    // from reopening while the dialog is up.
                    paused = true;
                    // Releasing nulls handler, so any later recognizer result is discarded until
                    // the preview restarts.
                    releaseCamera();
                    break;
                case 4:
                    final String plantJson = (String) message.obj;
                    resultDialog = new DistinguishDialog(PreviewActivity.this, plantJson, new DistinguishDialog.DistinguishListener() {
                        @Override
                        public void onConfirm() {
                            Log.d("test", "识别图片地址:" + photoPath);
                            Intent intent = new Intent(PreviewActivity.this, MeasureDoneActivity.class);
                            intent.putExtra("photoPath", photoPath);
                            intent.putExtra("type", 4);
                            intent.putExtra("json", plantJson);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            if (!paused) {
                                return;
                            }
                            paused = false;
                            startPreviewIfReady();
                        }
                    });
                    resultDialog.show();
                    resultDialog.setDialogWidth(PreviewActivity.this);
                    Toast.makeText(PreviewActivity.this, "点击条目可查看百科详情", Toast.LENGTH_SHORT).show();
                    paused = true;
                    releaseCamera();
                    break;
            }
        }
    }

    /**
     * Opens the camera on the given surface and creates handler if none exists. Creating the
     * handler starts the preview and autofocus. If opening fails, it shows a toast and finishes
     * the screen.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        if (!cameraReady) {
            return;
        }
        if (!CameraManager.getInstance(this).openPreview(surfaceHolder)) {
            Toast.makeText(this, "相机被占用，请关闭其他占用程序后再使用本功能。", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (handler == null) {
            handler = new ResultHandler(true);
        }
    }

    public void recognizeAnimal() {
        DialogHelper.showDialog(this, true);
        // Classification runs off the main thread. The result goes back through handler so the
        // dialog is built on handler's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();

                // pendingBitmap is read here on the worker thread, after the caller set it.
                String json = BaiduImageClassifier.getInstance().classifyAnimal(pendingBitmap);
                // handler is read when the result arrives, not when the request starts. Once the
                // camera has been released it is null, and the result is dropped.
                Handler resultHandler = handler;
                if (resultHandler == null) {
                    DialogHelper.dismissSharedDialog();
                    return;
                }
                Message message = resultHandler.obtainMessage();
                message.what = 3;
                message.obj = json;
                Log.d("test", "识别结果json" + json);
                // The loading dialog is dismissed on both the delivered and the dropped path.
                DialogHelper.dismissSharedDialog();
                resultHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Same flow as recognizeAnimal with the plant classifier. The result is sent as message 4,
     * which opens MeasureDoneActivity with type 4 on confirm.
     */
    public void recognizePlant() {
        DialogHelper.showDialog(this, true);
        new Thread() {
            @Override
            public void run() {
                super.run();

                String json = BaiduImageClassifier.getInstance().classifyPlant(pendingBitmap);
                Handler resultHandler = handler;
                if (resultHandler == null) {
                    DialogHelper.dismissSharedDialog();
                    return;
                }
                Message message = resultHandler.obtainMessage();
                message.what = 4;
                message.obj = json;
                Log.d("test", "识别结果json" + json);
                DialogHelper.dismissSharedDialog();
                resultHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sets the flash icon from flashOn after a restart, with the same mapping as the flash button
     * click handler.
     */
    private void updateFlashButton() {
        Log.d("test", "resetStatusView");
        if (!flashOn) {
            flashButton.setBackgroundResource(R.drawable.ic_flash_off_white);
        } else {
            flashButton.setBackgroundResource(R.drawable.ic_flash_on_white);
        }
    }
}
