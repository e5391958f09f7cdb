/*
 * Shows an image with two draggable line segments: a yellow reference line (points 3 and 4) and a
 * red marker line (points 1 and 2). It converts the marker's pixel length into real units by
 * proportion with the reference. The caller drives a step value: step 0 lets the user drag the
 * reference ends, step 1 the marker ends, and step 2 lets no point be dragged while both lines
 * stay visible. onTouchEvent hit-tests through selectPoint, moves the chosen point and
 * invalidates. draw then paints the lines, plus a circular 2x magnifier around the finger while
 * dragging, and getEnd computes the scaled length from the current coordinates.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alrovel.druler.util.RulerUtils;

public class MeasuredImageView extends ImageView {
    /**
     * Ends of the red marker line (points 1 and 2) and of the yellow reference line (points 3 and
     * 4), in view pixels; init places each pair 280 px apart horizontally.
     */
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float x3;
    private float y3;
    private float x4;
    private float y4;
    /**
     * Last finger position during a drag, used to centre the magnifier; set to -1 when no point is
     * held.
     */
    private float touchX;
    private float touchY;
    /**
     * Snapshot of the view taken from the drawing cache and drawn magnified in draw.
     */
    private Bitmap cache;
    /**
     * Real length of the reference line, set by the caller; getEnd scales the marker by it.
     */
    private double referenceLength;
    private boolean showTag = false;
    /**
     * 1 to 4 for the point being dragged, -1 for none.
     */
    private int selectedPoint = -1;
    private Boolean dragging = false;
    private Paint redPaint, yellowPaint, textPaint, pointPaint, ringPaint;
    /**
     * Magnifier radius in pixels, shared by all instances through the static field; clipPath is
     * built from it once in init.
     */
    private static int radius = 50;
    private Path clipPath = new Path();
    /**
     * Doubles the cached bitmap when drawn, giving a 2x magnifier.
     */
    private Matrix matrix = new Matrix();
    /**
     * 0 = reference line editable, 1 = marker line editable, 2 = both lines shown with neither
     * selectable; set by the caller.
     */
    private int step = 0;
    private Context context;
    /**
     * Optional view that draw shows while a point is dragged and hides otherwise.
     */
    private ImageView linkedImage;

    public MeasuredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setTextSize(2);
        redPaint.setStrokeWidth(2);
        redPaint.setTypeface(Typeface.DEFAULT);
        redPaint.setAntiAlias(true);
        redPaint.setFakeBoldText(false);

        yellowPaint = new Paint();
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setTextSize(2);
        yellowPaint.setStrokeWidth(2);
        yellowPaint.setTypeface(Typeface.DEFAULT);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setFakeBoldText(false);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(2);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(false);

        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStrokeWidth(RulerUtils.dpToPx(context, 1.0F));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        // Both default lines have the same 280 px length, so getEnd returns referenceLength until
        // a point is moved.
        x1 = 20;
        y1 = 60;

        x2 = 300;
        y2 = 60;

        x3 = 20;
        y3 = 120;

        x4 = 300;
        y4 = 120;
        // Lets getDrawingCache in draw return a bitmap of the view for the magnifier.
        setDrawingCacheEnabled(true);

        // A circle of radius 50 centred at (50, 50), filling the square from the origin to (100,
        // 100); draw translates the canvas to place it.
        clipPath.addCircle(radius, radius, radius, Path.Direction.CW);
        matrix.setScale(2, 2);
    }

    public void setLinkedImage(ImageView imageView) {
        this.linkedImage = imageView;
    }

    /**
     * 选择手势落点
     * @param clickX 点击时的X坐标
     * @param clickY 点击时的Y坐标
     */
    public void selectPoint(float clickX, float clickY) {
        // Hit boxes are ±30 px squares on screens at least 1080 px wide and ±20 px otherwise.
        // Points are tested in order 1 to 4, and the first box containing the click wins, so
        // overlapping points resolve to the lower number. If that point is not editable in the
        // current step, selectedPoint keeps its previous value, which is -1 after an ACTION_UP.
        // Example: at step 0 with the defaults, a click at (25, 115) falls only in point 3's box
        // around (20, 120) and selects 3.
        if(RulerUtils.getScreenWidth(context) >= 1080){
            if (clickX >= (x1 - 30)
                    && clickX <= (x1 + 30)
                    && clickY >= (y1 - 30)
                    && clickY <= (y1 + 30)) {
                if (step == 1) {
                    selectedPoint = 1;
                }
            } else if (clickX >= (x2 - 30)
                    && clickX <= (x2 + 30)
                    && clickY >= (y2 - 30)
                    && clickY <= (y2 + 30)) {
                if (step == 1) {
                    selectedPoint = 2;
                }
            } else if (clickX >= (x3 - 30)
                    && clickX <= (x3 + 30)
                    && clickY >= (y3 - 30)
                    && clickY <= (y3 + 30)) {
                if (step == 0) {
                    selectedPoint = 3;
                }
            } else if (clickX >= (x4 - 30)
                    && clickX <= (x4 + 30)
                    && clickY >= (y4 - 30)
                    && clickY <= (y4 + 30)) {
                if (step == 0) {
                    selectedPoint = 4;
                }
            } else {
                selectedPoint = -1;
            }
        }else{
            if (clickX >= (x1 - 20)
                    && clickX <= (x1 + 20)
                    && clickY >= (y1 - 20)
                    && clickY <= (y1 + 20)) {
                if (step == 1) {
                    selectedPoint = 1;
                }
            } else if (clickX >= (x2 - 20)
                    && clickX <= (x2 + 20)
                    && clickY >= (y2 - 20)
                    && clickY <= (y2 + 20)) {
                if (step == 1) {
                    selectedPoint = 2;
                }
            } else if (clickX >= (x3 - 20)
                    && clickX <= (x3 + 20)
                    && clickY >= (y3 - 20)
                    && clickY <= (y3 + 20)) {
                if (step == 0) {
                    selectedPoint = 3;
                }
            } else if (clickX >= (x4 - 20)
                    && clickX <= (x4 + 20)
                    && clickY >= (y4 - 20)
                    && clickY <= (y4 + 20)) {
                if (step == 0) {
                    selectedPoint = 4;
                }
            } else {
                selectedPoint = -1;
            }
        }
    }

    /**
     * 绘制画面
     * @param canvas 绘制画布
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Nothing is overlaid, and the linked view is left untouched, until setShowTag(true).
        if (showTag) {
            if (step == 0) {
                canvas.drawLine(x3, y3, x4, y4, yellowPaint);
                canvas.drawCircle(x3, y3, 4f, pointPaint);
                canvas.drawCircle(x4, y4, 4f, pointPaint);
                // Each ring gets its own SweepGradient centred on its point so the colours sweep
                // around that ring; the shader is replaced before every ring because the centre
                // differs.
                ringPaint.setShader(new SweepGradient(x3, y3, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x3, y3, 20, ringPaint);
                ringPaint.setShader(new SweepGradient(x4, y4, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x4, y4, 20, ringPaint);
            } else if (step == 1) {
                // Step 1 adds the red marker line and its end rings on top of the reference line.
                canvas.drawLine(x3, y3, x4, y4, yellowPaint);
                canvas.drawLine(x1, y1, x2, y2, redPaint);
                canvas.drawCircle(x1, y1, 4f, pointPaint);
                canvas.drawCircle(x2, y2, 4f, pointPaint);
                canvas.drawCircle(x3, y3, 4f, pointPaint);
                canvas.drawCircle(x4, y4, 4f, pointPaint);
                ringPaint.setShader(new SweepGradient(x1, y1, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x1, y1, 20, ringPaint);
                ringPaint.setShader(new SweepGradient(x2, y2, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x2, y2, 20, ringPaint);
                ringPaint.setShader(new SweepGradient(x3, y3, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x3, y3, 20, ringPaint);
                ringPaint.setShader(new SweepGradient(x4, y4, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x4, y4, 20, ringPaint);
            } else if (step == 2) {
                // Same elements as step 1, but the yellow line is painted over the red one.
                canvas.drawLine(x1, y1, x2, y2, redPaint);
                canvas.drawLine(x3, y3, x4, y4, yellowPaint);
                canvas.drawCircle(x1, y1, 4f, pointPaint);
                canvas.drawCircle(x2, y2, 4f, pointPaint);
                canvas.drawCircle(x3, y3, 4f, pointPaint);
                canvas.drawCircle(x4, y4, 4f, pointPaint);
                ringPaint.setShader(new SweepGradient(x1, y1, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x1, y1, 20, ringPaint);
                ringPaint.setShader(new SweepGradient(x2, y2, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x2, y2, 20, ringPaint);
                ringPaint.setShader(new SweepGradient(x3, y3, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x3, y3, 20, ringPaint);
                ringPaint.setShader(new SweepGradient(x4, y4, new int[]{Color.CYAN, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.MAGENTA, Color.GREEN, Color.TRANSPARENT, Color.BLUE}, null));
                canvas.drawCircle(x4, y4, 20, ringPaint);
            }
            if (dragging) {
                // The cache holds the view as drawn so far. The canvas is shifted 10 px, clipped
                // to the circle, and then moved so that the touch point, doubled by matrix, lands
                // at the circle centre (radius, radius). Example: a touch at (100, 40) gives a
                // shift of (50-200, 50-80) = (-150, -30), so bitmap pixel (100, 40), scaled to
                // (200, 80), appears at (50, 50), which is (60, 60) on screen.
                cache = getDrawingCache();
                canvas.translate(10, 10);
                canvas.clipPath(clipPath);
                canvas.translate(radius - 2 * touchX, radius - 2 * touchY);
                canvas.drawBitmap(cache, matrix, null);
                // ±10 px crosshair at the doubled touch point, which sits at the magnifier centre
                // after the translation.
                canvas.drawLine(2 * touchX - 10, 2 * touchY, 2 * touchX + 10, 2 * touchY, textPaint);
                canvas.drawLine(2 * touchX, 2 * touchY - 10, 2 * touchX, 2 * touchY + 10, textPaint);
                if(linkedImage != null)
                    linkedImage.setVisibility(VISIBLE);
            }else{
                if(linkedImage != null)
                    linkedImage.setVisibility(GONE);
            }
        }
    }

    public double getEnd() {
        // Scales by the ratio of pixel lengths: a 100 px marker against a 200 px reference with
        // referenceLength 50 gives 50 * 100 / 200 = 25. If the reference ends coincide, the
        // divisor is 0 and the double result is infinity or NaN.
        double lineMarkerValue = Math.abs(Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));
        double lineReferenceValue = Math.abs(Math.sqrt(Math.pow(x3 - x4, 2) + Math.pow(y3 - y4, 2)));
        return referenceLength * lineMarkerValue / lineReferenceValue;
    }

    public int getStep() {
        return step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("test", "按下");
                // ACTION_DOWN only selects and does not redraw, so the magnifier first appears on
                // a move.
                selectPoint(event.getX(), event.getY());
                if (selectedPoint > -1) {
                    dragging = true;
                    touchX = event.getX();
                    touchY = event.getY();
                } else {
                    dragging = false;
                    touchX = -1;
                    touchY = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("test", "移动" + event.getX() + ":" + event.getY());
                // The selected point jumps to the finger position rather than moving by the
                // finger's offset.
                switch (selectedPoint) {
                    case 1:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    case 2:
                        x2 = event.getX();
                        y2 = event.getY();
                        break;
                    case 3:
                        x3 = event.getX();
                        y3 = event.getY();
                        break;
                    case 4:
                        x4 = event.getX();
                        y4 = event.getY();
                        break;
                    default:
                        // no point selected: only redraw
                        invalidate();
                        return true;
                }
                // Tracking the finger keeps the magnifier centred under it.
                touchX = event.getX();
                touchY = event.getY();
                dragging = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing clears selection and drag state; the redraw hides the magnifier and
                // the linked view.
                selectedPoint = -1;
                touchX = -1;
                touchY = -1;
                dragging = false;
                invalidate();
                break;
        }
        // Returning true for every event keeps the view receiving the rest of a gesture it
        // started.
        return true;
    }

    /**
     * With the default of 0, getEnd returns 0, or NaN when the reference has zero length.
     */
    public void setReferenceLength(double referenceLength) {
        this.referenceLength = referenceLength;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
        invalidate();
    }

    /**
     * Does not invalidate; the new step's drawing appears on the next redraw, such as the one
     * triggered by setShowTag.
     */
    public void setStep(int step) {
        this.step = step;
    }
}
