/*
 * Full-page empty-state view with an icon and a hint text, inflated from
 * R.layout.nfh_view_common_blank into this FrameLayout. The icon and hint can come from XML
 * attributes read once at construction, or be set later through the setters.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.newsfeedshybrid.R;

/**
 * 全页面空白视图
 */
public class BlankView extends FrameLayout {

    /**
     * Inner root of the inflated layout. setBlackViewBackground changes this view's background,
     * not this FrameLayout's.
     */
    private View blankView;

    public BlankView(Context context) {
        this(context, null);
    }

    public BlankView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlankView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        inflate(getContext(), R.layout.nfh_view_common_blank, this);

        blankView = findViewById(R.id.blank_view);
        // When the view is created from code with no attributes, it keeps whatever icon and hint
        // the layout declares.
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BlankView);

        Drawable iconDrawable = a.getDrawable(R.styleable.BlankView_blankIconDrawable);
        String hintString = a.getString(R.styleable.BlankView_blankHint);
        // Both values are read before recycle, because the TypedArray must not be used afterwards.
        a.recycle();

        // A missing attribute leaves the layout's own icon or hint as it is, rather than clearing
        // it.
        if (iconDrawable != null) {
            setBlankIconDrawable(iconDrawable);
        }
        if (hintString != null) {
            setBlankHint(hintString);
        }
    }

    public void setBlackViewBackground(@ColorInt int color) {
        blankView.setBackgroundColor(color);
    }

    /**
     * Looks up the TextView again on every call instead of caching it.
     */
    public void setBlankHint(String hintString) {
        TextView hintText = (TextView) findViewById(R.id.blank_text);
        hintText.setText(hintString);
    }

    public void setBlankIconDrawable(Drawable iconDrawable) {
        ImageView iconView = (ImageView) findViewById(R.id.blank_icon);
        iconView.setImageDrawable(iconDrawable);
    }
}
