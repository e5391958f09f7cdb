/*
 * The banner calls createView, then bindData with the list index, not the pager position.
 */
package com.alrovel.druler.widget.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: createView builds its view once, bindData fills it with the item at position.
 */
public interface Holder<T> {
    View createView(Context context);

    void bindData(Context context, int position, T data);
}
