/*
 * Makes the grid measure to the full height of all its rows instead of the height its parent
 * offers.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GRIDVIEW填充特定值
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
