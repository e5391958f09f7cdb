/*
 * Page holder for the convenient banner. createView inflates one banner page and caches its image
 * and title views in fields. bindData then fills them from the GbaTopsBean's nested top bean: the
 * title first, then a Picasso image request that uses a placeholder.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.GbaTopsBean;
import com.alrovel.druler.widget.convenientbanner.holder.Holder;

public class GbaTopsHolder implements Holder<GbaTopsBean> {
    /**
     * Assigned only in createView, so bindData relies on createView having already run on this
     * holder.
     */
    private ImageView imageView;
    private TextView titleView;
    @Override
    public View createView(Context context) {
        View view = View.inflate(context,R.layout.item_top_image,null);
        imageView = (ImageView)view.findViewById(R.id.iv_icon);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        return view;
    }

    @Override
    public void bindData(Context context, int position, GbaTopsBean data) {
        titleView.setText(data.getTopRomsBean().getTitle());
        RequestCreator request = Picasso.with(context).load(data.getTopRomsBean().getImgUrl());
        // The placeholder drawable stays in the image view until the image from the URL arrives.
        request.placeholder(R.drawable.rfqPlaceHolder);
        request.into(imageView);
    }
}
