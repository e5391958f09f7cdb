/*
 * Runs the angle-measurement screen. The photo from the "imageSrc" URI is resolved to a path,
 * decoded and turned upright in the same way as on the length screen, then shown in
 * MeasureAngleImageView. The view reports each angle change to a listener, which updates the
 * readout and keeps the integer part in degree. The save button writes the view's drawing cache to
 * a timestamped JPEG, starts MeasureDoneActivity with type 2, the path and degree, and finishes.
 */
package com.alrovel.druler.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.ImageUtils;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.MeasureAngleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MeasureAngleActivity extends KeyboardBaseActivity {
    private MeasureAngleImageView angleImageView;  //角度测量
    private TextView closeButton;  //关闭按键
    private TextView saveButton;   //保存按键
    private Bitmap resultBitmap;   //测量图层，通过从手机选择的照片生成
    private Bitmap drawingCache;   //测量结果图层
    private Uri imageUri;
    private RelativeLayout closeLayout;  //快速关闭角度测量

    private TextView degreeText;    //角度读取文字
    /**
     * Holds the last reported angle truncated toward zero. It stays 0 if the view never reports a
     * change before saving.
     */
    private int degree; //角度
    private String imagePath;   //图像地址
    private String savedPhotoPath; //保存图像地址


    /**
     * 绑定事件
     */
    private void bindListeners() {

        angleImageView.setAngleListener(new MeasureAngleImageView.AngleListener() {
            @Override
            public void onAngleChanged(double angle) {
                // The readout shows the full double, e.g. "45.75°", while the cast below stores
                // 45; -30.7 would be stored as -30.
                degreeText.setText(angle + "°");
                degree = (int)angle;
                Log.d("test", "角度" + angle);
            }
        });

        // On this screen strip_start_tv closes. Like close_btn, it finishes without saving or
        // opening the done screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureAngleActivity.this.finish();
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureAngleActivity.this.finish();
            }
        });


        // There is no step check here, so saving works right away and sends whatever degree holds
        // at that moment.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeasurement();
                Intent intent = new Intent();
                intent.putExtra("type", 2);
                intent.putExtra("photoPath", savedPhotoPath);
                intent.putExtra("degree", degree);
                intent.setClass(MeasureAngleActivity.this, MeasureDoneActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        angleImageView = (MeasureAngleImageView) findViewById(R.id.angleProtractorImageView);
        closeButton = (TextView) findViewById(R.id.strip_start_tv);
        saveButton = (TextView)findViewById(R.id.strip_complete_tv);
        degreeText = (TextView)findViewById(R.id.degree_tv);
        closeLayout = (RelativeLayout)findViewById(R.id.close_btn) ;

        // loadImage calls getScheme on this, so the "imageSrc" extra is required.
        imageUri = getIntent().getParcelableExtra("imageSrc");
        getSharedPreferences("DRuler", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_angle);
        initViews();
        bindListeners();
        loadImage();
    }

    /**
     * 图片uri可能是 file:// 或 content:// 两种形式，
     * 这里要对这两种路径做出判断,并转化成String类型，使得MeasureAngleImageView可以读取
     */
    private void loadImage() {
        // file URIs lose their first six characters; content URIs are resolved through the DATA
        // column. Any other scheme, or a content URI that gives no path, returns without an image.
        // A path that does not exist as given is URL-decoded once before decoding.
        if ("file".equals(imageUri.getScheme())) {
            imagePath = imageUri.toString().substring(6);
        } else if (imageUri.toString().contains("content")) {
            Cursor cursor = getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (columnIndex < 0 || !cursor.moveToFirst() || cursor.isNull(columnIndex)) {
                cursor.close();
                return;
            }
            imagePath = cursor.getString(columnIndex);
            cursor.close();
        } else {
            return;
        }
        /**
         * 显示图片
         */
        if (!RulerUtils.fileExists(imagePath)) { imagePath = decodeUrl(imagePath); }
        // Only reached when a path was obtained; any early return above leaves the view without a
        // bitmap.
        decodeImage();
    }

    /**
     * 显示角度测量图层中底图
     */
    private void decodeImage() {
        // The photo's rotation from readDegree, not the measured angle.
        int rotation = ImageUtils.readDegree(imagePath);
        // Upright state is read from the same path, and a fixed 90° turn is added below only when
        // it is false, whatever readDegree returned.
        boolean isUpright = ImageUtils.isUpright(imagePath);
        resultBitmap = ImageUtils.decodeSampledBitmap(imagePath, rotation);
        /**
         * 将图片调整为正
         */
        if (!isUpright) {
            resultBitmap = ImageUtils.rotateBitmap(resultBitmap, 90.0F);
        }
        angleImageView.setImageBitmap(resultBitmap);
    }


    /**
     * saveDrawingToFile compresses whatever the view's drawing cache returns, so it must be
     * non-null; only FileNotFoundException is caught there.
     */
    public void saveMeasurement() {
        angleImageView.invalidate();
        drawingCache = angleImageView.getDrawingCache();
        saveDrawingToFile();

    }

    /**
     * 输出绘图缓存中内容到指定文件夹
     */
    public void saveDrawingToFile() {
        //获取当前时间，格式到日期，
        //格式化后字符串，作为保存图片文件名称
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // One-second resolution, so saves within the same second overwrite each other. A missing
        // directory is made first; if the open still fails, the error is only logged and
        // savedPhotoPath stays set.
        String timestamp = simpleDateFormat.format(new Date());
        //设置输出文件路径和文件名
        savedPhotoPath = "/DRuler" + timestamp + ".jpeg";
        // The result is the external storage root, then /DRuler/images/DRuler, then the 14-digit
        // stamp and .jpeg, the same folder the length screen uses.
        savedPhotoPath = Environment.getExternalStorageDirectory() + "/DRuler/images" + savedPhotoPath;
        File file = new File(savedPhotoPath);
        file.getParentFile().mkdirs();
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            //如果没有图片数据，压缩出现问题
            drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return;
    }


    /**
     * 用于解码从手机中选择的图片的绝对
     *
     * @param path 图片路径
     * @return 返回字符串，路径字符串
     */
    public String decodeUrl(String path) {
        // Null and empty input give "". Otherwise the path is percent-decoded with the platform
        // charset, e.g. "a%2Bb" becomes "a+b" and "a+b" becomes "a b".
        if (path == null) {
            return "";
        }
        if ("".equals(path)) {
            return "";
        } else {
            path = URLDecoder.decode(path);                    //采用URLDecoder.decode自动解码
            return (path);
        }
    }
}
