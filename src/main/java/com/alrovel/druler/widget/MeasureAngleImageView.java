/*
 * Overlays an image with three draggable handles whose two arms meet at point 2, and draws the
 * lines, the handle circles and an arc at the vertex. computeAngle turns each arm into an integer
 * bearing, clockwise from screen-up. onDraw derives the clockwise sweep from the arm to point 1 to
 * the arm to point 3, draws it as an arc and passes it to the listener on every draw. On touch,
 * ACTION_DOWN selects the handle under the finger and ACTION_MOVE moves that handle to the finger
 * and redraws.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MeasureAngleImageView extends AppCompatImageView {
    private Paint linePaint;
    private Paint pointPaint;
    private Paint arcPaint;
    /**
     * -1 means no handle. It is reset on every ACTION_DOWN and kept through ACTION_UP, so a move
     * after a touch that hit no handle changes nothing.
     */
    private int selectedPoint=-1;
    private float point1X;
    private float point1Y;
    private float point2X;
    private float point2Y;
    private float point3X;
    private float point3Y;
    /**
     * Sets the handle circle radius, the half-width of each square hit box, and half the radius of
     * the vertex arc.
     */
    private float touchRadius;

    public interface AngleListener {
        void onAngleChanged(double angle);
    }
    private AngleListener angleListener;

    public MeasureAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Returns the bearing of point 2 as seen from point 1, in whole degrees clockwise from
     * screen-up; screen y grows downward. With k1 = 0, angleBetween is the arm's angle from
     * horizontal. From (200,600) to (600,600), k2 is 0 and angleBetween is 0, so the first branch
     * gives 90. Vertical arms skip angleBetween and return 0 or 180 directly. Identical points
     * return 0.
     */
    public static int computeAngle(float px1,float py1,float px2,float py2){
        // 斜率夹角换算成度数
        double k1=0;
        double k2=(double)(py2-py1)/(px2-px1);
        double angleBetween=Math.atan(Math.abs(k1-k2)/(k1*k2+1))/Math.PI*180;
        double ang=0;
        if((px2>px1)&&(py2<=py1)){     //第一象限
            ang=(90-angleBetween);
        }else if((px2>px1)&&(py2>py1)){    //第二象限
            ang=(90+angleBetween);
        }else if((px2<px1)&&(py2>=py1)){     //第三像限
            ang=(270-angleBetween);
        }else if((px2<px1)&&(py2<py1)){    //第四象限
            ang=(270+angleBetween);
        }else if((px2==px1)&&(py2<py1)){      //y轴正方向
            ang=0;
        }else if((px2==px1)&&(py2>py1)){     //y轴负方向
            ang=180;
        }else{
            ang=0;
        }
        return (int)ang;
    }

    private void initPaints(Context context) {
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setTextSize(2);
        linePaint.setStrokeWidth(2);
        linePaint.setTypeface(Typeface.DEFAULT);
        linePaint.setAntiAlias(true);
        linePaint.setFakeBoldText(false);

        pointPaint = new Paint();
        pointPaint.setColor(Color.parseColor("#e84d28"));
        pointPaint.setTextSize(2);
        pointPaint.setStrokeWidth(2);
        pointPaint.setAlpha(128);
        pointPaint.setTypeface(Typeface.DEFAULT);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);
        pointPaint.setFakeBoldText(false);

        arcPaint = new Paint();
        arcPaint.setColor(Color.parseColor("#e84d28"));
        arcPaint.setTextSize(2);
        arcPaint.setStrokeWidth(2);
        arcPaint.setAlpha(128);
        arcPaint.setTypeface(Typeface.DEFAULT);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setFakeBoldText(false);

        // The defaults form an L with an upward arm to (200,200) and a rightward arm to (600,600),
        // so the first reading is 90.
        touchRadius=50;
        point1X=200;
        point1Y=200;
        point2X=200;
        point2Y=600;
        point3X=600;
        point3Y=600;

        setDrawingCacheEnabled(true);

    }

    public void setAngleListener(AngleListener listener) {
        this.angleListener = listener;
    }
    /**
     * Each hit box is a square, and handles are tested in the order 1, 2, 3, so overlapping boxes
     * select the lowest number.
     */
    public void selectPoint(float x,float y){
        if(x>=(point1X-touchRadius)&&x<=(point1X+touchRadius)&&y>=(point1Y-touchRadius)&&y<=(point1Y+touchRadius)){
            selectedPoint=1;
        }else if((x>=(point2X-touchRadius)&&x<=(point2X+touchRadius)&&y>=(point2Y-touchRadius)&&y<=(point2Y+touchRadius))){
            selectedPoint=2;
        }else if (x>=(point3X-touchRadius)&&x<=(point3X+touchRadius)&&y>=(point3Y-touchRadius)&&y<=(point3Y+touchRadius)) {
            selectedPoint=3;
        }else{
            selectedPoint=-1;
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(point1X, point1Y, point2X, point2Y, linePaint);
        canvas.drawLine(point2X, point2Y, point3X, point3Y, linePaint);
        canvas.drawCircle(point1X, point1Y, touchRadius, pointPaint);
        canvas.drawCircle(point2X, point2Y, touchRadius, pointPaint);
        canvas.drawCircle(point3X, point3Y, touchRadius, pointPaint);
        RectF rectF = new RectF(point2X - touchRadius * 2, point2Y - touchRadius * 2, point2X + touchRadius * 2, point2Y + touchRadius * 2);

        int sAngle = computeAngle(point2X,point2Y,point1X,point1Y);
        int eAngle = computeAngle(point2X, point2Y, point3X, point3Y);
        // For s > e this is the clockwise gap 360 - s + e. Otherwise it is at least 360 and,
        // unless s equals e (which gives 360), becomes e - s. Defaults: s 0, e 90 gives 450, which
        // becomes 90; s 90, e 0 gives 270.
        double sweepAngle=(360.0-sAngle) + eAngle;
        if(sweepAngle>360) {
            sweepAngle=eAngle-sAngle;
        }

        // Subtracting 90 converts a bearing measured from straight up into Canvas's angle measured
        // from 3 o'clock, both clockwise. With useCenter set and a stroke paint, the arc is drawn
        // as a wedge outline.
        canvas.drawArc(rectF, sAngle-90, (float)sweepAngle, true, arcPaint);
        if (angleListener != null){
            angleListener.onAngleChanged(sweepAngle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                Log.e("test","按下");
                selectPoint(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                //移动
                Log.e("test","移动"+event.getX()+":"+event.getY());

                // Only the selected handle follows the finger, with no bounds applied.
                switch (selectedPoint){
                    case 1:
                        point1X=event.getX();
                        point1Y=event.getY();
                        break;
                    case 2:
                        point2X=event.getX();
                        point2Y=event.getY();
                        break;
                    case 3:
                        point3X=event.getX();
                        point3Y=event.getY();
                        break;
                }


                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                //抬起
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through to here; it redraws but keeps the selection.
                invalidate();
                break;
        }

        return true;
    }

}
