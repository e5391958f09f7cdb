package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.c.b.t;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.ColorQuestionBean;

import java.util.List;

/**
 * Rows bind getImg_url() to iv_icon and getEnd() to tv_device; the layout must contain both ids.
 */
public class ColorQuestionAdapter extends BaseListAdapter<ColorQuestionBean>{
    public ColorQuestionAdapter(Context context, List<ColorQuestionBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void bindView(View view, ViewGroup parent, ColorQuestionBean item, int position) {
        ImageView imageView =(ImageView)view.findViewById(R.id.iv_icon);
        TextView textView = (TextView)view.findViewById(R.id.tv_device);
        t.s(context)
                .l(item.getImg_url())
                .d(imageView);
        textView.setText(item.getEnd());
    }
}
