/*
 * Reuses the horizontal SeekBar by swapping width and height in every size callback. It rotates
 * the canvas before drawing and turns the touch Y position into progress itself, so the bar runs
 * from 0 at the bottom to max at the top.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the bottom is 0, the top is max. It is laid out and drawn as a
 * horizontal bar with width and height swapped, then turned a quarter counter-clockwise.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class places its track along the height, since the horizontal bar it lays out
        // is as long as this view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if sideways, then swaps the result back so the view takes the upright size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // With this rotation and translation, drawing X 0 lands at the bottom edge and X
        // getHeight() lands at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Places the thumb again with the swapped size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A height of 0 would divide by zero in the progress formula.
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top edge gives max and the bottom gives 0. With max 100, height 400 and Y
                // 100, progress is 100 - 25 = 75.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                // Clamped because a move can leave the view and give a Y below 0 or above the
                // height.
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                break;
        }
        return true;
    }
}
