/*
 * Makes an ImageView square by giving it a height equal to the width it is allowed. The height
 * from the parent's spec is replaced, so any height set in the layout is ignored.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width.
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(size, getDefaultSize(0, heightMeasureSpec));
        // Both specs get the measured width as an exact size, so a width of 300 gives a 300 by 300
        // view.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
    }
}
