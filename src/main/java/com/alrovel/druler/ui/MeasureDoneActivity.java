/*
 * Builds a shareable result picture from a captured photo and a measurement passed in the
 * launching Intent, shows it, and saves and shares it on demand. onCreate reads the "type" extra
 * (1 length, 2 angle, 3 or 4 recognition JSON) and the photo path. It decodes the photo at a
 * sample size that ImageUtils derives from its bounds and a 1080x1440 target, then passes the
 * photo to composeImage. composeImage paints the background, photo, logo, date, app version and
 * result text onto a larger canvas. The composed bitmap is kept in resultBitmap, and the share
 * button calls saveImage, which writes it as JPEG and sets the savedPath that the share Intent
 * then points at.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.DistinguishBean;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureDoneActivity extends KeyboardBaseActivity {
    private ImageView photoView;
    private ImageView shareView;
    private String photoPath;
    /**
     * Selects the result line: 1 length in cm, 2 angle in degrees, 3 and 4 a recognition result
     * (animal and plant by the label drawn); a missing extra defaults to 1.
     */
    private int measureType;
    private double length;
    private int degree;
    private String resultJson;
    private List<DistinguishBean> results;
    private Bitmap resultBitmap;
    private String savedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_done);
        photoView = findViewById(R.id.photoView);
        shareView = findViewById(R.id.btn_share);

        measureType = getIntent().getIntExtra("type", 1);
        photoPath = getIntent().getStringExtra("photoPath");
        if (measureType == 1){
            length = getIntent().getDoubleExtra("length", 0);
        }else if (measureType == 2){
            degree = getIntent().getIntExtra("degree", 0);
        }else if (measureType == 3 || measureType == 4){
            resultJson = getIntent().getStringExtra("json");
        }

        // onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at once,
        // and decoding and composition finish before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //以实际照片尺寸为准
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // First pass: with inJustDecodeBounds only outWidth and outHeight are filled and
                // no pixels are allocated, so the sample size can be chosen before the real
                // decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, opts);
                int scale = ImageUtils.calculateInSampleSize(opts.outWidth, opts.outHeight, 1080, 1440);

                //连照片上+小尺和测量结果，组合生成结果图片
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(photoPath, scale);

                resultBitmap = composeImage(bitmap);
                photoView.setImageBitmap(resultBitmap);
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // savedPath comes from the saveImage call just above, so saving must happen before
                // the Intent is built.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
                startActivity(Intent.createChooser(shareIntent, "分享给好友"));
            }
        });


    }

    /**
     * The canvas is the photo plus a 20 px margin on each side and 280 px extra height for the
     * text rows; a 1080x1440 photo gives 1120x1720. The photo sits at (20, 40). The date baseline
     * is photo height + 110 (120 - 20/2), the result +160, the version +210 and the recognition
     * credit +250.
     */
    public Bitmap composeImage(Bitmap photo){
        int textHeight = 120;
        int space = 20;
        int w = photo.getWidth() + space * 2;
        int h = photo.getHeight() + (textHeight + space) * 2;
        Bitmap tofile = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tofile);
        //创建画板添加背景
        Bitmap background = toBitmap(getResources().getDrawable(R.drawable.result_bg)); // 背景
        // The background is stretched to the exact canvas size, so its own aspect ratio does not
        // matter.
        Bitmap scaledBackground = Bitmap.createScaledBitmap(background, w, h, true);
        canvas.drawBitmap(scaledBackground, 0, 0, null);
        canvas.drawBitmap(photo, space, space * 2, null);
        //drawable转bitmap
        Bitmap logo = toBitmap(getResources().getDrawable(R.drawable.result_logo)); // logo
        //在画板处添加水印
        canvas.drawBitmap(logo, w - logo.getWidth() - space, h - logo.getHeight() - space, null);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(32f);
        paint.setStrokeWidth(2);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(false);
        //添加文字
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        canvas.drawText("时间：" + str, space, photo.getHeight() + textHeight - space/2, paint);
        PackageManager manager = this.getPackageManager();
        // If the package lookup fails, version stays null and the label is drawn with the text
        // "null".
        String version = null;
        try {
            version = manager.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        canvas.drawText("D尺子 " + version, space, photo.getHeight() + 210, paint);

        paint.setColor(Color.RED);
        String text = "";
        float textY = 0f;
        if (measureType == 1){
            // Keeps two decimals with at least one integer digit: 0.5 becomes "0.50" and 12.345
            // becomes "12.34" or "12.35" depending on DecimalFormat's rounding.
            text =  "长度：" + new DecimalFormat("######0.00").format(length) + "cm";
            textY = photo.getHeight() + 160;
        }else if (measureType == 2){
            text = "角度：" + degree + "°";
            textY = photo.getHeight() + 160;
        }else if (measureType == 3 || measureType == 4){
            // Rebuilt on every call; the first entry is shown. Malformed JSON or an empty "result"
            // array leaves the result line blank.
            results = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONArray resultArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); i++) {
                    DistinguishBean bean = new DistinguishBean();
                    bean.setName(resultArray.getJSONObject(i).getString("name"));
                    bean.setScore(resultArray.getJSONObject(i).getString("score"));
                    results.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!results.isEmpty()) {
                text = results.get(0).getName() + " 置信度：" + results.get(0).getScore();
            }
            textY = photo.getHeight() + 160;
            canvas.drawText(text, space, textY, paint);
            paint.setColor(Color.GRAY);
            // The grey credit line is drawn below the result, with type 3 labelled as animal
            // recognition and type 4 as plant recognition.
            String detail = (measureType == 3 ? "动物识别(本技术由百度AI提供)" : "植物识别(本技术由百度AI提供)");
            textY = photo.getHeight() + 250;
            canvas.drawText(detail, space, textY, paint);
            // This early return means the shared drawText below only runs for types 1 and 2.
            return tofile;
        }else {
            // Any other type gets no result line, but the photo, logo, date and version are
            // already drawn.
            return tofile;
        }
        canvas.drawText(text, space, textY, paint);
        return tofile;
    }

    /**
     * Works only when the resource is a BitmapDrawable; any other Drawable kind makes the cast
     * throw ClassCastException.
     */
    public Bitmap toBitmap(Drawable drawable) {
        return ((BitmapDrawable)drawable).getBitmap();
    }

    /**
     * The file name has one-second resolution, so two saves in the same second target the same
     * file and the later one overwrites it.
     */
    public void saveImage(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        String filename = "/DRuler" + str + ".jpeg";
        // FileOutputStream does not create directories, so a missing DRuler/doneImages is made
        // first; savedPath is set even if opening fails.
        savedPath = Environment.getExternalStorageDirectory() + "/DRuler/" + "doneImages" + filename;
        File file = new File(savedPath);
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writes at JPEG quality 70; resultBitmap must already have been composed in onCreate.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            Toast.makeText(this, "图片路径" + savedPath, Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
