/*
 * Navigation bar view inflated from R.layout.nfh_navigation_view. It has a left text button, a
 * centre area that shows either a title or a custom view, a right image button and a bottom
 * divider. Most setters accept either a raw value or a resource id, which is resolved through
 * ResourceUtil and then passed to the raw-value overload. The title and the centre container
 * exclude each other: setCenterView hides the title and setTitle hides the container, so whichever
 * is called last wins.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.util.ResourceUtil;

/**
 * 可配导航组件
 */
public class HybridNavigationBar extends FrameLayout {

    /**
     * Child views are looked up once in initViews and reused by every setter.
     */
    private TextView titleView;
    private FrameLayout centerContainer;
    private TextView leftTextView;
    private ImageButton rightButton;
    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;
    private View bottomDivider;

    public HybridNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HybridNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.nfh_navigation_view, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.btn_right);
        centerContainer = (FrameLayout) findViewById(R.id.fl_center_container);
        leftTextView = (TextView) findViewById(R.id.tv_left);
        bottomDivider = findViewById(R.id.bottom_divider);
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(@ColorInt int color) {
        this.setBackgroundColor(color);
    }

    public void setBottomDividerVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden divider takes up no space.
        bottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置中部View，并替换标题
     */
    public void setCenterView(View lay) {
        titleView.setVisibility(GONE);
        centerContainer.setVisibility(VISIBLE);
        // Old centre views are removed first. Passing null therefore leaves an empty, visible
        // container with the title hidden.
        centerContainer.removeAllViews();
        if (null != lay) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            centerContainer.addView(lay, params);
        }
    }

    /**
     * 根据resId设置左按钮文字
     */
    public void setLeftTextString(int resId) {
        // Resolves the id to text and delegates, so both overloads end in the same TextView
        // update.
        this.setLeftTextString(ResourceUtil.getString(getContext(), resId));
    }

    /**
     * 设置左按钮文字
     */
    public void setLeftTextString(String str) {
        leftTextView.setText(str);
    }

    /**
     * 设置导航栏左侧点击监听
     */
    public void setLeftViewClickListener(OnClickListener l) {
        this.leftClickListener = l;
        leftTextView.setOnClickListener(l);
    }

    /**
     * 设置左试图图标
     */
    public void setLeftViewIcon(Drawable drawable) {
        if (null != drawable) {
            // Compound drawables need explicit bounds, and the drawable's minimum size is used. A
            // drawable with a 24 by 24 minimum is drawn at 24 by 24 pixels. Null clears the left
            // icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        leftTextView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 根据resId设置左侧图标
     */
    public void setLeftViewIcon(int resId) {
        this.setLeftViewIcon(ResourceUtil.getDrawable(getContext(), resId));
    }

    /**
     * 隐藏或显示左侧图标
     */
    public void setLeftViewVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
        leftTextView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setNavigationBarBackground(Drawable background) {
        this.setBackgroundDrawable(background);
    }

    public void setRightText(int resId) {
        this.setRightText(ResourceUtil.getString(getContext(), resId));
    }

    public void setRightText(String str) {

    }

    public void setRightTextColor(int textColor) {

    }

    public void setRightView(View rightView) {

    }

    public void setRightViewClickListener(OnClickListener listener) {
        this.rightClickListener = listener;
        rightButton.setOnClickListener(listener);
    }

    /**
     * 设置右试图图标
     */
    public void setRightViewIcon(Drawable drawable) {
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        rightButton.setImageDrawable(drawable);
        // Right padding is forced to 0, while left, top and bottom padding are kept.
        rightButton.setPadding(rightButton.getPaddingLeft(), rightButton.getPaddingTop(), 0, rightButton.getPaddingBottom());
    }

    /**
     * 根据resId设置右侧图标
     */
    public void setRightViewIcon(int resId) {
        this.setRightViewIcon(ResourceUtil.getDrawable(getContext(), resId));
    }

    /**
     * 隐藏或显示右侧图标
     */
    public void setRightViewVisible(boolean visible) {
        // INVISIBLE, as on the left side, so the button's space is kept while it is hidden.
        rightButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 根据resId设置标题
     */
    public void setTitle(int resId) {
        this.setTitle(ResourceUtil.getString(getContext(), resId));
    }

    /**
     * 设置标题，并显示标题，隐藏中部View
     */
    public void setTitle(String title) {
        // Showing the title hides any custom view set by setCenterView, but that view stays inside
        // the container.
        titleView.setVisibility(VISIBLE);
        centerContainer.setVisibility(GONE);
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 设置标题字体颜色
     */
    public void setTitleTextColorRes(int colorResId) {
        // Takes a color resource id, unlike setTitleTextColor, which takes a resolved color int.
        // Passing one where the other is expected gives the wrong colour.
        titleView.setTextColor(ResourceUtil.getColor(getContext(), colorResId));
    }

    /**
     * 设置标题文字大小
     */
    public void setTitleTextSize(float size) {
        // The size is in raw pixels, not sp. For example, 16sp on a device with a scaled density
        // of 3 must be passed as 48f.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置标题样式
     */
    public void setTitleTextStyle(int style) {
        // A null typeface with a style gives the default font family in that style, such as
        // Typeface.BOLD.
        titleView.setTypeface(null, style);
    }
}
