/*
 * An ImageView that carries a name, an integer position and an angle for its callers; the name can
 * come from the circleName XML attribute, and nothing in the class reads these values itself.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alrovel.druler.R;

public class CircleImageView extends ImageView {
	private String name;
	private int position=0;
	private float angle=0;
	public float getAngle() {
		return angle;
	}
	public String getName() {
		return name;
	}
	public int getPosition(){
		return position;
	}
	public void setAngle(float angle){
		this.angle=angle;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPosition(int position){
	    this.position=position;
	}
	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView);
			// The name stays null if that attribute is absent.
			name = attributes.getString(R.styleable.CircleImageView_circleName);
			// recycle hands the TypedArray back for reuse, so it must come after the last read
			// from it.
			attributes.recycle();
		}

	}
}
