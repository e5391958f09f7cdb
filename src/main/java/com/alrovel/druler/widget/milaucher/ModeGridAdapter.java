/*
 * Keeps null cells so the grid keeps its layout. Every null cell inflates the same layout as a
 * tile, which makes it the same size, but it is hidden and disabled.
 */
package com.alrovel.druler.widget.milaucher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.ModeAdapter;
import com.alrovel.druler.bean.ModeBean;

import java.util.List;

/**
 * Tiles of one launcher page. A null entry is an empty cell: kept in place, invisible and not clickable.
 */
public class ModeGridAdapter extends ModeAdapter {
    public ModeGridAdapter(Context context, List<ModeBean> items) {
        super(context, items, R.layout.item_mode);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the grid ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view may have been a tile, so visibility is set on both branches; the
        // inflater and layout come from the base class.
        if (getItem(position) == null) {
            if (view == null) {
                view = inflater.inflate(layoutResId, parent, false);
            }
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        View tile = super.getView(position, view, parent);
        // A view recycled from an empty cell would stay invisible without this.
        tile.setVisibility(View.VISIBLE);
        return tile;
    }
}
