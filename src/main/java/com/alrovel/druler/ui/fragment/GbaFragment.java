/*
 * Shows a GBA ROM list fetched page by page with a form POST, plus a looping banner filled from
 * the "tops" of the first response. loadRoms reads the shared fields refresh and page to build the
 * request. Its callback either replaces or appends to the lists, and it updates loadingMore and
 * noMoreData. The scroll listener watches those same flags: once the end of a full page is
 * visible, it bumps page, shows a footer and calls loadRoms again. Tapping any row opens the same
 * promotional dialog, which can launch H5Activity.
 */
package com.alrovel.druler.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.GbaTopsHolder;
import com.alrovel.druler.adapter.RomsAdapter;
import com.alrovel.druler.base.LazyLoadFragment;
import com.alrovel.druler.bean.GbaTopsBean;
import com.alrovel.druler.bean.RomListResponse;
import com.alrovel.druler.bean.RomsBean;
import com.alrovel.druler.callback.SensorCallback;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.ui.H5Activity;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.widget.MeasureResultDialog;
import com.alrovel.druler.widget.convenientbanner.ConvenientBanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GbaFragment extends LazyLoadFragment {

    private ListView listView;
    private RomsAdapter adapter;
    private ConvenientBanner banner;
    private List<GbaTopsBean> topRoms = new ArrayList<>();
    private List<RomsBean> roms = new ArrayList<>();
    private View footerView;
    /**
     * True only for the first request, which then sends requestType "1" and rebuilds the banner;
     * the scroll listener sets it false when paging starts, and nothing shown sets it back.
     */
    private boolean refresh = true;
    /**
     * Blocks a second page request while one is pending. It is cleared when a successful response
     * arrives, or after a failed one when the user scrolls.
     */
    private boolean loadingMore = false;
    /**
     * One-based page number; it is incremented before a next-page request and decremented if that
     * request fails.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Once set, the scroll listener never requests another page.
     */
    private boolean noMoreData = false;

    private MeasureResultDialog dialog;

    public static GbaFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "GbaFragment");
        GbaFragment fragment = new GbaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The argument is not stored; this fragment uses getActivity() for its context.
     */
    public void setActivity(HomeNewActivity activity) {
    }

    @Override
    protected void loadData() {
    }


    /**
     * Needs the fragment attached, since it reads the package name and version through
     * getActivity().
     */
    public void loadRoms() {

        String packageName = getActivity().getPackageName();
        // Stays 0 if the package lookup fails, and is sent as "0" in that case.
        int versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<>();
        data.put("appId", packageName);
        data.put("version", versionCode + "");
        data.put("requestType", refresh ? "1" : "2");
        data.put("romsType", "GBA");
        data.put("nowPage", "" + page);
        data.put("pageSize", "" + pageSize);
        // Empty tag and name, so no filter is applied beyond romsType.
        data.put("romsTag", "");
        data.put("romsName", "");

        com.zhy.http.okhttp.builder.PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
        builder.url("https://www.measure-tools.example/api/getRoms");
        builder.params(data);
        builder.build().execute(new com.zhy.http.okhttp.callback.Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws IOException {
                // Reads the whole body as a string and maps it with Gson; the Object returned here
                // is what onResponse casts back.
                String string = new String(response.body().bytes());
                Log.d("test", "接口回参" + string);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                return gson.fromJson(string, RomListResponse.class);
            }


            @Override
            public void onError(Request call, Exception e) {
                Log.d("test", "" + e.getMessage());
                // On failure both lists keep their contents. A failed next page drops the footer
                // and is asked for again once the user scrolls.
                if (loadingMore) {
                    listView.removeFooterView(footerView);
                    page--;
                }
                Toast.makeText(getActivity(), "获取数据失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                RomListResponse romListResponse = (RomListResponse) response;
                // On a refresh, every top entry is wrapped in a GbaTopsBean with ad set false; the
                // banner adapter is notified only when tops is non-empty.
                if (refresh) {
                    topRoms.clear();
                    roms.clear();
                    if (null != romListResponse.getData().getTops() && romListResponse.getData().getTops().size() > 0) {
                        for (int i = 0; i < romListResponse.getData().getTops().size(); i++) {
                            GbaTopsBean bean = new GbaTopsBean();
                            bean.setTopRomsBean(romListResponse.getData().getTops().get(i));
                            bean.setAd(false);
                            topRoms.add(bean);
                        }
                        banner.getViewPager().getAdapter().notifyDataSetChanged();
                    }
                }

                // A normal load replaces the list, while a next-page load appends to it after
                // removing the loading footer.
                if (!loadingMore) {
                    roms.clear();
                } else {
                    listView.removeFooterView(footerView);
                }
                // Cleared before the emptiness checks, so the scroll listener can fire again
                // unless noMoreData gets set below.
                loadingMore = false;
                if (null != romListResponse.getData().getRoms() && romListResponse.getData().getRoms().size() > 0) {
                    roms.addAll(romListResponse.getData().getRoms());
                    // A short page marks the end: 13 items with pageSize 20 sets noMoreData. An
                    // empty page appends nothing and sets it too.
                    if (romListResponse.getData().getRoms().size() < pageSize) {
                        noMoreData = true;
                        listView.removeFooterView(footerView);
                    }
                } else {
                    // A null or empty roms list also ends paging, without touching the footer.
                    noMoreData = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gba, container, false);
        banner = (ConvenientBanner) view.findViewById(R.id.banner);
        // onResponse fills topRoms and then notifies the banner's pager adapter, so the banner
        // starts empty until the first response arrives.
        banner.setPages(new com.alrovel.druler.widget.convenientbanner.holder.CBViewHolderCreator<GbaTopsHolder>() {
            @Override
            public GbaTopsHolder createHolder() {
                return new GbaTopsHolder();
            }
        }, topRoms);
        banner.setPageIndicator(new int[]{R.drawable.ic_point_selected,
                R.drawable.ic_point_unselected});
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        banner.setCanLoop(true);
        // Auto-advances the banner every 3000 ms.
        banner.startTurning(3000L);

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new RomsAdapter(getActivity(), roms, R.layout.item_roms);
        listView.setAdapter(adapter);

        // Inflated once and reused; it is added for each next-page request and removed on response
        // or failure.
        footerView = View.inflate(getActivity(), R.layout.view_footer, null);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // After a failed next page, the footer is gone but loadingMore is still true; this
                // clears it so scrolling can retry the same page.
                if (loadingMore && listView.getFooterViewsCount() == 0) {
                    loadingMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Request the next page once the end of a full page is visible
                if (!loadingMore && !noMoreData) {
                    int lastVisibleItem = listView.getLastVisiblePosition() + 1;
                    // Example: with 20 rows loaded, a last visible position of 19 gives 20, and 20
                    // % 20 == 0, so page becomes 2. A list of 13 rows never matches.
                    if (lastVisibleItem == roms.size() && lastVisibleItem % pageSize == 0 && totalItemCount > 0) {
                        page++;
                        listView.addFooterView(footerView);
                        loadingMore = true;
                        // Makes the response append rather than replace, and leaves the banner
                        // alone.
                        refresh = false;
                        loadRoms();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position is not used; every row opens the same dialog. onStart
                // dismisses it and opens the page in H5Activity, while onStop just dismisses it.
                dialog = new MeasureResultDialog(getActivity(), new SensorCallback() {
                    @Override
                    public void onStart() {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), H5Activity.class);
                        intent.putExtra("title", "飞机模拟器");
                        intent.putExtra("url", "https://www.coolapk.com/game/230428");
                        intent.putExtra("isNeedWindows", "2");
                        intent.putExtra("isGame", "2");
                        intent.putExtra("isNeedSavePic", false);
                        intent.putExtra("isNeedShowAd", false);
                        RulerUtils.startActivityWithAnim(getActivity(), intent);
                    }

                    @Override
                    public void onStop() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setTexts("飞机模拟器", "飞机模拟器是一款通过开源代码编写的GBA模拟器\n" +
                        "内置百款汉化ROM游戏下载，海量ROM在路上\n" +
                        "支持gba zip形式加载roms\n" +
                        "支持竖屏横屏两种模式（未来可能支持分屏模式）\n" +
                        "支持金手指（没有金手指的模拟器就是没有灵魂）\n" +
                        "可从0.5倍到8倍进行变速\n" +
                        "支持导出游戏截图（未来可能会开发导出视频录屏gif等功能）\n" +
                        "还等啥，快上飞机~\n" +
                        "本模拟器永久免费使用\nQQ群号：123456789", "下次再说", "前往安装");
                dialog.adjustWidth();
            }

        });
        // The first request goes out while the view is being built, with refresh true and page 1.
        loadRoms();
        return view;
    }

}
