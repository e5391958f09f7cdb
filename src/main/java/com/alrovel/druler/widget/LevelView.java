/*
 * Draws a spirit-level dial: a ring and an outline circle around a centre set during measuring,
 * plus a bubble placed by setTilt from roll and pitch in radians. setTilt maps each angle linearly
 * to a pixel offset, keeps the bubble inside the outline, and invalidates. onDraw then paints the
 * outline and bubble in centeredColor and vibrates briefly while the bubble is within 1 px of the
 * centre. No bubble is drawn until setTilt first runs.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovel.druler.R;

public class LevelView extends View {

    private int bubbleColor;
    private int ringColor;
    private int outlineColor;
    private int centeredColor;

    private float bubbleRadius;
    /**
     * Also the pixel offset reached by a tilt of π/2, as set up in bubbleOffset.
     */
    private float outlineRadius = 0;
    private float outlineWidth;
    private float ringWidth;
    private float ringRadius;

    private Paint bubblePaint;
    private Paint ringPaint;
    private Paint outlinePaint;
    private Vibrator vibrator;

    private PointF bubblePos;
    /**
     * Set in onMeasure, so it stays (0,0) until the first measure pass.
     */
    private PointF center = new PointF();

    /**
     * These starting values are only returned by the getters; drawing depends on bubblePos
     * instead.
     */
    private double pitchAngle = -90;
    private double rollAngle = -90;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    /**
     * Takes the smaller of the two sizes and puts the centre at half of it on both axes, so the
     * dial sits in a square at the view's top-left corner.
     */
    private void measureCenter(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        int desiredHeight = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED);
        int chosenHeight = Math.min(desiredWidth, desiredHeight);
        int halfHeight = chosenHeight / 2;

        center.set(halfHeight, halfHeight);
    }

    private PointF bubbleOffset(double roll, double pitch, double maxDistance) {
        // Dividing by π/2 turns the distance into pixels per radian, so a tilt of π/2 reaches the
        // full distance. With a radius of 100 that is 63.66 px/rad, and a roll of π/4 gives x =
        // center.x + 50. Positive roll moves the bubble right and positive pitch moves it down.
        maxDistance /= Math.toRadians(90);
        return new PointF((float) (center.x - -(roll * maxDistance)), (float) (center.y - -(pitch *
                maxDistance)));
    }

    private void drawBubble(@NonNull Canvas canvas) {
        if (null != bubblePos) {
            canvas.drawCircle(bubblePos.x, bubblePos.y, bubbleRadius, bubblePaint);
        }
    }

    private void initAttributes(@Nullable AttributeSet attrs, int defStype) {
        TypedArray attributes =
                getContext()
                        .obtainStyledAttributes(attrs, R.styleable.LevelView,
                                defStype, 0);
        // A missing attribute keeps the field's current value, 0 for all of these.
        ringColor = attributes.getColor(R.styleable.LevelView_bubbleRingColor, ringColor);
        bubbleColor = attributes.getColor(R.styleable.LevelView_bubbleColor, bubbleColor);
        outlineColor = attributes.getColor(R.styleable.LevelView_outlineColor, outlineColor);
        centeredColor = attributes.getColor(R.styleable.LevelView_centeredColor, centeredColor);

        outlineRadius = attributes.getDimension(R.styleable.LevelView_outlineRadius, outlineRadius);
        bubbleRadius = attributes.getDimension(R.styleable.LevelView_bubbleRadius, bubbleRadius);
        outlineWidth = attributes.getDimension(R.styleable.LevelView_outlineCircleWidth, outlineWidth);
        ringWidth = attributes.getDimension(R.styleable.LevelView_bubbleRingWidth, ringWidth);
        ringRadius = attributes.getDimension(R.styleable.LevelView_bubbleRingRadius, ringRadius);
        attributes.recycle();

        // The bubble and outline colours are overwritten on every draw; the ring paint keeps
        // ringColor.
        bubblePaint = new Paint();
        bubblePaint.setColor(bubbleColor);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setAntiAlias(true);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The tolerance is a square of 1 px on each axis around the centre, not a circle.
     */
    private boolean isCentered(@Nullable PointF bubblePos) {
        if (null == bubblePos) {
            return false;
        }
        return Math.abs(bubblePos.x - center.x) < 1 && Math.abs(bubblePos.y - center.y) < 1;
    }

    /**
     * Keeps the point's direction from the centre and moves it to exactly the given radius. It
     * changes p in place and returns the same object. atan2 gives (-π, π], and the shift maps that
     * to [0, 2π).
     */
    private PointF clampToCircle(PointF p, double radius) {
        double angle = Math.atan2(p.y - center.y, p.x - center.x);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }

        p.set((float) (center.x + radius * Math.cos(angle)), (float) (center.y + radius * Math.sin(angle)));

        return p;
    }

    /**
     * Compares squared distances, so no square root is needed; a point exactly on the circle
     * counts as inside. With centre (100,100), radius 50 and p (140,130): 1600 + 900 - 2500 = 0,
     * so the result is false.
     */
    private boolean isOutside(PointF p, float radius) {
        return (p.x - center.x) * (p.x - center.x) + (center.y - p.y) * (center.y - p.y) - radius * radius > 0;
    }

    public double getPitchAngle() {
        return pitchAngle;
    }

    public double getRollAngle() {
        return rollAngle;
    }

    /**
     * Updates x/y position of the bubble based on radian values for roll/pitch
     * which range from +pi/2 to -pi/2.
     */
    public void setTilt(double roll, double pitch) {
        this.pitchAngle = pitch;
        this.rollAngle = roll;

        // Limiting the bubble centre to this radius keeps the bubble's edge on or inside the
        // outline. An outline of 100 and a bubble of 20 allow 80 px from the centre.
        float bubbleAdjustedRadius = outlineRadius - bubbleRadius;

        // bubbleOffset returns a new PointF each call, so clampToCircle can change it in place.
        bubblePos = bubbleOffset(roll, pitch, outlineRadius);

        if (isOutside(bubblePos, bubbleAdjustedRadius)) {
            bubblePos = clampToCircle(bubblePos, bubbleAdjustedRadius);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean collides = isCentered(bubblePos);

        int adjustedOutlineColor = collides ? centeredColor : outlineColor;
        int adjustedBubbleColor = collides ? centeredColor : bubbleColor;

        if (collides) {
            // Vibrates for 10 ms on each draw while centred, so every setTilt that keeps the
            // bubble centred triggers another pulse.
            vibrator.vibrate(10);
        }
        bubblePaint.setColor(adjustedBubbleColor);
        outlinePaint.setColor(adjustedOutlineColor);
        // The order is ring, then outline, then the bubble drawn on top of both.
        canvas.drawCircle(center.x, center.y, ringRadius, ringPaint);
        canvas.drawCircle(center.x, center.y, outlineRadius, outlinePaint);
        drawBubble(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super has recorded the measured size, using the incoming specs.
        measureCenter(widthMeasureSpec, heightMeasureSpec);
    }
}
