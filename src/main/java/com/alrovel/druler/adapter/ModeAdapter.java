/*
 * List adapter for ModeBean rows with two sources. A network bean, when present, supplies an image
 * URL loaded with Picasso and a title; otherwise the item's local drawable resource and name are
 * used. A badge marks new items.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.ModeBean;

import java.util.List;

public class ModeAdapter extends BaseListAdapter<ModeBean> {
    public ModeAdapter(Context context, List<ModeBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void bindView(View view, ViewGroup parent, ModeBean item, int position) {
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        ImageView badge = (ImageView) view.findViewById(R.id.iv_badge);
        TextView name = (TextView) view.findViewById(R.id.tv_device);

        // A non-null network bean takes priority over the item's local image and name.
        if(item.getModeNetBean()!=null){
            Picasso.with(context)
                    .load(item.getModeNetBean().getMode_img())
                    .into(icon);
            name.setText(item.getModeNetBean().getMode_title());
        }else {
            // The local resource is set as the icon's background, not as its image drawable.
            icon.setBackgroundResource(item.getImg());
            name.setText(item.getName());
        }
        // GONE removes the badge from the layout entirely instead of only hiding it.
        badge.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);

    }
}
