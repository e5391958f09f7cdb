/*
 * Stores one angle from setSouth and draws from it in onDraw: a fixed red heading mark above the
 * dial, then, on a canvas rotated by that angle, the ring, ticks, four direction labels and
 * needle. setSouth does not invalidate, so the caller must trigger the redraw.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass dial. setSouth takes the direction of south as a math angle in radians (counter-clockwise
 * from the screen's right), i.e. the azimuth minus π/2; the dial is drawn turned so that its 北 mark
 * points north. The fixed mark at the top shows where the phone points.
 */
public class CompassView extends View {

    /**
     * Clockwise order: label k is drawn k times 90 degrees from the dial's top.
     */
    private static final String[] DIRECTIONS = {"北", "东", "南", "西"};

    /**
     * The default -π/2 is azimuth 0, which leaves the dial unturned with north at the top.
     */
    private float south = (float) (-Math.PI / 2);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint southPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        northPaint.setColor(Color.RED);
        southPaint.setColor(Color.GRAY);
    }

    public void setSouth(float radians) {
        south = radians;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        // Before layout the size is 0 and nothing is drawn.
        if (radius <= 0) {
            return;
        }
        linePaint.setStrokeWidth(radius / 60);
        textPaint.setTextSize(radius / 6);

        // Fixed heading mark.
        path.reset();
        // Drawn before the rotation so it stays at the top, its tip radius/10 above the ring.
        path.moveTo(cx, cy - radius - radius / 10);
        path.lineTo(cx - radius / 20, cy - radius);
        path.lineTo(cx + radius / 20, cy - radius);
        path.close();
        canvas.drawPath(path, northPaint);

        canvas.save();
        // Canvas rotation is clockwise, so the dial turns by minus the azimuth. E.g. phone facing
        // east: south = π/2 - π/2 = 0, rotation -90, so 北 moves to the left; facing north: south =
        // -π/2, rotation 0.
        canvas.rotate(-(float) Math.toDegrees(south) - 90, cx, cy);
        canvas.drawCircle(cx, cy, radius, linePaint);
        // 36 ticks, one every 10 degrees; those every 30 degrees are twice as long, and every 90
        // degrees a label sits just inside the tick.
        for (int deg = 0; deg < 360; deg += 10) {
            float len = deg % 30 == 0 ? radius / 8 : radius / 16;
            canvas.drawLine(cx, cy - radius, cx, cy - radius + len, linePaint);
            if (deg % 90 == 0) {
                canvas.drawText(DIRECTIONS[deg / 90], cx, cy - radius + radius / 8 + textPaint.getTextSize(), textPaint);
            }
            // Turns the canvas for the next tick; after 36 turns it is back at the dial's angle,
            // so the needle below points at 北.
            canvas.rotate(10, cx, cy);
        }
        // Needle: red half to north, grey half to south.
        float half = radius / 12;
        float tip = radius * 0.6f;
        path.reset();
        path.moveTo(cx, cy - tip);
        path.lineTo(cx - half, cy);
        path.lineTo(cx + half, cy);
        path.close();
        canvas.drawPath(path, northPaint);
        path.reset();
        path.moveTo(cx, cy + tip);
        path.lineTo(cx - half, cy);
        path.lineTo(cx + half, cy);
        path.close();
        canvas.drawPath(path, southPaint);
        // Undoes the dial rotation for the next frame.
        canvas.restore();
    }
}
