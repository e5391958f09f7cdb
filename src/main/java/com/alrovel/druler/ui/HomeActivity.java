/*
 * Builds a launcher-style home screen: a fixed list of measuring modes is split into pages of
 * eight, and each page is shown as a two-column PagedGridView inside a paged ScrollLayout. Tapping
 * a cell starts the activity named in its ModeBean. The photo-measuring mode first requires a
 * stored reference object, which comes back through onActivityResult and is saved in the DRuler
 * preferences. Grid page and drag callbacks read LauncherHelper's static fields (currentPage,
 * dragPosition, pageCount, isPageChanging) to edit pageModes in place and refresh the affected
 * adapters. The same preferences hold isNeedEvaluation, which makes the back key open a rating
 * dialog until the user rates or declines.
 */
package com.alrovel.druler.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.bean.ModeBean;
import com.alrovel.druler.util.HelpDialog;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.milaucher.LauncherHelper;
import com.alrovel.druler.widget.milaucher.ModeGridAdapter;
import com.alrovel.druler.widget.milaucher.PagedGridView;
import com.alrovel.druler.widget.milaucher.ScrollLayout;

import java.util.ArrayList;

/**
 * Holds its pages as two parallel lists indexed by page number: pageModes for the data and
 * pageGrids for the views. The grid callbacks look up both lists by LauncherHelper.currentPage, so
 * the two must stay aligned.
 */
public class HomeActivity extends KeyboardBaseActivity {

