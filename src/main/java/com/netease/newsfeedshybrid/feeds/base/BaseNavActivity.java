/*
 * Gives activities a HybridNavigationBar above a content area. onCreate sets the shared layout,
 * configures the bar and points contentContainer at R.id.content_view, and subclasses call
 * setContentLayout after that. The public setters forward to the bar, so subclasses never touch it
 * directly. They all need onCreate to have run, since navigationBar is null until then.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.util.ResourceUtil;

/**
 * 带导航栏的 基类
 */
public class BaseNavActivity extends BaseActivity {

    protected HybridNavigationBar navigationBar;

    private void initRootView() {
        this.contentContainer = (ViewGroup) findViewById(R.id.content_view);
    }

    /**
     * Sets the defaults every subclass starts from: a transparent background, a back button that
     * finishes the activity, a dark title, a share icon on the right and a visible bottom divider.
     */
    private void initNavigationBar() {

        navigationBar = (HybridNavigationBar) findViewById(R.id.navigation_bar);

        navigationBar.setBackgroundColor(ResourceUtil.getColor(this, R.color.nfh_transparent));

        // The left button just closes the activity, and a subclass can replace this through
        // setLeftClickListener.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTitleColorRes(R.color.nfh_color_33);

        setRightIcon(R.drawable.nfh_selector_btn_share);
        setRightText("");
        navigationBar.setBottomDividerVisible(true);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        navigationBar.setLeftViewClickListener(listener);
    }

    public void setLeftVisible(boolean isVisible) {
        navigationBar.setLeftViewVisible(isVisible);
    }

    public void setRightText(String text) {
        navigationBar.setRightText(text);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        navigationBar.setRightViewClickListener(listener);
    }

    public void setRightIcon(int drawableId) {
        navigationBar.setRightViewIcon(drawableId);
    }

    public void setRightVisible(boolean isVisible) {
        navigationBar.setRightViewVisible(isVisible);
    }

    public void setTitleText(String titleStr) {
        navigationBar.setTitle(titleStr);
    }

    public void setTitleColorRes(int colorId) {
        navigationBar.setTitleTextColorRes(colorId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initNavigationBar and initRootView look up their views by
        // id.
        setContentView(R.layout.nfh_hybrid_activity_with_navigation);
        initNavigationBar();
        initRootView();
    }


    public void setRightView(View view) {
        navigationBar.setRightView(view);
    }

    /**
     * Sends the framework title call to the bar instead of the window title, so setTitle with a
     * string resource in a subclass changes the bar text.
     */
    @Override
    public void setTitle(int titleId) {
        navigationBar.setTitle(titleId);
    }
}
