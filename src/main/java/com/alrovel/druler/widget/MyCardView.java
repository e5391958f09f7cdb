/*
 * Keeps the card square, with the height forced to equal the width taken from the width spec.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * 自定义CardView来使它实际高度和宽度保持一致
 */
public class MyCardView extends CardView {
    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec's size for EXACTLY and AT_MOST but 0 for UNSPECIFIED.
        int size = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(size, getDefaultSize(0, heightMeasureSpec));
        // For example, a 300 px width spec yields 300x300.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
    }
}