    /** PagedGridView实例的集合 **/
    private ArrayList<PagedGridView> pageGrids = new ArrayList<PagedGridView>();
    /**
     * Per-page slices of modes, filled by buildPageModes. Drag action 5 replaces a cell with null
     * instead of removing it, so a page list keeps its length while a cell is emptied.
     */
    private ArrayList<ArrayList<ModeBean>> pageModes = new ArrayList<ArrayList<ModeBean>>();
    /**一般模式的APP的集合*/
    private ArrayList<ModeBean> modes = new ArrayList<ModeBean>();
    /**每一页的容器*/
    private LinearLayout pageLayout;
    /**首页，一页**/
    private PagedGridView lastGrid;
    /**首页,页与页滑动的容器*/
    private ScrollLayout scrollLayout;
    /**当前页码*/
    private TextView pageIndexText;
    private TextView removableText;
    /**
     * Target of the endless wave loop that initAnimations starts.
     */
    private ImageView waveView;
    /**
     * Hidden when bottomInAnimation ends.
     */
    private ImageView bottomDivider;
    /**上面的share、评价和绿色的＋号部分*/
    private ImageButton shareButton;
    private ImageButton rateButton;
    private ImageButton plusButton;
    /**
     * Shared by every page. It is set in initViews before any page is created, because createPage
     * passes it to addView.
     */
    private LinearLayout.LayoutParams pageLayoutParams;
    private TranslateAnimation waveBackAnimation;
    private TranslateAnimation waveOutAnimation;
    private Animation bottomInAnimation;
    /**
     * Loaded at the end of initViews. bindListeners attaches its listener later.
     */
    private Animation shakeAnimation;
    /**
     * The DRuler preferences, opened in initViews. They hold reference, referenceLength and
     * isNeedEvaluation.
     */
    private SharedPreferences prefs;
    /**
     * A plain instance field that is not saved in instance state, so every new instance of this
     * activity starts with false.
     */
    private boolean cameraRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RulerUtils.runFirstOpenSetup(this);
        // The grid callbacks and buildPageModes below read and write LauncherHelper's static
        // fields.
        LauncherHelper.init(this);
        setContentView(R.layout.activity_home_mi);
        // initModes must fill modes before initViews, because buildPageModes reads modes to size
        // the pages.
        initModes();
        // initViews must run before bindListeners, because the listeners are attached to
        // removableText, shareButton, rateButton, plusButton and shakeAnimation, which are only
        // assigned there.
        initViews();
        bindListeners();
        onSetupDone();
    }

    private void onSetupDone() {
    }

    private void onDismissClick() {
    }

    private void bindListeners() {
        removableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismissClick();
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND with type text/plain goes through a chooser, so the user picks the
                // app that receives the text.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", "我在用这款叫\"D尺\"的测量APP，你也一起来使用吧。点击下载http://app.example/download");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "分享"));
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alrovel.druler"));
                // isNeedEvaluation is cleared only after the market intent starts. If starting it
                // throws, the flag stays set, the toast explains why, and the activity stays open.
                try {
                    startActivity(marketIntent);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNeedEvaluation", false);
                    // apply stores the flag asynchronously. The dialog's negative button and
                    // onActivityResult use commit instead, which writes before returning.
                    editor.apply();
                    return;
                } catch (Exception e) {
                    Toast.makeText(HomeActivity.this, "您手机未装有市场应用,请先安装市场应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The first repeat of the shake animation clears it from plusButton, so the plus
                // button shakes only through one cycle.
                plusButton.clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Appends the new grid to pageGrids, whose index equals the page number only while pages are
     * created once, in order, from 0. initViews does this. pageLayout and lastGrid are overwritten
     * on every call, so lastGrid ends up holding the last page built.
     */
    public LinearLayout createPage(int position) {
        pageLayout = new LinearLayout(this);
        lastGrid = new PagedGridView(this);
        //分页数据下的单元格集
        lastGrid.setAdapter(new ModeGridAdapter(this, pageModes.get(position)));
        // With eight modes per page, two columns give at most four rows.
        lastGrid.setNumColumns(2);
        lastGrid.setHorizontalSpacing(20);
        lastGrid.setVerticalSpacing(20);
        //单元点击视图，跳转到对应的画面
        lastGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The mode is looked up by LauncherHelper.currentPage and the tapped index, not by
                // this page's position. So currentPage has to name the visible page when a cell is
                // tapped.
                String activityName = pageModes.get(LauncherHelper.currentPage).get(index).getActivity();
                try {
                    Intent intent = new Intent();
                    // Every mode other than PreviewActivity starts directly, with its class
                    // resolved by name through Class.forName. A name with no matching class
                    // reaches the ClassNotFoundException catch, which only prints the stack trace.
                    if (!"com.alrovel.druler.ui.PreviewActivity".equals(activityName)) {
                        intent.setClass(HomeActivity.this, Class.forName(activityName));
                        RulerUtils.startActivityWithAnim(HomeActivity.this, intent);
                        return;
                    }
                    // PreviewActivity needs a stored reference object. Without one,
                    // SelectAdjustWayActivity opens for a result with request code 2, and
                    // onActivityResult then stores the choice and opens PreviewActivity.
                    if ("".equals(prefs.getString("reference", ""))) {
                        Toast.makeText(HomeActivity.this, "检测到您没有设置参考物，请先设置参考物", Toast.LENGTH_SHORT).show();
                        Intent referenceIntent = new Intent();
                        referenceIntent.setClass(HomeActivity.this, SelectAdjustWayActivity.class);
                        referenceIntent.putExtra("isSelectReference", true);
                        startActivityForResult(referenceIntent, 2);
                        return;
                    }
                    intent.setClass(HomeActivity.this, Class.forName(activityName));
                    RulerUtils.startActivityWithAnim(HomeActivity.this, intent);
                    return;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        //设置AbsListView的选中状态的Drawable
        lastGrid.setSelector(R.drawable.icon_wave_green);
        lastGrid.setPageListener(new PagedGridView.PageListener() {
            public void onPageAction(int action, int page) {
                switch (action) {
                    // Action 0 scrolls to the given page and updates the index text.
                    // LauncherHelper.isPageChanging is reset to false only after an 800 ms delay,
                    // posted on a Handler bound to the calling thread's looper.
                    case 0:
                        scrollLayout.scrollToPage(page);
                        showPageIndex(page);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                LauncherHelper.isPageChanging = false;
                            }
                        }, 800);
                        return;
                    case 5:
                        // 清空被拖动的格子
                        pageModes.get(LauncherHelper.currentPage).add(LauncherHelper.dragPosition, null);
                        // Inserting null at dragPosition shifts the dragged item one place right,
                        // and removing index dragPosition + 1 takes it out, so the list keeps its
                        // size. Example: [A,B,C] with dragPosition 1 becomes [A,null,B,C] and then
                        // [A,null,C].
                        pageModes.get(LauncherHelper.currentPage).remove(1 + LauncherHelper.dragPosition);
                        ((ModeGridAdapter) pageGrids.get(LauncherHelper.currentPage).getAdapter()).notifyDataSetChanged();
                        return;
                    // Any other action code is ignored.
                    default:
                        return;
                }
            }
        });
        lastGrid.setOnItemChangeListener(new PagedGridView.ItemChangeListener() {
            public void onItemChange(int fromIndex, int toIndex, int pageOffset) {
                // Swaps the bean at fromIndex on page currentPage - pageOffset with the bean at
                // toIndex on the current page, using the same insert-then-remove step as action 5.
                // Both beans are read before either list changes. Example: with pageOffset 0,
                // [A,B,C], fromIndex 2 and toIndex 0, the first pair of steps gives [A,B,A] and
                // the second gives [C,B,A].
                ModeBean fromBean = pageModes.get(LauncherHelper.currentPage - pageOffset).get(fromIndex);
                ModeBean toBean = pageModes.get(LauncherHelper.currentPage).get(toIndex);
                pageModes.get(LauncherHelper.currentPage - pageOffset).add(fromIndex, toBean);
                pageModes.get(LauncherHelper.currentPage - pageOffset).remove(1 + fromIndex);
                pageModes.get(LauncherHelper.currentPage).add(toIndex, fromBean);
                pageModes.get(LauncherHelper.currentPage).remove(1 + toIndex);
                ((ModeGridAdapter) pageGrids.get(LauncherHelper.currentPage - pageOffset).getAdapter()).notifyDataSetChanged();
                ((ModeGridAdapter) pageGrids.get(LauncherHelper.currentPage).getAdapter()).notifyDataSetChanged();
            }
        });
        pageGrids.add(lastGrid);
        pageLayout.addView(pageGrids.get(position), pageLayoutParams);
        return pageLayout;
    }

    //好评提示框
    public void showRateDialog() {
        // Opened from onBackPressed while isNeedEvaluation is true. The neutral button keeps the
        // flag true, so the dialog comes back the next time back is pressed on this screen. The
        // negative button stores false, so later back presses exit directly. Both of them finish
        // the activity.
        HelpDialog helpDialog = new HelpDialog(this);
        helpDialog.create();
        helpDialog.setTitle("前往评价");
        helpDialog.setCancelable(true);
        helpDialog.setMessage("用的不错，给个好评鼓励下吧 ^_^");
        helpDialog.setPositiveButton("前往评分", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alrovel.druler"));
                try {
                    // If the market intent starts, the flag is cleared and this screen stays open.
                    // If it throws, the toast is shown and the activity finishes.
                    startActivity(marketIntent);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNeedEvaluation", false);
                    editor.apply();
                    return;
                } catch (Exception e) {
                    Toast.makeText(HomeActivity.this, "您手机未装有市场应用,请先安装市场应用", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        helpDialog.setNegativeButton("不再提示", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNeedEvaluation", false);
                // commit writes the flag before finish runs.
                editor.commit();
                finish();
            }
        });
        helpDialog.setNeutralButton("下次再说", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNeedEvaluation", true);
                editor.apply();
                finish();
            }
        });
        helpDialog.show();
    }

    /**创建多个添加数据的分页面板*/
    public void buildPageModes() {
        // One page per 8 modes, rounded up. The 11 modes in initModes give ceil(1.375) = 2 pages:
        // page 0 holds 8 and page 1 holds 3. An empty list gives 0 pages, and no grid is built.
        LauncherHelper.pageCount = (int) Math.ceil(modes.size() / 8.0F);
        // Replaces pageModes, so a rebuild drops the earlier page lists.
        pageModes = new ArrayList();
        for (int j = 0; j < LauncherHelper.pageCount; j++) {
            pageModes.add(new ArrayList<ModeBean>());
            // Page j takes indices j*8 to j*8+7. With 11 modes, page 1 runs from 8 towards 15 and
            // stops after index 10.
            for (int i = j * 8; i < (j + 1) * 8; i++) {
                // Stops the last page early when modes runs out, so only the last page can hold
                // fewer than 8.
                if (i > modes.size() - 1) break;
                pageModes.get(j).add(modes.get(i));
            }
        }
    }

    public void initViews() {
        scrollLayout = ((ScrollLayout) findViewById(R.id.main_scrolllayout));
        pageIndexText = ((TextView) findViewById(R.id.tv_page_index));
        removableText = ((TextView) findViewById(R.id.removable));
        shareButton = ((ImageButton) findViewById(R.id.btn_shake_phone));
        rateButton = ((ImageButton) findViewById(R.id.btn_glass_phone));
        plusButton = ((ImageButton) findViewById(R.id.btn_plus_phone));
        // The click handlers and onBackPressed all read prefs. onCreate assigns it here before the
        // screen can take input.
        prefs = getSharedPreferences("DRuler", Context.MODE_PRIVATE);
        // The index text counts pages from 1. showPageIndex likewise writes page + 1.
        pageIndexText.setText("1");
        // Margins are 20 dp on the left and 60 dp on the right.
        pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pageLayoutParams.rightMargin = ((int) RulerUtils.dpToPx(this, 60.0F));
        pageLayoutParams.leftMargin = ((int) RulerUtils.dpToPx(this, 20.0F));
        // lastGrid is only non-null after pages were built earlier. In that case the old pages are
        // removed from the scroll layout before the new ones are added.
        if (null != lastGrid) {
            scrollLayout.removeAllViews();
        }
        // createPage reads both pageModes and pageLayoutParams, so this runs after the params are
        // set and before any page is built.
        buildPageModes();
        for (int i = 0; i < LauncherHelper.pageCount; i++) {
            // Pages are added to scrollLayout in order from 0, so child i of the scroll layout is
            // page i.
            scrollLayout.addView(createPage(i));
        }
        // A swipe on the scroll layout only updates the index text. Grid action 0 both scrolls and
        // updates it.
        scrollLayout.setPageListener(new ScrollLayout.OnPageChangeListener() {
            public void onPageChange(int page) {
                showPageIndex(page);
            }
        });
        waveView = ((ImageView) findViewById(R.id.wave_ruler));
        // waveView must be assigned first, because initAnimations starts the wave on it
        // immediately.
        initAnimations();
        bottomDivider = ((ImageView) findViewById(R.id.bottom_diver));
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_plus);
    }

    public void initAnimations() {
        // bottomInAnimation is only loaded here, with a listener attached.
        bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        bottomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The divider is hidden once the bottom_in animation ends.
                bottomDivider.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        // waveOutAnimation slides the wave one parent width to the left over 25 s, and
        // waveBackAnimation slides it back. Each one's end starts the other, so the wave loops for
        // as long as the view lives.
        waveOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        waveBackAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        waveOutAnimation.setDuration(25000L);
        waveBackAnimation.setDuration(25000L);
        waveOutAnimation.setFillAfter(true);
        waveBackAnimation.setFillAfter(true);
        waveOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                waveView.startAnimation(waveBackAnimation);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        waveBackAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                waveView.startAnimation(waveOutAnimation);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        // setFillAfter on both halves keeps the view at its end offset, so each half starts from
        // where the previous one stopped.
        waveView.startAnimation(waveOutAnimation);
    }

    public void showPageIndex(final int page) {
        // The text animates out, then its end listener writes the 1-based number and animates it
        // back in. For example, page 0 shows 1 and page 1 shows 2. A fresh out animation is loaded
        // on each call.
        Animation outAnimation = AnimationUtils.loadAnimation(this,R.anim.out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                pageIndexText.setText(page + 1 + "");
                pageIndexText.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this,R.anim.in));
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        pageIndexText.startAnimation(outAnimation);
    }

    /**初始化APP的信息, img/name/activity*/
    public void initModes() {
        // Adds eleven modes in display order. With eight per page, the flashlight, advice and
        // settings entries land on page 1. Each activity name is resolved only when its cell is
        // tapped, so a renamed activity class must be renamed here as well. modes is not cleared
        // first, so every call appends eleven more entries.
        ModeBean rulerMode = new ModeBean();
        rulerMode.setName("厘米尺");
        rulerMode.setImg(R.drawable.icon_ruler);
        rulerMode.setActivity("com.alrovel.druler.ui.DRulerActivity");
        modes.add(rulerMode);

        ModeBean photoMode = new ModeBean();
        photoMode.setName("照相测量");
        photoMode.setImg(R.drawable.measure_blue);
        // This is the one name the item click handler checks, requiring a stored reference before
        // it starts.
        photoMode.setActivity("com.alrovel.druler.ui.PreviewActivity");
        modes.add(photoMode);

        ModeBean shareMode = new ModeBean();
        shareMode.setName("测量分享");
        shareMode.setImg(R.drawable.share);
        shareMode.setActivity("com.alrovel.druler.ui.ShareImgsActivity");
        modes.add(shareMode);

        ModeBean distanceMode = new ModeBean();
        distanceMode.setName("摄像头测距");
        distanceMode.setImg(R.drawable.distance_measure);
        distanceMode.setActivity("com.alrovel.druler.ui.DistanceMeasureActivity");
        modes.add(distanceMode);

        ModeBean soundMode = new ModeBean();
        soundMode.setName("声音测量");
        soundMode.setImg(R.drawable.sound);
        soundMode.setActivity("com.alrovel.druler.ui.MeasureMediaActivity");
        modes.add(soundMode);

        ModeBean floatRulerMode = new ModeBean();
        floatRulerMode.setName("悬浮尺");
        floatRulerMode.setImg(R.drawable.icon_ruler);
        floatRulerMode.setActivity("com.alrovel.druler.ui.FloatRulerActivity");
        modes.add(floatRulerMode);

        ModeBean historyMode = new ModeBean();
        historyMode.setName("测量历史");
        historyMode.setImg(R.drawable.history);
        historyMode.setActivity("com.alrovel.druler.ui.MeasuredHistoryActivity");
        modes.add(historyMode);

        ModeBean calculateMode = new ModeBean();
        calculateMode.setName("常用计算");
        calculateMode.setImg(R.drawable.sound);
        calculateMode.setActivity("com.alrovel.druler.ui.UnitExchangeActivity");
        modes.add(calculateMode);

        ModeBean flashLightMode = new ModeBean();
        flashLightMode.setName("手电");
        flashLightMode.setImg(R.drawable.icon_flash_light);
        flashLightMode.setActivity("com.alrovel.druler.ui.FlashLightActivity");
        modes.add(flashLightMode);

        ModeBean adviceMode = new ModeBean();
        adviceMode.setName("我有话说");
        adviceMode.setImg(R.drawable.mode_advice);
        adviceMode.setActivity("com.alrovel.druler.ui.AdviceActivity");
        modes.add(adviceMode);

        ModeBean settingMode = new ModeBean();
        settingMode.setName("设置");
        settingMode.setImg(R.drawable.setting);
        settingMode.setActivity("com.alrovel.druler.ui.HomeNewActivity");
        modes.add(settingMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2, the reference selection started from the item click handler, is
        // handled here, and only when a data intent came back.
        if ((requestCode == 2) && (data != null)) {
            String ways = data.getStringExtra("ways");
            // A missing length extra stores 0. The double is narrowed to float because it is saved
            // with putFloat.
            double length = data.getDoubleExtra("length", 0.0D);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("reference", ways);
            editor.putFloat("referenceLength", (float) length);
            editor.commit();
            // PreviewActivity opens only when the stored reference is non-empty after the write.
            if (!"".equals(prefs.getString("reference", ""))) {
                Intent previewIntent = new Intent();
                previewIntent.setClass(HomeActivity.this, PreviewActivity.class);
                RulerUtils.startActivityWithAnim(HomeActivity.this, previewIntent);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // isNeedEvaluation defaults to true, so the dialog replaces the normal back action until a
        // button stores false.
        if (prefs.getBoolean("isNeedEvaluation", true)){
            showRateDialog();
        } else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera permission is requested with request code 3 on the first resume where it is
        // not granted, and not again while this screen lives, so a refusal is not asked again.
        if(!cameraRequested && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            cameraRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            },3);
        }
    }
}
