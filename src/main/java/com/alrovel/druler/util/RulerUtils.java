/*
 * Static helpers shared across the app. They cover folder setup on external storage, history saved
 * by Java serialization in the private file history.dat, screen and unit conversions, and the
 * pixels-per-millimetre calibration. The calibration is computed from the real screen size and
 * density and written by saveEachMmToPx to the "DRuler" preferences as eachMMtoPx.
 * runFirstOpenSetup triggers it once, while the firstOpen flag is unset. downloadImage loads a
 * bitmap through Picasso and saves it as a PNG. The two cache path fields are shared mutable state
 * that initCacheDirs overwrites.
 */
package com.alrovel.druler.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.base.StringTriple;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

/**
 * 工具类
 * */
public class RulerUtils {

    //保存图片到sdcard后，以此接口回调图片的绝对路径
    public interface ImageSaveCallback {
        void onImageSaved(String imagePath);
    }

    /**
     * Default location. initCacheDirs replaces it with the context's external cache dir plus
     * /.cache/ when that dir exists.
     */
    public static String externalCachePath = Environment.getExternalStorageDirectory() + "/.luresCache/";

    /**
     * initCacheDirs replaces it with the app cache dir plus /.cache/ whenever it runs with a
     * non-null context.
     */
    public static String internalCachePath = Environment.getDataDirectory() + "/.cache/";

    /**
     * Created by initCacheDirs and by ensureLuresDir.
     */
    public static final String luresDir = Environment.getExternalStorageDirectory() + "/lures/";

    public static final String dataDirPath = Environment.getDataDirectory().getAbsolutePath();


    //创建应用目录
    public static void createAppDirs(Context context) {

        // Without mounted storage it shows a toast and creates no folders.
        if (!RulerUtils.isSdCardMounted()){
            Toast.makeText(context,"SD卡不可用",Toast.LENGTH_SHORT).show();
            return;
        }

        File rootPath = Environment.getExternalStorageDirectory();

        // mkdirs also creates the parent DRuler folder, so the three folders can be made in any
        // order.
        File imageCacheDir = new File(rootPath.getAbsolutePath() + "/DRuler/images");
        if (!imageCacheDir.exists()){
            imageCacheDir.mkdirs();
        }

        File doneImageDir = new File(rootPath.getAbsolutePath() + "/DRuler/doneImages");
        if (!doneImageDir.exists()){
            doneImageDir.mkdirs();
        }

        File urlCacheDir = new File(rootPath.getAbsolutePath() + "/DRuler/urls");
        if (!urlCacheDir.exists()) {
            urlCacheDir.mkdirs();
        }

    }

