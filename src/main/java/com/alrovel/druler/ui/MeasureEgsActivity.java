/*
 * Shows DEgBean items in a ListView through DegAdapter, with pull-to-refresh and a back area that
 * finishes the screen. egList is the list handed to the adapter at creation. Both the first load
 * in onCreate and each refresh go through loadData.
 */
package com.alrovel.druler.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.DegAdapter;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.bean.DEgBean;

import java.util.ArrayList;
import java.util.List;

public class MeasureEgsActivity extends KeyboardBaseActivity {

    SwipeRefreshLayout refreshLayout;
    RelativeLayout backLayout;
    List<DEgBean> egList = new ArrayList<>();
    DegAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_egs);

        refreshLayout = findViewById(R.id.refreshLayout);
        backLayout = findViewById(R.id.backLayout);
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list before reloading so a refresh does not append the same entries
                // twice.
                egList.clear();
                loadData();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.listView);
        // Each row is inflated from listview_deg_imageitem.
        adapter = new DegAdapter(this, egList, R.layout.listview_deg_imageitem);
        listView.setAdapter(adapter);

        loadData();
    }

    public void loadData(){
        // 暂无数据加载逻辑
    }

}
