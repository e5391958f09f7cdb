/*
 * Sound level meter screen: SoundMeter is handed the handler and posts readings to it as what == 1
 * messages carrying a Double dB value. The handler keeps a small sample buffer, sorts it, and
 * updates the current, average, min and max texts plus a descriptive state line. Measuring can
 * only start once canStart is true. onStart sets it when RECORD_AUDIO is already granted,
 * otherwise the permission result does, and the stop button sets it again. onPause and onDestroy
 * stop the meter so it does not keep running off screen.
 */
package com.alrovel.druler.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.SoundMeter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MeasureMediaActivity extends KeyboardBaseActivity {

    private TextView currentDbText;
    private TextView minDbText;
    private TextView maxDbText;
    private TextView avgDbText;
    private TextView startButton;
    private TextView stopButton;
    private TextView stateText;
    private SoundMeter soundMeter;
    /**
     * Rolling buffer of at most 11 readings: when it already holds more than 10 it is cleared
     * before the next add, so the 12th reading restarts it at size 1. After each add it is sorted
     * ascending.
     */
    private List<Double> samples = new ArrayList<>();
    /**
     * True until the first full batch of 10 samples after a start, which then sets minDb outright
     * instead of comparing.
     */
    private boolean firstSample = true;
    /**
     * Gates the start button: true after microphone permission is confirmed or after stop, false
     * while measuring.
     */
    private boolean canStart;

    private double minDb;//最小db
    private double maxDb;//最大db

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_media);

        currentDbText = findViewById(R.id.currentDb);
        minDbText = findViewById(R.id.minDb);
        maxDbText = findViewById(R.id.maxDb);
        avgDbText = findViewById(R.id.averageDb);
        startButton = findViewById(R.id.startButton);
        stopButton = findViewById(R.id.stopButton);
        stateText = findViewById(R.id.stateText);

        // handler is a field initializer, so it already exists when the constructor runs and is
        // non-null here.
        soundMeter = new SoundMeter(handler);

        minDb = 0.0;
        maxDb = 0.0;

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping before starting restarts the meter cleanly; resetting firstSample makes
                // the next 10-sample batch reset minDb, while maxDb carries over from earlier
                // runs.
                if (MeasureMediaActivity.this.canStart){
                    soundMeter.stop();
                    soundMeter.start();
                    MeasureMediaActivity.this.canStart = false;
                    MeasureMediaActivity.this.firstSample = true;
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundMeter.stop();
                MeasureMediaActivity.this.canStart = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundMeter.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundMeter.stop();
    }

    /**
     * Created during activity construction on the main thread, so messages are handled there and
     * the views can be updated directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                Double db = (Double)msg.obj;
                // Zero readings are dropped entirely: they are neither stored nor displayed.
                if (db == 0){
                    return;
                }
                if (MeasureMediaActivity.this.samples.size() > 10){
                    MeasureMediaActivity.this.samples.clear();
                }
                MeasureMediaActivity.this.samples.add(db);
                DecimalFormat df = new DecimalFormat("#.#");
                MeasureMediaActivity.this.currentDbText.setText(df.format(db) + "db");

                //始终更新average样本
                MeasureMediaActivity.this.avgDbText.setText(df.format(MeasureMediaActivity.this.updateAverage()) + "db");

                if (MeasureMediaActivity.this.samples.size() > 1){
                    sortSamples();
                }

                //初始化min样本
                if (samples.size() == 10){
                    if (MeasureMediaActivity.this.firstSample){
                        MeasureMediaActivity.this.minDb = samples.get(0);
                        MeasureMediaActivity.this.firstSample = false;
                    }else {
                        if (MeasureMediaActivity.this.minDb > samples.get(0)){
                            MeasureMediaActivity.this.minDb = samples.get(0);
                        }
                    }
                }

                //更新max样本
                if (samples.get(samples.size() - 1) > MeasureMediaActivity.this.maxDb){
                    MeasureMediaActivity.this.maxDb = samples.get(samples.size() - 1);
                }

                MeasureMediaActivity.this.minDbText.setText(df.format(MeasureMediaActivity.this.minDb) + "db");
                MeasureMediaActivity.this.maxDbText.setText(df.format(MeasureMediaActivity.this.maxDb) + "db");
            }
        }
    };

    /**
     * 更新平均值
     *
     */
    public double updateAverage(){
        double avg_db = 0.0;

        for (int i = 0; i < samples.size(); i++){
            avg_db += samples.get(i);
        }
        // Called here only with a non-empty buffer. An empty one would give 0/0 = NaN, every
        // comparison below would fail, and the last message would be shown.
        avg_db = avg_db / samples.size();
        // Picks the state text by 10 dB bands on the average; for example, 45 falls under 50 and
        // shows the normal-conversation message.
        if (avg_db < 10){
            stateText.setText("周围十分安静");
        }else if (avg_db < 20){
            stateText.setText("周围比较安静");
        }else if (avg_db < 30){
            stateText.setText("耳语般的声音");
        }else if (avg_db < 40){
            stateText.setText("轻微的噪音，有点像冰箱发出的声音");
        }else if (avg_db <50){
            stateText.setText("人们正常交谈的声音，有点像办公室");
        }else if (avg_db <60){
            stateText.setText("穿梭在小街道上");
        }else if (avg_db <70){
            stateText.setText("行走在商业街上");
        }else if (avg_db < 80){
            stateText.setText("汽车驶过的声音");
        }else if (avg_db < 90){
            stateText.setText("发动机轰鸣着");
        }else {
            stateText.setText("您说什么？小D听不到啦~~~~建议赶快离开这里");
        }
        return avg_db;
    }

    /**
     * 冒泡排序
     */
    public void sortSamples(){
        // Ascending bubble sort in place: each outer pass moves the largest remaining value to
        // position i. The buffer holds at most 11 values, so the quadratic cost is small.
        for (int i = samples.size() - 1; i > 0; i--){
            for (int j = 0; j < i; j++){
                if (samples.get(j) > samples.get(j + 1)){
                    double larger = samples.get(j);
                    double smaller = samples.get(j + 1);
                    samples.set(j, smaller);
                    samples.set(j + 1, larger);
                }
            }
        }
        Log.d("test", "list" + samples.toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request in onStart; an empty grantResults (an interrupted request)
        // counts as refused, since allGranted then returns false.
        if (requestCode == 1 && allGranted(grantResults)){ //设置权限请求码为1
            canStart = true;
        }else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开录音权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns false on any denied entry, and true only if there is at least one result and none is
     * denied.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults){
            if (result == PackageManager.PERMISSION_DENIED){
                return false;
            }
        }
        return grantResults.length > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so the permission is re-requested with code 1 if it is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},1); //设置权限请求码为1
        }else {
            canStart = true;
        }
    }
}
