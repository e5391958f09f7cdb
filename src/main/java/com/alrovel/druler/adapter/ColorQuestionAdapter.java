/*
 * List adapter for ColorQuestionBean rows. Each row loads the item's image URL with Picasso into
 * iv_icon and puts the item's end text into tv_device, on rows created or recycled by
 * BaseListAdapter.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.ColorQuestionBean;

import java.util.List;

public class ColorQuestionAdapter extends BaseListAdapter<ColorQuestionBean>{
    public ColorQuestionAdapter(Context context, List<ColorQuestionBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void bindView(View view, ViewGroup parent, ColorQuestionBean item, int position) {
        ImageView imageView =(ImageView)view.findViewById(R.id.iv_icon);
        TextView textView = (TextView)view.findViewById(R.id.tv_device);
        // Picasso loads asynchronously. A new into call on a recycled ImageView replaces any
        // request still pending for the item that view showed before.
        Picasso.with(context)
                .load(item.getImg_url())
                .into(imageView);
        textView.setText(item.getEnd());
    }
}
