/*
 * Builds the home screen: a two-tab strip above three grids of tool entries (measurement, everyday
 * tools, and web pages), where selecting a tab shows exactly one grid. populateModes fills the
 * measurement and everyday lists with fixed entries, plus one plugin entry when the "hasAd"
 * preference is true, and then refreshes their adapters. Clicking an entry resolves its stored
 * class name with Class.forName and starts that screen, or for web entries opens H5Activity with
 * the entry's settings. Photo measurement first requires a saved reference object; if none is
 * stored, the user is sent to choose one, and onActivityResult saves it and resumes the preview.
 */
package com.alrovel.druler.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.ModeAdapter;
import com.alrovel.druler.base.LazyLoadFragment;
import com.alrovel.druler.bean.ModeBean;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.ui.H5Activity;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.ui.PreviewActivity;
import com.alrovel.druler.ui.SelectAdjustWayActivity;
import com.alrovel.druler.widget.NoScrollGridView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 首页
 */
public class HomeFragment extends LazyLoadFragment {

    public NoScrollGridView measureGrid, lifeGrid, h5Grid;
    public TabLayout tabLayout;
    /**
     * These lists are passed to the adapters in onCreateView and later cleared and refilled in
     * place rather than reassigned, followed by notifyDataSetChanged.
     */
    public List<ModeBean> measureModes = new ArrayList();
    public List<ModeBean> lifeModes = new ArrayList();
    public List<ModeBean> h5Modes = new ArrayList();

    private SharedPreferences preferences;
    public ModeAdapter measureAdapter, lifeAdapter, h5Adapter;
    public HomeNewActivity activity;
    /**
     * Preview mode of the last clicked preview entry (1 photo measure, 2 angle, 3 animal, 4
     * plant); onActivityResult reads it again to reopen the preview after reference setup, so it
     * must survive the trip to the selection screen.
     */
    public int currentType = 1;

