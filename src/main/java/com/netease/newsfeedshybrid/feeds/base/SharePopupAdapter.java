/*
 * List adapter for share choices. Each item pairs a label with a drawable resource id and is shown
 * as a text-and-icon row from R.layout.nfh_item_pop_up_share_choice.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.newsfeedshybrid.R;

public class SharePopupAdapter extends BaseAdapter {
    Pair<String, Integer>[] items;

    Context context;

    public SharePopupAdapter(Context context, Pair<String, Integer>[] items) {
        if (items == null) {
            // A null array becomes an empty one, so getCount returns 0 instead of failing.
            this.items = new Pair[0];
        } else {
            this.items = items;
        }
        this.context = context;
    }

    @Override
    public Pair<String, Integer> getItem(int i) {
        return items[i];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the view tag, which avoids a findViewById on
        // every bind. New rows are inflated and tagged once.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.nfh_item_pop_up_share_choice, null);
            holder.text = (TextView) view.findViewById(R.id.share_text);
            holder.icon = (ImageView) view.findViewById(R.id.share_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Pair<String, Integer> item = getItem(i);
        holder.text.setText(item.first);
        // item.second is unboxed here, so it must be a valid drawable id; a null Integer would
        // throw NullPointerException.
        holder.icon.setImageResource(item.second);

        return view;
    }

    static class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
