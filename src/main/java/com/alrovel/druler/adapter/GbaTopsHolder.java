package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.c.b.t;
import c.c.b.x;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.GbaTopsBean;
import com.alrovel.druler.widget.convenientbanner.holder.Holder;

/**
 * Banner page holder; one instance per page, since createView keeps the views that bindData fills.
 */
public class GbaTopsHolder implements Holder<GbaTopsBean> {
    private ImageView imageView;
    private TextView titleView;
    @Override
    public View createView(Context context) {
        // Inflated with no parent, so the banner supplies layout params when it adds the page.
        View view = View.inflate(context,R.layout.item_top_image,null);
        imageView = (ImageView)view.findViewById(R.id.iv_icon);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        return view;
    }

    @Override
    public void bindData(Context context, int position, GbaTopsBean data) {
        titleView.setText(data.getTopRomsBean().getTitle());
        x request = t.s(context).l(data.getTopRomsBean().getImgUrl());
        request.h(R.drawable.rfqPlaceHolder);
        request.d(imageView);
    }
}
