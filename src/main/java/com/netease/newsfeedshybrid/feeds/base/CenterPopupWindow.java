/*
 * Wraps a full-screen PopupWindow built from an inflated layout that has a clickable mask and a
 * FrameLayout slot of the given size and gravity. Callers add views to the slot with addContent
 * and then call show. The cancelable flag passed to show decides whether a tap on the mask
 * dismisses the window.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.newsfeedshybrid.R;

/**
 * 中央弹出窗口
 */

public class CenterPopupWindow {
    private PopupWindow popupWindow;
    private Context context;
    private FrameLayout contentView;
    private OnMaskClickListener maskClickListener;
    /**
     * Starts as true, so mask taps work even before show. show then overwrites it with its own
     * argument.
     */
    private boolean cancelable = true;

    public interface OnMaskClickListener {
        void onMaskClick();
    }

    public CenterPopupWindow(Context context, int width, int height, int gravity) {
        this.context = context;

        // Width, height and gravity apply to the content slot only. The window itself fills the
        // screen, so the mask covers everything around the slot.
        LinearLayout lay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nfh_popupwindow_view_center, null);
        lay.setGravity(gravity);
        contentView = (FrameLayout) lay.findViewById(R.id.content_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        contentView.setLayoutParams(params);

        lay.findViewById(R.id.ll_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the window is not cancelable, taps on the mask are ignored entirely.
                if (cancelable) {
                    if (null != maskClickListener) {
                        maskClickListener.onMaskClick();
                    } else {
                        dismiss();
                    }
                }
            }
        });

        popupWindow = new PopupWindow(lay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With clipping disabled, the window may extend past the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.nfh_popwindow_anim_bottom);

    }

    public void addContent(View view, FrameLayout.LayoutParams layoutParams) {
        contentView.addView(view, layoutParams);
        // Consuming every touch on the added view keeps taps inside the content from reaching the
        // mask behind it and dismissing the window.
        view.setOnTouchListener(new View.OnTouchListener() {
            //防止事件透传
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setPopupHeight(int height) {
        popupWindow.setHeight(height);
    }

    /**
     * Focusability and outside-touch are changed after showAtLocation, so update() is needed for
     * the window already on screen to apply them.
     */
    public void show(View rootView, int gravity, int x, int y, boolean cancelable) {
        this.popupWindow.showAtLocation(rootView, gravity, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(cancelable);
        this.cancelable = cancelable;
        popupWindow.update();
    }
}