    //保存历史记录
    public static void saveHistory(Context context, List<StringTriple> list) {
        FileOutputStream fileOutputStream;
        try {
            // MODE_PRIVATE replaces any earlier file, so the whole list is rewritten each time.
            // Every element must be Serializable or writeObject throws, and that failure, like any
            // other here, is only printed.
            fileOutputStream = context.openFileOutput("history.dat",Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(list);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载历史记录
    @SuppressWarnings("unchecked")
    public static List<StringTriple> loadHistory(Context context) {
        FileInputStream fileInputStream;
        // Stays null when the file is missing or cannot be read, so callers get null rather than
        // an empty list, for example before saveHistory has ever run.
        Object history = null;
        try{
            fileInputStream = context.openFileInput("history.dat");
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                history = objectInputStream.readObject();
            } finally {
                fileInputStream.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The cast checks only that the object is a List; the element types are not checked here.
        return (List<StringTriple>) history;
    }

    //初始化缓存目录
    public static void initCacheDirs(Context context) {
        // A null context does nothing and leaves the default paths in place.
        if (context != null) {
            try {
                if (context.getExternalCacheDir() != null) {
                    externalCachePath = context.getExternalCacheDir().getAbsolutePath() + "/.cache/";
                }
                internalCachePath = context.getCacheDir().getAbsolutePath() + "/.cache/";
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // mkdir creates only the last path segment and returns false when the folder
                // already exists. Its result is not checked.
                new File(luresDir).mkdir();
                new File(externalCachePath).mkdir();
                new File(dataDirPath).mkdir();
                new File(internalCachePath).mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //判断服务是否开启
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is on the fully qualified
        // class name, and an empty list returns false.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);

        if (runningServiceInfoList.size() <= 0)
            return  false;
        else {
            boolean mark = false ;
            for (int i=0; i<runningServiceInfoList.size(); i++) {
                if (runningServiceInfoList.get(i).service.getClassName().equals(serviceName)) {
                    mark = true;
                    break;
                }
            }
            return  mark;
        }
    }

    //获取当前系统时间的毫秒数
    public static long now() {
        // Milliseconds since the epoch, the same value that System.currentTimeMillis() gives.
        return new Date().getTime();
    }

    //获取屏幕的宽
    public static int getScreenWidth(final Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    //判断文件是否存在
    public static boolean fileExists(String filePath) {
        boolean mark = false;
        // A null path gives false instead of reaching the File constructor.
        if (filePath == null) {
            mark = false;
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                mark = true;
            } else {
                mark = false;
            }
        }
        return mark;
    }

    //判断SD卡是否挂载
    public static boolean isSdCardMounted() {

        boolean mark = false;

        try {
            String currentSDCardStatus = Environment.getExternalStorageState();

            // Only MEDIA_MOUNTED counts. A read-only mount or a failing call gives false.
            mark = currentSDCardStatus.equals(Environment.MEDIA_MOUNTED);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mark;

    }

    //删除文件
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);

        // Only regular files are removed. A directory or a missing path returns false and nothing
        // is deleted.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    //创建lures目录
    public static String ensureLuresDir() {
        ensureDir(luresDir);
        return luresDir;
    }

    //创建目录
    public static boolean ensureDir(String dir) {
        boolean mark = false;

        try {
            // mkdirs returns false when the folder already exists, so false here does not by
            // itself mean the folder is missing.
            mark = new File(dir).mkdirs();
        } catch (Exception e) {
            mark = false;
        }

        return mark;
    }

    //设置Activity的透明度
    public static void setWindowAlpha(Context context, float alpha) {
        // context must be an Activity. alpha runs from 0, fully transparent, to 1, opaque.
        Activity appActivity = (Activity) context;
        WindowManager.LayoutParams layoutParams = appActivity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        appActivity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Requires an Activity context. Example: 16 dp at a density of 3.0 gives 48 px.
     */
    public static float dpToPx(Context context, float dp) {
        //获取当前手机的像素密度（1个dp对应几个px）
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return RulerUtils.convertDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }


    /**
     * Converts a value in the given TypedValue unit to pixels, and an unknown unit returns 0.
     * Points use 72 per inch. Example: 10 mm with an xdpi of 480 gives 10 × 480 / 25.4 ≈ 189 px.
     */
    public static float convertDimension(int unit, float value, DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return value * metrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f / 25.4f);
        }
        return 0;
    }

    public static void  startActivityWithAnim(Context context,Intent intent) {
        // The transition override has to follow startActivity to replace the default animation.
        // context must be an Activity.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.activity_open,R.anim.activity_close);
    }

    /**
     * @return 预览时像素与实际物理距离（毫米）的比例
     * */
    public static double calibratePxPerMm(final Context context) {

        // Requires an Activity context. The result is also saved to preferences before it is
        // returned.
        Activity activity = (Activity) context;

        Display  display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        //获取真实的屏幕宽和高，兼容4.2
        int realWidth = 0, realHeight = 0;

        // getRealSize includes the system bars, unlike the DisplayMetrics size used on the oldest
        // versions below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){//新版本

            Point size = new Point();

            display.getRealSize(size);

            realWidth = size.x;

            realHeight = size.y;

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0版本

            try {
                // On API 14 to 16 the raw sizes come from getRawHeight and getRawWidth through
                // reflection, and any failure is only printed.
                Method mGetRawH = Display.class.getMethod("getRawHeight");

                Method mGetRawW = Display.class.getMethod("getRawWidth");

                realWidth = (Integer) mGetRawW.invoke(display);

                realHeight = (Integer) mGetRawH.invoke(display);

            } catch (NoSuchMethodException e) {

                e.printStackTrace();

            } catch (InvocationTargetException e) {

                e.printStackTrace();

            } catch (IllegalAccessException e) {

                e.printStackTrace();

            }

        } else {

            realWidth = displayMetrics.widthPixels;

            realHeight = displayMetrics.heightPixels;

        }

        //勾股定律
        double screenInch = Math.sqrt(Math.pow(realWidth/ displayMetrics.xdpi,2) + Math.pow(realHeight/ displayMetrics.ydpi, 2));

        //2.54是1英寸/厘米
        screenInch = screenInch * 2.54;

        // After the 2.54 factor, screenInch holds the diagonal in centimetres. Since diagonal² =
        // width² × (1 + ratio²), the width follows from the diagonal and this height-to-width
        // ratio. Example: 1080 × 1920 px at 480 dpi gives a 4.59 in diagonal, which is 11.66 cm.
        // With a ratio of 1.778 the width is 5.715 cm, or 57.15 mm, and 1080 / 57.15 ≈ 18.9 px per
        // mm, which matches 480 / 25.4.
        double heightToWidth = (double) realHeight / realWidth;

        //1厘米等于10毫米
        double phoneWidthMm = Math.sqrt(screenInch * screenInch / (heightToWidth * heightToWidth + 1)) * 10;

        double eachMMtoPx = realWidth / phoneWidthMm;

        saveEachMmToPx(eachMMtoPx,activity);

        return eachMMtoPx;

    }

    /**
     * Calibration and the adjust screen both write here, so the latest call wins. The value is
     * narrowed to float, and commit writes it synchronously before returning.
     */
    public static void saveEachMmToPx(double eachmm,final Context context) {

        // "DRuler" is also the file that runFirstOpenSetup reads.
        SharedPreferences sharedPreferences = context.getSharedPreferences("DRuler", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putFloat("eachMMtoPx", (float)eachmm);

        editor.commit();

    }

    //检测摄像头是否可用
    public static boolean isCameraUsable() {

        Camera mCamera = null;

        // Any exception while opening the camera or setting its parameters marks it unusable.
        // Camera.open returns null when there is no back-facing camera, so getParameters throws
        // and the result is false.
        Boolean isCameraUsable = true;

        try {

            mCamera = Camera.open();

            Camera.Parameters mParameters = mCamera.getParameters();

            mCamera.setParameters(mParameters);

        } catch (Exception e) {

            isCameraUsable = false;

        }

        // An opened camera is always released. If the release fails, the method still returns the
        // flag computed above.
        if (mCamera != null) {

            try {

                mCamera.release();

            } catch (Exception e) {

                e.printStackTrace();

                return isCameraUsable;

            }

        }

        return isCameraUsable;

    }

    /**
     * 根据图片的地址下载到SDCard
     * @param   context 上下文
     * @param   url 图片地址
     * @param   doneCallback 下载后的回调
     * @return  没有返回值
     * */
    public static void downloadImage(final Context context,String url,final ImageSaveCallback doneCallback) {

        Log.d("test","欲下载图片地址" + url);

        // Picasso delivers these callbacks on the main thread, so they can show toasts directly.
        Target target = new Target() {

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the callback is not called, so callers receive no path.
                Toast.makeText(context,"图片下载失败，请检查您的网络",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                //android保存的文件名和格式
                String filename = System.currentTimeMillis() + ".png";

                // The folder is the one createAppDirs makes. The broadcast and callback below
                // run only if this write succeeds.
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/DRuler/images/" + filename);

                FileOutputStream fileOutputStream;

                try {
                    fileOutputStream = new FileOutputStream(file);

                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream);

                    fileOutputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,"图片保存失败",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Asks the media scanner to index the new file, so gallery apps can see it.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                if (doneCallback != null) {
                    doneCallback.onImageSaved(file.getAbsolutePath());
                }

            }

        };

        // Loading is asynchronous, so this method returns before the image is saved.
        Picasso.with(context).load(url).into(target);

    }


    public static void runFirstOpenSetup(final Context context) {

        //第一次打开本程序

        SharedPreferences sharedPreferences = context.getSharedPreferences("DRuler",Context.MODE_PRIVATE);

        // Defaults to true when the key has never been written, so calibration runs only until the
        // flag is stored.
        final boolean isFirstOpen = sharedPreferences.getBoolean("firstOpen",true);

        if (isFirstOpen) {//第一次打开本应用

            // Writes eachMMtoPx into the same preferences before the flag is cleared.
            calibratePxPerMm(context);

            SharedPreferences.Editor  editor = sharedPreferences.edit();

            editor.putBoolean("firstOpen",false);

            // commit writes synchronously, so the flag is stored before this method returns.
            editor.commit();

        }

    }


}
