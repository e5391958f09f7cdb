/*
 * Draws two handle bitmaps, vertically centred on the screen height, each with a thin black
 * vertical line at its inner edge, and lets the user drag them sideways. ACTION_DOWN picks which
 * handle is grabbed. ACTION_MOVE moves that handle and clamps it so the handles never cross or
 * leave the screen width. Each redraw stores the pixel gap between the two inner edges, which
 * getEnd returns.
 */
package com.alrovel.druler.widget;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;

import com.alrovel.druler.R;

public class AdjustView extends View {
	private Paint orangePaint,bluePaint, linePaint;
	private Bitmap leftHandle,rightHandle;
	private int leftPosition,rightPosition;
	private boolean leftDragging=false,rightDragging=false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int end;
	private Context context;
	private DisplayMetrics metrics;
	public AdjustView(Context context,AttributeSet attrs){
		super (context,attrs);
		this.context=context;
		initView();
	}
	private void initView() {
		metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		orangePaint = new Paint();
		orangePaint.setColor(Color.parseColor("#f9ab56"));
		orangePaint.setTextSize(24.0f);
		orangePaint.setTypeface(Typeface.DEFAULT_BOLD);//加粗
		orangePaint.setAntiAlias(true);// 设置抗锯齿
		orangePaint.setSubpixelText(true);
		bluePaint = new Paint();
		bluePaint.setColor(Color.parseColor("#0788EE"));
		bluePaint.setTextSize(24.0f);
		bluePaint.setTypeface(Typeface.DEFAULT_BOLD);//加粗
		bluePaint.setAntiAlias(true);// 设置抗锯齿
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setTextSize(1.0f);
		linePaint.setTypeface(Typeface.DEFAULT);
		linePaint.setAntiAlias(true);// 设置抗锯齿
		linePaint.setFakeBoldText(false);
		leftHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_p);
		rightHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_p);
		leftPosition=0;
		// Starts the handles at the two screen edges; with a 1080-pixel width and 60-pixel
		// handles, the right handle starts at 1020 and end becomes 1020 - 0 - 60 = 960 on the
		// first draw.
		rightPosition=screenWidth-rightHandle.getWidth();
	}
	public void handleTouchDown(float x,float y){
		//判断是否在当前位置按下，位置偏差
		if ((x <= leftPosition + leftHandle.getWidth()) && (x >= leftPosition) && (y>=(screenHeight-leftHandle.getHeight())/2) && (y<=(screenHeight+leftHandle.getHeight())/2)) {
			Log.e("test", "按下了左边游标");
			leftDragging = true;
		} else if ((x >= rightPosition ) && (x <= rightPosition + rightHandle.getWidth()) && (y>=(screenHeight/2-rightHandle.getHeight()/2)) && (y<=(screenHeight/2+rightHandle.getHeight()/2))) {
			Log.e("test", "按下了右边游标");
			rightDragging = true;
		}
	}
	public int getEnd(){
		return end;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(leftHandle, leftPosition, (screenHeight-leftHandle.getHeight())/2, orangePaint);
		canvas.drawBitmap(rightHandle, rightPosition, (screenHeight-rightHandle.getHeight())/2, orangePaint);
		canvas.drawLine(leftPosition+leftHandle.getWidth(), 0, leftPosition+leftHandle.getWidth(), screenHeight, linePaint);
		canvas.drawLine(rightPosition, 0, rightPosition, screenHeight, linePaint);
		// end is refreshed only here, so getEnd reports the gap as of the last draw, not the
		// latest move.
		end=rightPosition-leftPosition-leftHandle.getWidth();
	}
	@Override
	public boolean onTouchEvent( MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.e("test", "按下");
				handleTouchDown(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_UP://手指抬起
			case MotionEvent.ACTION_CANCEL:
				leftDragging=false;
				rightDragging=false;
				break;

			case MotionEvent.ACTION_MOVE://手指移动
				Log.e("test", "移动"+event.getX()+":"+event.getY());
				if(leftDragging){
					// The finger's x becomes the handle's left edge directly, so the handle jumps
					// to the finger; it is then clamped between 0 and rightPosition minus the left
					// handle's width.
					leftPosition =(int)event .getX();
					if(leftPosition<=0){
						leftPosition=0;
					}
					else{
						if(leftPosition>=rightPosition-leftHandle.getWidth()){
							leftPosition=rightPosition-leftHandle.getWidth();
						}
					}
				}
				if(rightDragging){
					// Clamped between leftPosition plus the left handle's width and screenWidth
					// minus the right handle's width, so end never drops below 0.
					rightPosition=(int) event .getX();
					if(rightPosition>=screenWidth-rightHandle.getWidth()){
						rightPosition=screenWidth-rightHandle.getWidth();
					}
					else{
						if(rightPosition<=leftPosition+leftHandle.getWidth()){
							rightPosition=leftPosition+leftHandle.getWidth();
						}
					}
				}
				invalidate();
				break;
		}
		// Returning true for every event keeps this view receiving the rest of each gesture after
		// ACTION_DOWN.
		return true;
	}
}
