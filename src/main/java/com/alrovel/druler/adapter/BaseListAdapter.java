/*
 * Generic ListView adapter base that holds the item list, a row layout resource and an inflater.
 * getView reuses or inflates a row, then passes it with that position's item to the subclass's
 * bindView, which is the only method a subclass must implement.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected  int layoutResId;
    protected  List<T> items;
    protected  Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context,List<T> items,int layoutResId){
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        inflater  =LayoutInflater.from(context);
    }
    public abstract void bindView(View view, ViewGroup parent, T item, int position);
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return items==null?0:items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions rather than items.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View holderView =view;
        // A recycled row from the ListView is reused when supplied. Otherwise a row is inflated
        // without attaching it, since the ListView adds the row itself.
        if(holderView==null){
            holderView = inflater.inflate(layoutResId,parent,false);
        }
        T item = getItem(position);
        // bindView runs on fresh and recycled rows alike. A recycled row keeps whatever the
        // previous item left in any widget that bindView does not set.
        bindView(holderView,parent,item,position);
        return holderView;
    }
}
