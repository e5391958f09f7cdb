/*
 * Estimates the ground distance to a point seen through the camera from the phone's tilt and a
 * camera height the user sets. Setup runs only once camera permission is held: onCreate or
 * onRequestPermissionsResult calls initViews, bindListeners and then showHelpDialog. onResume
 * calls startPreviewIfReady, and beginPreview either opens the camera at once or waits for
 * surfaceCreated. startCamera creates PreviewHandler, which starts the preview and schedules
 * autofocus. onPause, onStop, onDestroy and surfaceDestroyed stop the camera and release it.
 * Orientation events feed onSensorChanged, which divides cameraHeight, in metres, by the tangent
 * of the tilt angle.
 */
package com.alrovel.druler.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.CameraManager;
import com.alrovel.druler.util.DeviceInfo;
import com.alrovel.druler.util.HelpDialog;
import com.alrovel.druler.util.InputDialog;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.VerticalSeekBar;

import java.text.DecimalFormat;

public class DistanceMeasureActivity extends KeyboardBaseActivity implements SurfaceHolder.Callback, SensorEventListener {

    private Animation focusStartAnim;
    private Animation focusEndAnim;

    /**
     * Camera height in metres, starting at 1.5. The seek bar and the height dialog write it, and
     * onSensorChanged reads it.
     */
    private double cameraHeight = 1.5d;
    private double distance = 0.0d;

    private VerticalSeekBar heightSeekBar;

    private TextView heightText;
    private TextView distanceText;
    private TextView angleText;
    private ImageView focusButton;
    private ImageView torchButton;
    private SurfaceView previewSurface;

    /**
     * Non-null only from startCamera until releasePreviewHandler; the focus button checks it
     * before posting autofocus.
     */
    public PreviewHandler previewHandler;
    /**
     * True once the surface exists. beginPreview uses it to decide between opening the camera now
     * and waiting for surfaceCreated.
     */
    private boolean surfaceHasLayout;
    private boolean torchState;
    private boolean useCamera;

    /**
     * Set by onPause and onStop and cleared by onResume; surfaceCreated skips opening the camera
     * while it is true.
     */
    private boolean isPause;

    private int screenHeight;
    private int screenWidth;

    private SharedPreferences prefs;
    private InputDialog heightDialog;

    private SensorManager sensorManager;
    private Sensor orientationSensor;

