/*
 * List adapter for RomsBean rows. It loads the icon with Picasso, splits the comma-separated tag
 * string into chips in a WallFlowView, sets the name, and shows an installed or not-installed
 * status from the local file path.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.RomsBean;
import com.alrovel.druler.widget.WallFlowView;

import java.util.Arrays;
import java.util.List;

public class RomsAdapter extends BaseListAdapter<RomsBean> {
    public RomsAdapter(Context context, List<RomsBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }
    @Override
    public void bindView(View view, ViewGroup parent, RomsBean item, int position) {
        ImageView imageView =(ImageView)view.findViewById(R.id.iv_icon);
        WallFlowView wallFlowView =(WallFlowView)view.findViewById(R.id.wfv_layout);
        TextView nameView =(TextView)view.findViewById(R.id.tv_title);
        TextView status  = (TextView)view.findViewById(R.id.tv_status);
        Picasso.with(context)
                .load(item.getIcon())
                .into(imageView);
        // "a,b" gives two chips, and because split drops trailing empty strings, "a,b," also gives
        // two. An empty tag gives one empty chip.
        List<String> list = Arrays.asList(item.getTag().split(","));
        // A recycled row still holds the previous item's chips, so they are cleared before this
        // item's chips are added.
        if(wallFlowView.getChildCount()>0){
            wallFlowView.removeAllViews();
        }
        wallFlowView.setItems(R.layout.item_atm_sm, list,1);
        // Each bind sets a fresh listener whose callbacks are all empty, so chip taps do nothing
        // in this list.
        wallFlowView.setClickListener(new WallFlowView.SelectionListener() {
            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public void onItemDeselected(int position) {

            }

            @Override
            public void onItemClicked(int position) {

            }
        });
        nameView.setText(item.getName());
        // A null or empty local file path shows as not installed, and any other value as
        // installed.
        status.setText(item.getLocalFilePath()==null||item.getLocalFilePath().equals("")?"未安装":"已安装");
    }
}
