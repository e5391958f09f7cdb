/*
 * Keeps its own Matrix as the only transform: fitImage resets it to a centred fit whenever the
 * drawable or view size changes, the scale and pan gestures post changes onto it, and applyMatrix
 * clamps the result to the view before handing it to ImageView. Zoom is tracked separately so
 * pinches stay between the fit and five times it.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted to the view, zooms it (up to 5x) with two fingers and
 * pans it when zoomed. A plain tap still reaches the OnClickListener.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    private Matrix imageMatrix = new Matrix();
    /** Zoom relative to the fitted picture. */
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom and applies only the step. E.g. at zoom 4 a factor of 1.5
                // gives newZoom 5 and a step of 1.25; at zoom 1 a shrinking pinch gives a step of
                // 1.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaled around the fingers' focal point, then clamped again by applyMatrix.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous minus the current position, so negating it makes the
                // picture follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Without this, taps would never reach the click listener, because onTouchEvent
                // consumes every event.
                performClick();
                return true;
            }
        });
        // Usually returns early here since the view has no size yet; onSizeChanged fits the
        // picture after layout.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Claiming every event keeps the rest of the gesture coming; both detectors see each
        // event.
        return true;
    }

    /**
     * Centres the whole picture in the view at zoom 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Also called from ImageView's constructor, before the fields are set.
        if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Fits the whole picture. E.g. 3000x4000 in a 1080x1920 view: scale min(0.36, 0.48) = 0.36
        // gives 1080x1440, shifted down by 240 to centre it.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    /**
     * Keeps the picture centred where it is smaller than the view and the view covered where it is
     * larger, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the picture's bounds to where they now lie in the view.
        imageMatrix.mapRect(rect);
        imageMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float offset(float start, float end, int size) {
        // The picture fits on this axis, so it is centred. E.g. left 200, right 800, size 1080
        // gives 40, moving it to 240..840.
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        // Larger than the view: a gap at the start is pulled back to 0, or one at the end up to
        // size, e.g. right edge 400 in a width of 1080 shifts by 680.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