    /**
     * The arguments carry only a "TAG" string; the hosting activity is supplied separately through
     * setActivity.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("TAG", "HomeFragment");
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(Color.BLACK, getResources().getColor(R.color.colorBlue));
        tabLayout.setSelectedTabIndicatorColor(getResources()
                .getColor(R.color.colorBlue));
        // Tabs are added in order, so index 0 is measurement and 1 is everyday tools;
        // tabSelectListener relies on these positions to choose which grid to show.
        TabLayout.Tab tabRuler = tabLayout.newTab();
        tabRuler.setText("测量工具");
        tabLayout.addTab(tabRuler);
        TabLayout.Tab tabTool = tabLayout.newTab();
        tabTool.setText("生活工具");
        tabLayout.addTab(tabTool);
        measureGrid = view.findViewById(R.id.measure_grid);
        lifeGrid = view.findViewById(R.id.life_grid);
        h5Grid = view.findViewById(R.id.h5_grid);
        // The activity field must already be set through setActivity, because the adapters and
        // getSharedPreferences below both use it.
        measureAdapter = new ModeAdapter(activity, measureModes, R.layout.item_mode);
        measureGrid.setAdapter(measureAdapter);
        lifeAdapter = new ModeAdapter(activity, lifeModes, R.layout.item_mode);
        lifeGrid.setAdapter(lifeAdapter);
        h5Adapter = new ModeAdapter(activity, h5Modes, R.layout.item_mode);
        h5Grid.setAdapter(h5Adapter);
        // This private "DRuler" file holds the hasAd flag and the saved reference name and length
        // that this fragment reads and writes.
        preferences = activity.getSharedPreferences("DRuler", Context.MODE_PRIVATE);
        bindListeners();
        // Called only after all three adapters exist, because populateModes calls
        // notifyDataSetChanged on two of them.
        loadData();
        return view;
    }

    private void bindListeners() {
        tabLayout.addOnTabSelectedListener(new tabSelectListener());
        measureGrid.setOnItemClickListener(new measureItemClickListener());
        lifeGrid.setOnItemClickListener(new lifeItemClickListener());
        h5Grid.setOnItemClickListener(new h5ItemClickListener());

    }

    @Override
    protected void loadData() {
        populateModes();
    }

    /**
     * Clears both lists first, so repeated calls rebuild the same entries instead of adding
     * duplicates; list order is the grid order; h5Modes is not changed here.
     */
    public void populateModes() {
        measureModes.clear();
        lifeModes.clear();

        //测量直尺
        ModeBean modeCentimeter = new ModeBean();
        modeCentimeter.setName("厘米尺");
        modeCentimeter.setImg(R.mipmap.home_new_centimeter);
        // This string is passed to Class.forName on click, so it must be the fully qualified name
        // of an existing class; a mismatch only prints a ClassNotFoundException and nothing opens.
        modeCentimeter.setActivity("com.alrovel.druler.ui.DRulerActivity");
        modeCentimeter.setDesc("测量范围0mm-150mm，适宜用来测量小物品");
        modeCentimeter.setNew(false);
        measureModes.add(modeCentimeter);

        //照相测量
        ModeBean modePhoto = new ModeBean();
        modePhoto.setName("照相测量");
        modePhoto.setImg(R.mipmap.home_new_app_preview);
        // Four entries point at PreviewActivity, and the click handler tells them apart only by
        // their exact name text, so renaming one of them changes which mode type is sent.
        modePhoto.setActivity("com.alrovel.druler.ui.PreviewActivity");
        modePhoto.setDesc("测量范围0cm-5000cm，生活常见物品测量");
        modePhoto.setNew(false);
        measureModes.add(modePhoto);

        //照相测角
        ModeBean modeAngle = new ModeBean();
        modeAngle.setName("拍照测角度");
        modeAngle.setImg(R.mipmap.home_new_sector);
        modeAngle.setActivity("com.alrovel.druler.ui.PreviewActivity");
        modeAngle.setDesc("360°无死角拍照测量角度");
        modeAngle.setNew(false);
        measureModes.add(modeAngle);

        //摄像头测距
        ModeBean modeDistance = new ModeBean();
        modeDistance.setName("摄像头测距");
        modeDistance.setImg(R.mipmap.home_new_distance);
        modeDistance.setActivity("com.alrovel.druler.ui.DistanceMeasureActivity");
        modeDistance.setDesc("测量范围0m-100m，精确度取决于相机高度");
        modeDistance.setNew(false);
        measureModes.add(modeDistance);

        //分贝仪
        ModeBean modeDecibel = new ModeBean();
        modeDecibel.setName("分贝仪");
        modeDecibel.setImg(R.mipmap.home_new_db_measure);
        modeDecibel.setActivity("com.alrovel.druler.ui.MeasureMediaActivity");
        modeDecibel.setDesc("测量范围0db-95db,适用于常见生活场景");
        modeDecibel.setNew(false);
        measureModes.add(modeDecibel);

        //悬浮直尺
        ModeBean modeFloatRuler = new ModeBean();
        modeFloatRuler.setName("悬浮尺");
        modeFloatRuler.setImg(R.mipmap.home_new_centimeter);
        modeFloatRuler.setActivity("com.alrovel.druler.ui.FloatRulerActivity");
        modeFloatRuler.setDesc("测量范围0px-~px,试验性功能，可测量屏幕控件尺寸");
        modeFloatRuler.setNew(false);
        measureModes.add(modeFloatRuler);

        //水平仪
        ModeBean modeLevel = new ModeBean();
        modeLevel.setName("水平仪");
        modeLevel.setImg(R.mipmap.home_new_level_instrument);
        modeLevel.setActivity("com.alrovel.druler.ui.GravityActivity");
        modeLevel.setDesc("将手机置于平面上就可以检测该平面是否水平");
        modeLevel.setNew(false);
        measureModes.add(modeLevel);

        //海拔检测
        ModeBean modeAltitude = new ModeBean();
        modeAltitude.setName("气压海拔测量");
        modeAltitude.setImg(R.mipmap.home_new_air_pressure);
        modeAltitude.setActivity("com.alrovel.druler.ui.GPSActivity");
        modeAltitude.setDesc("通过压强传感器获取所在地海拔");
        modeAltitude.setNew(false);
        measureModes.add(modeAltitude);

        //动物识别
        ModeBean modeAnimal = new ModeBean();
        modeAnimal.setName("动物识别");
        modeAnimal.setImg(R.mipmap.home_new_animal_identification);
        modeAnimal.setActivity("com.alrovel.druler.ui.PreviewActivity");
        modeAnimal.setDesc("");
        modeAnimal.setNew(false);
        measureModes.add(modeAnimal);

        //植物识别
        ModeBean modePlant = new ModeBean();
        modePlant.setName("植物识别");
        modePlant.setImg(R.mipmap.home_new_plant_identification);
        modePlant.setActivity("com.alrovel.druler.ui.PreviewActivity");
        modePlant.setDesc("");
        modePlant.setNew(false);
        measureModes.add(modePlant);

        //指南针
        ModeBean modeCompass = new ModeBean();
        modeCompass.setName("指南针");
        modeCompass.setImg(R.mipmap.home_new_compass);
        modeCompass.setActivity("com.alrovel.druler.ui.CompassActivity");
        modeCompass.setDesc("指南针，测试版本");
        modeCompass.setNew(false);
        lifeModes.add(modeCompass);

        //强光手电
        ModeBean modeFlashlight = new ModeBean();
        modeFlashlight.setName("强光手电");
        modeFlashlight.setImg(R.mipmap.home_new_flashlight);
        modeFlashlight.setActivity("com.alrovel.druler.ui.FlashLightActivity");
        modeFlashlight.setDesc("可提供持续照明和闪烁灯两种模式的手电筒");
        modeFlashlight.setNew(false);
        lifeModes.add(modeFlashlight);

        //实用计算器
        ModeBean modeCalculator = new ModeBean();
        modeCalculator.setName("实用计算器");
        modeCalculator.setImg(R.mipmap.home_new_practical_calculator);
        modeCalculator.setActivity("com.alrovel.druler.ui.UnitExchangeActivity");
        modeCalculator.setDesc("提供屏幕计算、IBM指数计算、电视观赏距离计算、三围计算等生活常用功能");
        modeCalculator.setNew(false);
        lifeModes.add(modeCalculator);

        //hasAd为true时加入推箱子插件
        boolean hasAd = preferences.getBoolean("hasAd", false);
        if (hasAd) {
            ModeBean modeAD = new ModeBean();
            modeAD.setName("推箱子OnLine");
            modeAD.setImg(R.mipmap.home_new_box);
            modeAD.setActivity("");
            modeAD.setDesc("");
            modeAD.setNew(true);
            modeAD.setPlugin(true);
            modeAD.setPluginName("pushBox");
            modeAD.setPluginLuanchActivity("com.alrovel.pushbox.ui.MenuActivity");
            measureModes.add(modeAD);
        }
        measureAdapter.notifyDataSetChanged();
        lifeAdapter.notifyDataSetChanged();

    }

