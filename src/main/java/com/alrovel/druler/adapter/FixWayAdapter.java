/*
 * List adapter for FixWayBean rows that puts the item's name into tv_title and its supply text,
 * behind a note prefix, into tv_supply.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.FixWayBean;

import java.util.List;

public class FixWayAdapter extends BaseListAdapter<FixWayBean> {
    public FixWayAdapter(Context context, List<FixWayBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }
    @Override
    public void bindView(View view, ViewGroup parent, FixWayBean item, int position) {
        TextView name =(TextView)view.findViewById(R.id.tv_title);
        TextView way =(TextView)view.findViewById(R.id.tv_supply);
        name.setText(item.getName());
        // Because of the concatenation, a null supply still shows the prefix followed by null
        // instead of an empty field.
        way.setText("注："+item.getSupply());

    }
}
