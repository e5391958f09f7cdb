/*
 * List adapter for DistinguishBean results. It writes each item's name into tv_result and its
 * score, behind a confidence label, into tv_score.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.DistinguishBean;

import java.util.List;

public class DistinguishAdapter extends BaseListAdapter<DistinguishBean>{
    public DistinguishAdapter(Context context, List<DistinguishBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }
    @Override
    public void bindView(View view, ViewGroup parent, DistinguishBean item, int position) {
        TextView tv_result = (TextView)view.findViewById(R.id.tv_result);
        TextView tv_score = (TextView)view.findViewById(R.id.tv_score);
        // Appending an empty string converts the name to text whatever its type, and a null name
        // shows as the word null.
        tv_result.setText(item.getName()+"");
        // The score is concatenated after the label, so it prints in Java's default string form
        // for its type.
        tv_score.setText("置信度："+item.getScore());
    }
}
