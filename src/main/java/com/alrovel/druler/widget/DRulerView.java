/*
 * Draws a horizontal millimetre ruler across the display width, with two draggable cursor bitmaps
 * whose centre lines mark the two ends of a measurement. Tick spacing comes from a calibrated
 * pixels-per-millimetre value that onDraw re-reads from the "DRuler" shared preferences on every
 * draw. On each draw the distance between the cursor centres is passed to the listener in
 * centimetres, pixels and inches. Touch handling works in three steps: ACTION_DOWN hit-tests a
 * cursor and sets its dragging flag, ACTION_MOVE drags that cursor within the margins without
 * overlapping the other, and ACTION_UP or ACTION_CANCEL releases it.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alrovel.druler.R;

import java.text.DecimalFormat;

public class DRulerView extends View {
    private Paint labelPaint;
    private Paint tickPaint;
    private Paint cursorLinePaint;
    private Bitmap leftCursorBitmap;
    private Bitmap rightCursorBitmap;
    private DisplayMetrics metrics;
    private int screenWidth;// 屏幕宽度
    /**
     * Left edge of the cursor bitmap in pixels; the point it measures from is its centre,
     * leftCursorX plus half the bitmap width, and rightCursorX works the same way.
     */
    private int leftCursorX;// 左边游标x
    private int rightCursorX;// 右边游标x
    private Context context;
    private MeasureEndListener measureListener;
    int margin = 20;// 左右边留白
    private double maxCM; // 最大刻度值cm
    private double miss;//引用误差
    /**
     * Stays 0 until the first onDraw, so moveCursors called before then places both cursor centres
     * at the margin.
     */
    double pxPerMm = 0;// 每毫米像素值
    /**
     * Set by handleDown and cleared on ACTION_UP or ACTION_CANCEL; ACTION_MOVE moves a cursor only
     * while its flag is set.
     */
    private boolean leftDragging = false;
    private boolean rightDragging = false;

    /**
     * valueCm has two decimals and a "cm" suffix, valuePx is the unformatted float gap between
     * centres (such as "500.0"), and valueInch has two decimals and no unit.
     */
    public interface MeasureEndListener {
        void onMeasured(String valueCm, String valuePx, String valueInch);
    }

    public DRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Runs from the constructor before any draw or touch, since those read both bitmaps; both
     * cursors use the same drawable.
     */
    private void initPaints() {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Ticks and cursor clamping use the full display width, not the view's measured width.
        screenWidth = metrics.widthPixels;
        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#e84d28"));
        labelPaint.setTextSize(24);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setAntiAlias(true);
        labelPaint.setSubpixelText(true);

        tickPaint = new Paint();
        tickPaint.setColor(Color.BLACK);
        tickPaint.setTextSize(1);
        tickPaint.setTypeface(Typeface.DEFAULT);
        tickPaint.setAntiAlias(true);
        tickPaint.setFakeBoldText(false);

        cursorLinePaint = new Paint();
        cursorLinePaint.setColor(Color.RED);
        cursorLinePaint.setTextSize(1);
        cursorLinePaint.setTypeface(Typeface.DEFAULT);
        cursorLinePaint.setAntiAlias(true);
        cursorLinePaint.setFakeBoldText(false);

        leftCursorBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.ctrl);
        rightCursorBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.ctrl);
        // With margin 20 and a 60 px bitmap, leftCursorX is -10, so the left centre sits on the 0
        // tick at x = 20 and the right centre sits at screenWidth - margin.
        leftCursorX = (int) (margin - 0.5f * leftCursorBitmap.getWidth());
        rightCursorX = (int) (screenWidth - margin - 0.5f * rightCursorBitmap.getWidth());

    }

    /**
     * The hit boxes span y 100 to 100 plus the bitmap height, matching where onDraw places the
     * bitmaps at tickHeight10 + 60. The left cursor is tested first, so a touch on the edge both
     * boxes can share selects the left one.
     */
    public void handleDown(float x, float y) {
        if (x <= leftCursorX + leftCursorBitmap.getWidth()
                && x >= leftCursorX && y >= 100
                && y <= 100 + leftCursorBitmap.getHeight()) {
            Log.e("test", "按下了左边游标");
            leftDragging = true;
        } else if (x >= rightCursorX
                && x <= rightCursorX + rightCursorBitmap.getWidth() && y >= 100
                && y <= 100 + rightCursorBitmap.getHeight()) {
            Log.e("test", "按下了右边游标");
            rightDragging = true;
        }
    }

    /**
     * Converts centimetres to a centre x of margin + cm * pxPerMm * 10, then subtracts half the
     * width to get the left edge. With pxPerMm 10 and leftCm 2, the centre is 220 and a 60 px
     * bitmap gets leftCursorX 190. There is no clamping here.
     */
    public void moveCursors(double leftCm, double rightCm) {
        leftCursorX = (int) (margin + leftCm * pxPerMm * 10 - 0.5f * leftCursorBitmap.getWidth());
        rightCursorX = (int) (margin + rightCm * pxPerMm * 10 - 0.5f * leftCursorBitmap.getWidth());
        invalidate();
    }

    /**
     * Returns the value set by the most recent onDraw, which is 0 before the first draw.
     */
    public double getMaxCM() {
        return maxCM;
    }

    public double getMiss() {
        return miss;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int tickHeight = 20;
        int tickHeight5 = 30;
        int tickHeight10 = 40;
        int textY = tickHeight10 + 24;
        // Read on every draw, so a newly stored calibration shows on the next redraw; if none is
        // stored, the default is 1 px per mm.
        pxPerMm = context.getSharedPreferences("DRuler", Context.MODE_PRIVATE).getFloat("eachMMtoPx", 1f);
        // Bitmap width divided by px per mm gives millimetres, and dividing by 10 gives
        // centimetres. A 60 px cursor at 10 px/mm gives 0.6.
        miss= (leftCursorBitmap.getWidth() / pxPerMm) / 10;
        int i = 0;
        float x = margin;
        // The condition tests the x of the previous tick, so the loop draws the first tick at or
        // beyond screenWidth - margin and then stops. With width 1080, margin 20 and 10 px/mm, the
        // last tick is i = 104 at x = 1060, and i ends at 105.
        while (x < screenWidth - margin) {
            x = (float) (i * pxPerMm + margin);
            // Each whole-centimetre tick is 40 tall and labelled with i / 10 (integer division),
            // shifted 8 px left; half-centimetre ticks are 30 tall and the rest 20.
            if (i % 10 == 0) {
                canvas.drawLine(x, 0, x, tickHeight10, tickPaint);
                canvas.drawText("" + i / 10, x - 8, textY, labelPaint);
            } else {
                int h = tickHeight;
                if (i % 5 == 0) h = tickHeight5;
                canvas.drawLine(x, 0, x, h, tickPaint);
            }
            i++;
        }
        // 记录最大cm值
        maxCM = (float) (i - 1) / 10; // 当前最后刻度
        canvas.drawBitmap(leftCursorBitmap, leftCursorX, tickHeight10 + 60, labelPaint);
        canvas.drawBitmap(rightCursorBitmap, rightCursorX, tickHeight10 + 60, labelPaint);
        canvas.drawLine(leftCursorX + 0.5f * leftCursorBitmap.getWidth(), 0, leftCursorX + 0.5f * leftCursorBitmap.getWidth(), tickHeight10 + 60, cursorLinePaint);
        canvas.drawLine(rightCursorX + 0.5f * rightCursorBitmap.getWidth(), 0, rightCursorX + 0.5f * rightCursorBitmap.getWidth(), tickHeight10 + 60, cursorLinePaint);
        // Runs on every draw, including each invalidate while dragging. Trace: centres at 20 and
        // 520 with 10 px/mm give 500 px, then 500 / 10 / 10 = 5.00 cm, and 5 * 0.3937 gives 1.97
        // inches.
        if (measureListener != null) {
            DecimalFormat df = new DecimalFormat("######0.00");
            double valueCm = (rightCursorX + 0.5f * rightCursorBitmap.getWidth()) - (leftCursorX + 0.5f * leftCursorBitmap.getWidth());
            valueCm = valueCm / pxPerMm / 10;
            measureListener.onMeasured(df.format(valueCm) + "cm", (rightCursorX + 0.5f * rightCursorBitmap.getWidth()) - (leftCursorX + 0.5f * leftCursorBitmap.getWidth()) + "", df.format(valueCm * 0.39370080828666687));
        }
    }

    /**
     * Returning true for every event keeps the MOVE and UP events of the gesture coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                Log.e("test", "按下");
                handleDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                //移动
                Log.e("test", "移动" + event.getX() + ":" + event.getY());
                if (leftDragging) {
                    // The cursor centre follows the finger. Its left edge is clamped so the centre
                    // never goes left of the margin, and its right edge never passes the right
                    // cursor's left edge.
                    leftCursorX = (int) (event.getX() - 0.5f * leftCursorBitmap.getWidth());
                    if (leftCursorX <= margin - 0.5f * leftCursorBitmap.getWidth()) {
                        leftCursorX = (int) (margin - 0.5f * leftCursorBitmap.getWidth());
                    } else if (leftCursorX >= rightCursorX - leftCursorBitmap.getWidth()) {
                        leftCursorX = rightCursorX - leftCursorBitmap.getWidth();
                    }
                }
                if (rightDragging) {
                    // Mirrors the left-cursor case: the centre stays at or left of screenWidth -
                    // margin, and the left edge stays at least one bitmap width right of the left
                    // cursor.
                    rightCursorX = (int) (event.getX() - 0.5f * rightCursorBitmap.getWidth());
                    if (rightCursorX >= screenWidth - margin - 0.5f * rightCursorBitmap.getWidth()) {
                        rightCursorX = (int) (screenWidth - margin - 0.5f * rightCursorBitmap.getWidth());
                    } else if (rightCursorX <= leftCursorX + leftCursorBitmap.getWidth()) {
                        rightCursorX = leftCursorX + leftCursorBitmap.getWidth();
                    }
                }

                Log.e("test", "leftx:" + leftCursorX);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                //抬起
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through to here, so both gestures release both flags.
                leftDragging = false;
                rightDragging = false;
                break;
        }

        return true;
    }

    public void setMode(int mode) {

    }

    /**
     * A null listener makes onDraw skip the measurement callback.
     */
    public void setMeasureEndListener(MeasureEndListener listener) {
        this.measureListener = listener;
    }

}
