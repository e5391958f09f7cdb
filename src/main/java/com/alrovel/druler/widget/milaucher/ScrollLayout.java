/*
 * Lays its children side by side, each one its own size, and shows a page by scrolling X to page
 * times width. Dragging scrolls by hand. Release picks a page from fling speed or the nearest
 * page, and snapTo animates there with a Scroller stepped by a posted Runnable. snapTo writes
 * LauncherHelper.currentPage at the start of the scroll, and tells the listener only about user
 * swipes that change the page.
 */
package com.alrovel.druler.widget.milaucher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal workspace: each child is one full-size page; a swipe snaps to the next or previous page.
 */
public class ScrollLayout extends ViewGroup {

    public interface OnPageChangeListener {
        /** page is zero-based. */
        void onPageChange(int page);
    }

    /**
     * In pixels per second, since velocity is computed per 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float downX;
    private boolean beingDragged;
    /**
     * The target page; it changes when a scroll starts, not when it ends.
     */
    private int page;
    private OnPageChangeListener pageListener;

    /** Steps the Scroller once a frame; posted rather than drawn so the scroll also ends without drawing. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(OnPageChangeListener listener) {
        pageListener = listener;
    }

    /** Scrolls to page (clamped to the pages there are) without telling the listener. */
    public void scrollToPage(int page) {
        snapTo(page, false);
    }

    private void snapTo(int target, boolean notify) {
        // With no children the bounds give -1, and max turns that into 0.
        target = Math.max(0, Math.min(target, getChildCount() - 1));
        boolean changed = target != page;
        page = target;
        LauncherHelper.currentPage = target;
        // Width 1080, target 2 and scrollX 1000 give dx 1160; the time is min(600, 2320) = 600 ms,
        // and dx 100 would take 200 ms.
        int dx = target * getWidth() - getScrollX();
        // Stops a running scroll and its step chain so that two chains never drive the scroll at
        // once.
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        if (dx != 0) {
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) * 2));
            postOnAnimation(scrollStep);
        }
        if (notify && changed && pageListener != null) {
            pageListener.onPageChange(target);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever their mode, and every child is measured at exactly this
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a resize the scroll lines up again with page × new width; a running scroll would
        // move it on anyway.
        if (changed && scroller.isFinished()) {
            scrollTo(page * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A down during a running scroll is taken at once, so the finger catches the page
                // where it is.
                beingDragged = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Children keep the events until the horizontal move passes the slop; lastX is
                // reset here so the scroll starts without a jump.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    beingDragged = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Obtained on the first event of a gesture and recycled when the gesture ends.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the animation so the finger holds the page.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive dx and scrolls toward later pages, kept
                // between 0 and the last page's offset.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int target;
                // A positive velocity means the finger moved right, so the previous page is shown.
                if (velocity > SNAP_VELOCITY && page > 0) {
                    target = page - 1;
                } else if (velocity < -SNAP_VELOCITY && page < getChildCount() - 1) {
                    target = page + 1;
                } else {
                    // Nearest page: width 1000 and scrollX 1400 give 1900 / 1000 = 1, and scrollX
                    // 1600 gives 2.
                    target = getWidth() == 0 ? page : (getScrollX() + getWidth() / 2) / getWidth();
                }
                snapTo(target, true);
                velocityTracker.recycle();
                velocityTracker = null;
                beingDragged = false;
                break;
        }
        // Returning true keeps the rest of the gesture here, including a down that no child took.
        return true;
    }
}
