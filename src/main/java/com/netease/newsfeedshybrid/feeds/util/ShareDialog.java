/*
 * Builds a full-screen, bottom-anchored share popup. show inflates the share layout into a
 * CenterPopupWindow and fills a grid from the given String/Integer pairs. It wires the grid and
 * the cancel button to caller callbacks and returns the popup without displaying it.
 * applyPopupOffset then displays it offset above the navigation bar and action bar. A callback
 * returning false keeps the popup open, while a null callback counts as consumed, so the popup
 * closes.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.base.CenterPopupWindow;
import com.netease.newsfeedshybrid.feeds.base.SharePopupAdapter;

public class ShareDialog {

    public static CenterPopupWindow show(
            Context context,
            int titleResId,
            int cancelResId,
            Pair<String, Integer>[] items,
            final ButtonClickCallback buttonCallback,
            final ItemClickCallback itemCallback) {

        final CenterPopupWindow popup = new CenterPopupWindow(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        ((LinearLayout) popup.getContentView().getParent())
                .setBackgroundColor(ResourceUtil.getColor(context, R.color.nfh_transparent_black_60));

        // Height is the display height minus the status bar, e.g. 1920 − 72 = 1848 px.
        popup.setPopupHeight(context.getResources().getDisplayMetrics().heightPixels - ScreenUtil.getStatusBarHeight(context));
        View popView = View.inflate(context, R.layout.nfh_layout_pop_up_share, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The share panel sits at the bottom of the popup and wraps its own content height.
        params.gravity = Gravity.BOTTOM;
        popup.addContent(popView, params);

        View dividerTitle = popView.findViewById(R.id.divider_title);
        TextView tvTitle = (TextView) popView.findViewById(R.id.tv_title);
        // Passing -1 as titleResId hides both the title and its divider.
        if (-1 == titleResId) {
            dividerTitle.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        } else {
            dividerTitle.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleResId);
        }

        GridView gridNormal = (GridView) popView.findViewById(R.id.lv_switch_grid);
        TextView tvCancel = (TextView) popView.findViewById(R.id.txt_cancel);
        tvCancel.setText(cancelResId);
        gridNormal.setAdapter(new SharePopupAdapter(context, items));
        gridNormal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no itemCallback a tap always closes the popup; otherwise it closes only
                // when the callback returns true.
                boolean isConsumed = true;
                if (itemCallback != null) {
                    isConsumed = itemCallback.onItemClick(parent, view, position, id);
                }
                if (isConsumed && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isConsumed = true;
                if (buttonCallback != null) {
                    // The callback receives the cancel view's id, so one handler can tell buttons
                    // apart.
                    isConsumed = buttonCallback.handleClick(v.getId());
                }
                if (isConsumed && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        return popup;
    }

    public static void applyPopupOffset(CenterPopupWindow popup,
                                        View anchorView,
                                        boolean cancelable) {

        // Offset is the navigation bar height plus the nfh_action_bar_height dimension, e.g. 96 +
        // 144 = 240 px. It serves both as the y offset for show and as the content's bottom
        // padding.
        int contentBottomOffset = ScreenUtil.getNavigationBarHeight(anchorView.getContext()) +
                ResourceUtil.getDimensionPixelSize(anchorView.getContext(), R.dimen.nfh_action_bar_height);

        popup.show(anchorView, Gravity.NO_GRAVITY, 0, contentBottomOffset, cancelable);
        popup.getContentView().setPadding(0, 0, 0, contentBottomOffset);
    }

    /**
     * Return true to let the popup close after the tap, or false to keep it open.
     */
    public interface ItemClickCallback {
        public boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Return true to let the popup close after the click, or false to keep it open.
     */
    public interface ButtonClickCallback {
        public boolean handleClick(int viewId);
    }
}
