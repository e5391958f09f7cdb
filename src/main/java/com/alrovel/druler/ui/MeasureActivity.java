/*
 * Runs a two-step length measurement on a photo. The "imageSrc" URI from the intent is turned into
 * a file path, decoded with a rotation value and an upright check, and shown in MeasuredImageView,
 * which also gets the stored referenceLength and the plain photo view. The next button moves the
 * view's step from 0 (the hint asks for the yellow lines over the reference object) to 1 (red
 * lines over the object to measure) and then to 2. At that point the view's drawing cache is
 * written to a timestamped JPEG and MeasureDoneActivity is started. onCreate must run initViews
 * before loadImage, because loadImage reads imageUri and draws into the view.
 */
package com.alrovel.druler.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.ImageUtils;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.MeasuredImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MeasureActivity extends KeyboardBaseActivity {
    private ImageView photoView;
    private TextView resetButton;
    private TextView nextButton;
    private MeasuredImageView measuredImageView;           // 测量区域
    private TextView hintText;
    /**
     * The decoded and possibly rotated photo, which is handed to measuredImageView.
     */
    private Bitmap resultBitmap;
    private Bitmap drawingCache;                                    //测量图层的缓存，用来保存测量的图片
    private RelativeLayout closeButton;
    private String savedPhotoPath;                                             //测量结果图片的绝对路径
    /**
     * Filesystem path resolved from imageUri by loadImage and read by decodeImage.
     */
    private String imagePath;
    private Uri imageUri;
    private TextView principleButton; //测量原理
    private SharedPreferences prefs;

    /*图片uri可能是 file:// 或 content:// 两种形式，
     * 这里要对这两种路径做出判断,并转化成String类型的文件路径*/
    private void loadImage() {
        // file URIs become paths by dropping their first six characters. content URIs are resolved
        // through the media store's DATA column. Any other scheme, or a content URI that gives no
        // path, returns without showing an image.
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

        // When the resolved path is not an existing file, it is URL-decoded once and then used
        // without a second existence check. For example, "my%20photo.jpg" becomes "my photo.jpg",
        // and a literal "+" also becomes a space.
        if (!RulerUtils.fileExists(imagePath)) {
            imagePath = decodeUrl(imagePath);
        }
        /**
         * 显示图片
         */
        decodeImage();
    }

    private void bindListeners() {
        /**
         * 重置测量区域
         */
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At step 0 only the hint is shown again. At step 1 the view is redrawn and sent
                // back to step 0. Any other step, such as 2, returns early, so setStep below is
                // skipped.
                int MeasureStep = measuredImageView.getStep();
                switch (MeasureStep) {
                    case 0:
                        //重置结束点
                        Toast.makeText(MeasureActivity.this, "请用拖动黄色参考线，使其覆盖参考物的两端", Toast.LENGTH_SHORT).show();
                        hintText.setText("请用拖动黄色参考线，使其覆盖参考物的两端");
                        break;
                    case 1:
                        //重置红色框
                        measuredImageView.invalidate();
                        Toast.makeText(MeasureActivity.this, "请用拖动黄色参考线，使其覆盖参考物的两端", Toast.LENGTH_LONG).show();
                        hintText.setText("请用拖动黄色参考线，使其覆盖参考物的两端");
                        break;
                    default:
                        return;
                }
                measuredImageView.setStep(0);
            }
        });

        /**
         * 确定区域
         */
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 0 moves to 1. Step 1 finishes the measurement. Any other step matches no
                // case and the click does nothing.
                int MeasureStep = measuredImageView.getStep();
                switch (MeasureStep) {
                    case 0:
                        //开启RED
                        measuredImageView.invalidate();
                        Toast.makeText(MeasureActivity.this, "请用拖动红色参考线，使其覆盖测量物的两端", Toast.LENGTH_LONG).show();
                        hintText.setText("请用拖动红色参考线，使其覆盖测量物的两端");
                        measuredImageView.setStep(1);
                        break;
                    case 1:
                        hintText.setText("测量完成");
                        // The step is set to 2 and the view redrawn before the drawing cache is
                        // saved. Type 1 marks a length result for MeasureDoneActivity (the angle
                        // screen sends 2), and "length" carries the view's getEnd() value.
                        measuredImageView.setStep(2);
                        measuredImageView.invalidate();
                        saveMeasurement();
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("photoPath", savedPhotoPath);
                        intent.putExtra("length",measuredImageView.getEnd());
                        intent.setClass(MeasureActivity.this, MeasureDoneActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });

        principleButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPrincipleArticle();
                    }
                }
        );

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureActivity.this.finish();
            }
        });
    }

    private void initViews() {
        measuredImageView = (MeasuredImageView) findViewById(R.id.rulerImageView);
        photoView = (ImageView) findViewById(R.id.photo_iv);
        resetButton = (TextView) findViewById(R.id.strip_start_tv);
        nextButton = (TextView) findViewById(R.id.strip_complete_tv);
        hintText = (TextView) findViewById(R.id.hint_tv);
        principleButton = (TextView)findViewById(R.id.principleButton); //测量原理点击按钮
        closeButton = (RelativeLayout) findViewById(R.id.close_btn);
        //默认第一步
        measuredImageView.setShowTag(true);
        measuredImageView.setStep(0);
        measuredImageView.setLinkedImage(photoView);
        // loadImage calls getScheme on this, so the "imageSrc" extra is required.
        imageUri = getIntent().getParcelableExtra("imageSrc");
        prefs = getSharedPreferences("DRuler", Context.MODE_PRIVATE); //加载参考长度
        // Falls back to 0 when no reference length has been stored.
        measuredImageView.setReferenceLength(prefs.getFloat("referenceLength",0));
    }

    /**
     * 测量原理文章
     */
    public void openPrincipleArticle() {
        // Opens the article in H5Activity with "title" and "url" extras, started through
        // RulerUtils.startActivityWithAnim.
        Intent intent = new Intent();
        intent.setClass(this, H5Activity.class);
        intent.putExtra("title", "照相测距原理");
        intent.putExtra("url", "http://blog.example/article/details/53907019");
        RulerUtils.startActivityWithAnim(this,intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);
        //加载界面变量
        initViews();
        //绑定按钮监听
        bindListeners();
        //加载图片
        loadImage();
    }

    /**
     * 保存测量结果到文件,从视图容器中获取绘图缓存，并将其保存进指定的文件中，将路径存入String类型的savedPhotoPath中
     */
    public void saveMeasurement() {
        // saveDrawingToFile compresses whatever this returns, so the cache must be non-null by
        // then; only FileNotFoundException is caught there.
        measuredImageView.invalidate();
        drawingCache = measuredImageView.getDrawingCache();
        //保存图片到本地存储
        saveDrawingToFile();
    }

    /**
     * 输出绘图缓存中内容到指定文件夹
     */
    public void saveDrawingToFile() {
        //获取当前时间，格式到日期，
        //格式化后字符串，作为保存图片文件名称
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second resolution, so two saves in the same second share a name and the
        // later one overwrites the earlier. A missing DRuler/images directory is made first; if
        // opening the stream still fails, the error is only logged and savedPhotoPath is still set.
        String timeStamp = simpleDateFormat.format(new Date());
        //设置输出文件路径和文件名
        savedPhotoPath = "/DRuler" + timeStamp + ".jpeg";
        // The result is the external storage root, then /DRuler/images/DRuler, then the 14-digit
        // yyyyMMddHHmmss stamp and .jpeg. The stamp uses the device's default time zone.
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
    }


    /**
     * 对测量用底图进行解码，并显示在测量页面中
     */
    public void decodeImage() {
        // Both ImageUtils checks use the same path. The readDegree value is passed to
        // decodeSampledBitmap, and a further fixed 90° turn is applied only when isUpright returns
        // false.
        int degree = ImageUtils.readDegree(imagePath); //读取用户照片信息中旋转角度
        boolean upright = ImageUtils.isUpright(imagePath); //读取图片信息中长宽信息，从而判断是否旋转正放
        resultBitmap = ImageUtils.decodeSampledBitmap(imagePath, degree); //读取照片

        //判断照片是否没有正放,并调正
        if(!upright) {
            resultBitmap = ImageUtils.rotateBitmap(resultBitmap,90.0F);
        }

        // 将调正后结果赋值给MeasuredImageView对象显示
        measuredImageView.setImageBitmap(resultBitmap);
    }

    /**
     * 用于解码从手机中选择的图片的绝对路径中的中文编码
     */
    public String decodeUrl(String path) {
        // Null and empty input both give "". Any other string goes through the one-argument
        // URLDecoder.decode, which uses the platform default charset.
        if (path == null) {
            return "";
        }
        if ("".equals(path)) {
            return "";
        } else {
            path = URLDecoder.decode(path);     //采用URLDecoder.decode自动解码
            return path;
        }
    }
}
