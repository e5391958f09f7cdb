/*
 * Drops its drawable when removed from the window, so the detached view no longer holds the image.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义图片呈现控件
 */
public class PicassoImageView extends ImageView {
    public PicassoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setImageDrawable(null);
    }
}
