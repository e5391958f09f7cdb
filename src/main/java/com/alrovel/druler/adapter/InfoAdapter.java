/*
 * List adapter for StringTriple rows that maps the third string to tv_result, the first to
 * tv_content and the second to tv_value.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.base.StringTriple;

import java.util.List;

public class InfoAdapter extends BaseListAdapter<StringTriple> {
    public InfoAdapter(Context context, List<StringTriple> items, int layoutResId) {
        super(context, items, layoutResId);
    }
    @Override
    public void bindView(View view, ViewGroup parent, StringTriple item, int position) {
        TextView title =(TextView)view.findViewById(R.id.tv_result);
        TextView content=(TextView)view.findViewById(R.id.tv_content);
        TextView value = (TextView)view.findViewById(R.id.tv_value);
        // Each field is written only when its string is not empty, so an empty string leaves the
        // layout's text or a recycled row's text in place. A null string passes this test and is
        // set, which shows no text.
        if(!"".equals(item.getThird())){
            title.setText(item.getThird());
        }
        if(!"".equals(item.getFirst())){
            content.setText(item.getFirst());
        }
        if(!"".equals(item.getSecond())){
            value.setText(item.getSecond());
        }
    }

}
