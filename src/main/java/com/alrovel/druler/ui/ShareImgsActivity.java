/*
 * Shows shared measurement pictures in an endless list. loadShares posts a form with the app id,
 * version code, page number and page size; Gson turns the answer into ShareImgsResponse, and its
 * entries are appended to shares. page, loading and noMoreData together decide when the scroll
 * listener may ask for the next page. A tap hands every loaded picture address to ImgsActivity.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.BaseListAdapter;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.bean.ShareBean;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测量分享: the shared measurement pictures, fetched page by page from the app's API
 * (getShareImgs: appId, version, nowPage, pageSize). A tap opens the pictures in ImgsActivity.
 */
public class ShareImgsActivity extends KeyboardBaseActivity {
    private static final String SHARE_IMGS_URL = "https://www.measure-tools.example/api/getShareImgs";

    private ListView listView;
    private List<ShareBean> shares = new ArrayList<>();
    private BaseListAdapter<ShareBean> adapter;
    /** The next page to ask for. */
    private int page = 1;
    /**
     * A page shorter than this marks the end of the data.
     */
    private int pageSize = 20;
    /** loading: a request is pending; noMoreData: a short page came, nothing more to load. */
    private boolean loading = false;
    private boolean noMoreData = false;

    /** The answer of getShareImgs. */
    static class ShareImgsResponse {
        /**
         * Gson fills these by field name; any code other than 200 is a failure, and its msg
         * becomes the error text.
         */
        int code;
        String msg;
        List<ShareBean> data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_imgs);
        listView = (ListView) findViewById(R.id.share_list);
        listView.setEmptyView(findViewById(R.id.share_empty));
        adapter = new BaseListAdapter<ShareBean>(this, shares, R.layout.item_share_img) {
            @Override
            public void bindView(View view, ViewGroup parent, ShareBean item, int position) {
                ImageView image = (ImageView) view.findViewById(R.id.share_img);
                Glide.with(context).load(item.getImg_url()).into(image);
                ((TextView) view.findViewById(R.id.share_author)).setText("分享者：" + item.getAuthor());
                // Two lines give the reference object and the target with their lengths in cm; a
                // third, angle line is added only when the degree is not 0.
                String detail = "参照物：" + item.getCankao() + " " + item.getCankao_length() + "cm\n"
                        + "目标：" + item.getTarget() + " " + item.getTarget_length() + "cm";
                if (item.getDegree() != 0) {
                    detail += "\n角度：" + item.getDegree() + "°";
                }
                ((TextView) view.findViewById(R.id.share_detail)).setText(detail);
                ((TextView) view.findViewById(R.id.share_reads)).setText(
                        "阅读 " + (item.getRead_times() == null ? 0 : item.getRead_times()));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every loaded address is passed so the viewer can move between pictures; the row
                // position is also the index in shares, since the list has no header rows.
                ArrayList<String> urls = new ArrayList<>();
                for (ShareBean share : shares) {
                    urls.add(share.getImg_url());
                }
                Intent intent = new Intent(ShareImgsActivity.this, ImgsActivity.class);
                intent.putExtra("list", urls);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Next page once the last row of a loaded list is visible.
                if (!loading && !noMoreData && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Example: 20 rows loaded, with row 12 first and 8 visible, gives 20 >= 20, so
                    // page 2 is requested. loading then blocks further calls until the answer
                    // arrives, and totalItemCount > 0 leaves the first page to onCreate.
                    loadShares();
                }
            }
        });
        // Loads page 1; later pages come only from the scroll listener.
        loadShares();
    }

    private void loadShares() {
        // Set before the request, so scroll events during it do not start a second one.
        loading = true;
        String packageName = getPackageName();
        int versionCode = 0;
        try {
            // Falls back to 0 when the lookup fails; the request is still sent.
            versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<>();
        data.put("appId", packageName);
        // All form values are sent as strings.
        data.put("version", versionCode + "");
        data.put("nowPage", "" + page);
        data.put("pageSize", "" + pageSize);

        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(SHARE_IMGS_URL);
        builder.params(data);
        builder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws IOException {
                // Turns the whole body into ShareImgsResponse, which onResponse receives as an
                // Object.
                return new Gson().fromJson(response.body().string(), ShareImgsResponse.class);
            }

            @Override
            public void onError(Request request, Exception e) {
                // The failed page is asked again on the next scroll to the end.
                loading = false;
                Toast.makeText(ShareImgsActivity.this, "获取数据失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                ShareImgsResponse result = (ShareImgsResponse) response;
                if (result == null || result.code != 200) {
                    // A null or non-200 answer takes the error path: loading is cleared, page
                    // stays, and the toast is shown.
                    onError(null, new IOException(result == null ? "empty answer" : result.msg));
                    return;
                }
                loading = false;
                // page moves on only after a successful answer.
                page++;
                // Example: 7 entries against a page size of 20 ends loading. A full last page of
                // exactly 20 needs one more request, which comes back empty or null and then sets
                // the flag.
                if (result.data == null || result.data.size() < pageSize) {
                    noMoreData = true;
                }
                if (result.data != null) {
                    shares.addAll(result.data);
                }
                // Refreshes the rows even when nothing was added; the empty view shows while
                // shares is empty.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