    public class measureItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The grid position indexes measureModes directly, since that list is the data given
            // to this grid's adapter.
            String activity = measureModes.get(position).getActivity();
            Class activityClass;
            try {
                Intent intent = new Intent();
                if ("com.alrovel.druler.ui.PreviewActivity".equals(activity)) {
                    if ("拍照测角度".equals(measureModes.get(position).getName())) {
                        intent.putExtra("type", 2);
                        currentType = 2;
                    } else if ("照相测量".equals(measureModes.get(position).getName())) {
                        currentType = 1;
                        intent.putExtra("type", 1);
                    } else if ("动物识别".equals(measureModes.get(position).getName())) {
                        currentType = 3;
                        intent.putExtra("type", 3);
                    } else if ("植物识别".equals(measureModes.get(position).getName())) {
                        currentType = 4;
                        intent.putExtra("type", 4);
                    }
                    //照相测量需要先设置参考物
                    if ("".equals(preferences.getString("reference", "")) && currentType == 1) {
                        Toast.makeText(HomeFragment.this.activity, "检测到您没有设置参考物，请先设置参考物", Toast.LENGTH_SHORT).show();
                        intent.setClass(HomeFragment.this.activity, SelectAdjustWayActivity.class);
                        intent.putExtra("isSelectReference", true);
                        // Started from the fragment with request code 1, so the chosen reference
                        // comes back through this fragment's onActivityResult.
                        startActivityForResult(intent, 1);
                    } else {
                        activityClass = Class.forName(activity);
                        intent.setClass(HomeFragment.this.activity, activityClass);
                        RulerUtils.startActivityWithAnim(HomeFragment.this.activity, intent);
                    }
                } else {
                    activityClass = Class.forName(activity);
                    intent.setClass(HomeFragment.this.activity, activityClass);
                    RulerUtils.startActivityWithAnim(HomeFragment.this.activity, intent);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    public class lifeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Every everyday entry has a class name, so no special case is needed; the same
            // Class.forName rule applies as for measurement entries.
            String activity = lifeModes.get(position).getActivity();
            Class activityClass;
            try {
                activityClass = Class.forName(activity);
                Intent intent = new Intent();
                intent.setClass(HomeFragment.this.activity, activityClass);
                RulerUtils.startActivityWithAnim(HomeFragment.this.activity, intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    public class h5ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Web entries are not launched by class name; all six extras come from the entry's
            // ModeNetBean, which H5Activity receives as title, url and flags.
            Intent intent = new Intent();
            intent.setClass(HomeFragment.this.activity, H5Activity.class);
            intent.putExtra("title", h5Modes.get(position).getModeNetBean().getMode_title());
            intent.putExtra("url", h5Modes.get(position).getModeNetBean().getMode_url());
            intent.putExtra("isNeedWindows", h5Modes.get(position).getModeNetBean().getIs_need_windows());
            intent.putExtra("isGame", h5Modes.get(position).getModeNetBean().getIs_game());
            intent.putExtra("isNeedSavePic", h5Modes.get(position).getModeNetBean().isIs_need_save_pic());
            intent.putExtra("isNeedShowAd", h5Modes.get(position).getModeNetBean().isIs_need_ad());
            RulerUtils.startActivityWithAnim(HomeFragment.this.activity, intent);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; the selection screen signals a
        // chosen reference by returning 1.
        if (resultCode == 1) {
            //从首页过来，做参照设置
            if (data != null) {
                String collect_ways = data.getStringExtra("ways");
                // A missing length reads as 0 and is stored as a float, so it loses double
                // precision.
                double collect_length = data.getDoubleExtra("length", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("reference", collect_ways);
                editor.putFloat("referenceLength", (float) collect_length);
                // commit writes synchronously, so the read just below sees the new reference
                // value.
                editor.commit();
                //有一种可能是，用户没设置参考物，就没参考物这种情况，此时preferences.getString()为""
                if (!"".equals(preferences.getString("reference", ""))) {
                    Intent intent = new Intent();
                    // Reuses the type chosen before the detour, for example 1 after the
                    // photo-measure entry.
                    intent.putExtra("type", currentType);
                    intent.setClass(activity, PreviewActivity.class);
                    RulerUtils.startActivityWithAnim(activity, intent);
                }
            }
        }

    }

    /**
     * Called before a grid is shown, so only one grid is visible at a time.
     */
    public void hideAllGrids() {
        measureGrid.setVisibility(View.GONE);
        lifeGrid.setVisibility(View.GONE);
        h5Grid.setVisibility(View.GONE);
    }

    public class tabSelectListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Example: selecting tab 1 hides all three grids and then shows only lifeGrid; any
            // position other than 0 or 1 shows h5Grid.
            hideAllGrids();
            if (tab.getPosition() == 0) {
                measureGrid.setVisibility(View.VISIBLE);
            } else if (tab.getPosition() == 1) {
                lifeGrid.setVisibility(View.VISIBLE);
            } else {
                h5Grid.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

    }

    /**
     * Must be called before the view is created, because onCreateView uses this reference for the
     * adapters and preferences.
     */
    public void setActivity(HomeNewActivity activity) {
        this.activity = activity;
    }
}
