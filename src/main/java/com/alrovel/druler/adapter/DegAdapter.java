/*
 * List adapter for DEgBean rows that fills a title and a mark text view from the item and loads
 * its image URL into iv_img through Picasso.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.DEgBean;

import java.util.List;

public class DegAdapter extends BaseListAdapter<DEgBean> {
    public DegAdapter(Context context, List<DEgBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }
    @Override
    public void bindView(View view, ViewGroup parent, DEgBean item, int position) {
        TextView tv_title =(TextView)view.findViewById(R.id.tv_title);
        TextView tv_mark  = (TextView)view.findViewById(R.id.tv_mark);
        ImageView imageView=(ImageView)view.findViewById(R.id.iv_img);
        // The texts are set before the image request, so they appear at once while the picture
        // loads in the background.
        tv_title.setText(item.getD_title());
        tv_mark.setText(item.getD_mark());
        Picasso.with(context)
                .load(item.getImg_url())
                .into(imageView);
    }
}