    private void beginPreview() {

        Log.d("test", "beginPreview");

        // Either opens the camera on the existing surface or registers this activity as the
        // surface callback so surfaceCreated opens it later. The torch icon is synced to
        // torchState afterwards.
        final SurfaceHolder localSurfaceHolder = this.previewSurface.getHolder();
        if (this.surfaceHasLayout) {
            startCamera(localSurfaceHolder);
        } else {
            localSurfaceHolder.addCallback(this);
            // Push buffers are what the camera preview needs on older platform versions; newer
            // versions ignore this call.
            localSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        resetStatusView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        stopPreview();
    }

    /**
     * Posted on previewHandler, so it runs on the thread that created that handler. It asks
     * CameraManager to autofocus, passing the handler and 0.
     */
    class AutoFocusTask implements Runnable {

        @Override
        public void run() {

            Log.e("test", "子线程  启动相机自动聚焦");
            CameraManager.getInstance(DistanceMeasureActivity.this).requestAutoFocus(previewHandler, 0);
        }
    }

    /**
     * Returns false as soon as any entry is denied. An empty array, from an interrupted request,
     * yields false.
     */
    private boolean hasPermission(int[] result) {
        for (int r : result) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return result.length > 0;
    }

    /**
     * Resets the preview flags before any surface exists and keeps the screen on while measuring.
     * It then stores the screen size and the picture size defaults in CameraManager's static
     * fields.
     */
    private void initCameraParams() {
        surfaceHasLayout = false;
        previewHandler = null;
        torchState = false;
        useCamera = true;
        isPause = false;

        CameraManager.getInstance(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        useCamera = true;

        screenWidth = CameraManager.getScreenWidth(DistanceMeasureActivity.this);
        screenHeight = CameraManager.getScreenHeight(DistanceMeasureActivity.this);
        // Screen height goes in x and width in y, the reverse of the screenWidth, screenHeight
        // order.
        CameraManager.bestPictureSize = new Point(screenHeight, screenWidth);
        CameraManager.defaultPictureSize = new Point(1920, 1080);


        CameraManager.screenRatio = 1.333333;

        torchButton.setBackgroundResource(R.drawable.torch_on);
    }

    /**
     * Builds the camera-height dialog once; tapping heightText shows it.
     */
    private void initHeightDialog() {
        heightDialog = new InputDialog(this);
        heightDialog.create();
        heightDialog.setCancelable(true);
        heightDialog.setTitle("设置摄像头高度");
        heightDialog.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        heightDialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        heightDialog.setNegativeButton("确认", new View.OnClickListener() {
            // Applies the typed height. Typing 1.8 sets cameraHeight to 1.8 and moves the slider
            // to (1.8 - 0.5) * 100 = 130. Typing 10 sets 10 and leaves the slider alone. Typing
            // 1000 keeps the old height and shows a toast. Zero, negatives and non-numbers land in
            // the catch, which shows a toast and clears the input.
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(heightDialog.getInputText())) {
                    try {
                        Double height = Double.parseDouble(heightDialog.getInputText());
                        if (height <= 0.0d) throw new NumberFormatException();
                        if (height <= 999.0d) cameraHeight = height;
                        if (height >= 0.5d && height <= 2.5d) {
                            // Changing the progress fires onProgressChanged, which recomputes
                            // cameraHeight from the slider in float.
                            int progress = (int) ((cameraHeight - 0.5d) * 100.0f);
                            heightSeekBar.setProgress(progress);
                        } else if (height > 999.0d) {
                            Toast.makeText(DistanceMeasureActivity.this, "超出最高值(999m)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                        // Reached for valid heights up to 999, so the label shows the value just
                        // applied, for example 10.00m.
                        heightText.setText(decimalFormat.format(cameraHeight) + "m");
                    } catch (Exception e) {
                        Toast.makeText(DistanceMeasureActivity.this, "请输入正确数值", Toast.LENGTH_SHORT).show();
                        heightDialog.setInputText("");
                    }
                } else {
                    Toast.makeText(DistanceMeasureActivity.this, "摄像头高度不能为空", Toast.LENGTH_SHORT).show();
                    heightDialog.setInputText("");
                }
            }
        });
    }

    private void bindListeners() {
        this.heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to metres starting at 0.5: progress 0 gives 0.5 m, 100 gives 1.5 m
                // and 130 gives 1.8 m.
                cameraHeight = (progress / 100.0f + 0.5f);
                DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                heightText.setText(decimalFormat.format(cameraHeight) + "m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Chains the two focus animations. When the first ends the second starts, and when the
        // second ends the button's animation is cleared.
        this.focusStartAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                focusButton.startAnimation(focusEndAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        this.focusEndAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                focusButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        this.focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusButton.startAnimation(focusStartAnim);

                if (previewHandler != null) {
                    // Autofocus runs half a second after the tap, and only while a preview handler
                    // exists.
                    previewHandler.postDelayed(new AutoFocusTask(), 500L);
                }
            }
        });

        this.torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the torch flag and sends it to CameraManager. The icon becomes torch_off
                // while the flag is true and torch_on while it is false.
                DistanceMeasureActivity.this.torchState = (!DistanceMeasureActivity.this.torchState);

                CameraManager.getInstance(DistanceMeasureActivity.this).setFlashEnabled(DistanceMeasureActivity.this.torchState);

                if (DistanceMeasureActivity.this.torchState) {
                    torchButton.setBackgroundResource(R.drawable.torch_off);
                } else {
                    torchButton.setBackgroundResource(R.drawable.torch_on);
                }
            }
        });

        heightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightDialog.show();
            }
        });
    }

    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // TYPE_ORIENTATION reports pitch in degrees in values[1]. The listener is registered in
        // onResume and unregistered in onPause, onStop and onDestroy.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    private void initViews() {
        heightText = findViewById(R.id.v_alt_text);

        distanceText = findViewById(R.id.result_text);

        angleText = findViewById(R.id.v_ang_text);

        heightSeekBar = findViewById(R.id.height_seek_bar);
        focusButton = findViewById(R.id.focus_button);
        torchButton = findViewById(R.id.torch_button);
        previewSurface = findViewById(R.id.preview_surface);
        focusStartAnim = AnimationUtils.loadAnimation(this, R.anim.focus_start);
        focusEndAnim = AnimationUtils.loadAnimation(this, R.anim.focus_end);

        // Runs after the view lookups, because initCameraParams sets torchButton's background.
        initSensor();

        initCameraParams();

        initHeightDialog();
    }

    /**
     * Keeps the torch icon matching torchState, which stopPreview clears.
     */
    private void resetStatusView() {

        Log.d("test", "resetStatusView");

        if (torchState) {
            torchButton.setBackgroundResource(R.drawable.torch_off);
        } else {
            torchButton.setBackgroundResource(R.drawable.torch_on);
        }
    }

    /**
     * Opens the preview on the given surface; on failure it shows a toast and finishes the
     * activity. When no handler exists yet, it creates PreviewHandler, whose constructor starts
     * the preview.
     */
    private void startCamera(SurfaceHolder localSurfaceHolder) {
        if (this.useCamera) {
            boolean openCameraSuccess = CameraManager.getInstance(this).openPreview(localSurfaceHolder);

            if (!openCameraSuccess) {
                Toast.makeText(this, "相机被占用，请关闭其他占用程序后再使用本功能。", Toast.LENGTH_SHORT).show();
                finish();
            }

            if (this.previewHandler == null) {
                this.previewHandler = new PreviewHandler(true);
            }
        }
    }

    /**
     * Given true, its constructor starts the camera preview and posts the first autofocus one
     * second later. It is created from main-thread callbacks, so posted tasks run on the main
     * thread.
     */
    private class PreviewHandler
            extends Handler {
        private PreviewHandler(boolean startPreview) {

            if (startPreview) {
                CameraManager.getInstance(DistanceMeasureActivity.this).startPreview();
                postDelayed(new DistanceMeasureActivity.AutoFocusTask(), 1000L);
            }
        }

        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
        }

        public void stop() {
        }
    }

    private boolean startPreviewIfReady() {
        // The surface stays null until initViews runs, which waits for the camera permission, so
        // onResume before the grant starts nothing.
        if (this.previewSurface == null) {
            return false;
        }

        beginPreview();
        return true;
    }

    /**
     * Clears the torch flag, stops the preview, releases the camera and drops the handler, so
     * focus taps do nothing until a new preview starts. It is called from onPause, onStop,
     * onDestroy and surfaceDestroyed, so it can run several times in a row.
     */
    private void stopPreview() {
        if (this.torchState) {
            this.torchState = (!this.torchState);
        }
        CameraManager.getInstance(this).stopPreview();
        CameraManager.getInstance(this).release();
        releasePreviewHandler();
    }

    private void releasePreviewHandler() {
        if (this.previewHandler != null) {
            previewHandler.stop();
            previewHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1024 matches the request made in onCreate. A denial, or an empty result from an
        // interrupted request, opens this app's details page in system settings and closes the
        // activity.
        if (requestCode == 1024 && hasPermission(grantResults)) {
            DeviceInfo.getInstance(getApplicationContext());

            initViews();

            bindListeners();

            showHelpDialog();
        } else {

            Toast.makeText(DistanceMeasureActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开照相机权限。", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

            finish();
        }
    }

    public void showHelpDialog() {

        // The isNeedShowHelp flag defaults to true. Only the negative button stores false; the
        // other two store true, so the dialog appears again on the next start.
        prefs = getSharedPreferences("DRuler", Context.MODE_PRIVATE);

        boolean isNeedShowHelp = prefs.getBoolean("isNeedShowHelp", true);

        if (isNeedShowHelp) {
            final HelpDialog helpDialog = new HelpDialog(DistanceMeasureActivity.this);
            helpDialog.create();
            helpDialog.setTitle("帮助");
            helpDialog.setCancelable(true);
            helpDialog.setMessage("前往查看摄像头测距原理");
            helpDialog.setPositiveButton("查看", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNeedShowHelp", true);
                    editor.apply();

                    helpDialog.dismiss();

                    Intent intent = new Intent();
                    // Opens H5Activity with a title and a page address as extras.
                    intent.setClass(DistanceMeasureActivity.this, H5Activity.class);
                    intent.putExtra("title", "摄像头测距原理");
                    intent.putExtra("url", "http://blog.example/article/details/54020592");
                    RulerUtils.startActivityWithAnim(DistanceMeasureActivity.this, intent);
                }
            });

            helpDialog.setNegativeButton("不再提示", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNeedShowHelp", false);
                    // commit writes synchronously, unlike the apply calls in the other two
                    // buttons.
                    editor.commit();

                    helpDialog.dismiss();
                }
            });

            helpDialog.setNeutralButton("下次再说", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNeedShowHelp", true);
                    editor.apply();

                    helpDialog.dismiss();
                }
            });

            helpDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distance_measure);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runtime camera permission exists only from API 23; earlier versions grant it at install,
        // so setup runs at once.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1024);
        } else {
            DeviceInfo.getInstance(getApplicationContext());

            initViews();

            bindListeners();

            showHelpDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        this.isPause = true;
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the sensor is only set up once the camera permission is granted
        if (sensorManager != null) {
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Clearing isPause before startPreviewIfReady lets surfaceCreated open the camera if the
        // surface arrives later.
        this.isPause = false;
        startPreviewIfReady();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Subtracts the absolute pitch from 90 degrees. For example, a pitch of -60 gives 30
        // degrees, shown as 0.52 rad. With a 1.5 m height, the distance is then 1.5 / tan(30°) ≈
        // 2.60 m. A pitch of ±90 gives 0 and tan 0, so the distance becomes infinite; a pitch of 0
        // gives about 0 m.
        double ang = 90f - Math.abs(sensorEvent.values[1]);

        ang = Math.toRadians(ang);

        DecimalFormat decimalFormat = new DecimalFormat("######0.00");

        angleText.setText("弧度" + decimalFormat.format(ang));

        // ground distance from the camera height and the tilt angle
        distance = cameraHeight / Math.tan(Math.abs(ang));

        distanceText.setText("距离：" + decimalFormat.format(distance) + "m");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Repeats the onPause teardown.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        this.isPause = true;
        stopPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        Log.e("test", "surfaceCreated start");

        // Opens the camera only while the activity is not paused, and only on the first creation
        // since the surface was last destroyed. The flag keeps a repeated callback from opening it
        // twice.
        if (!isPause) {

            if (!this.surfaceHasLayout) {
                this.surfaceHasLayout = true;

                startCamera(surfaceHolder);
            }

            Log.e("test", "surfaceCreated end");
        } else {
            Log.e("test", "surfaceCreated end because is paused");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        Log.d("test", "surfaceDestroyed");
        stopPreview();
        // Resetting the flag makes the next beginPreview wait for a new surface instead of using
        // this one.
        this.surfaceHasLayout = false;
    }
}
