/*
 * A mutable 2D point with double coordinates that can be written to a Parcel as x, then y.
 */
package com.alrovel.druler.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class Point2 implements Parcelable {
	public double x, y;

	public Point2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point2() {

	}

	@Override
	public boolean equals(Object obj) {
		// Comparison uses exact doubles. 0.0 equals -0.0, while a NaN coordinate makes a point
		// unequal to any object but itself.
		return this == obj || null != obj
				&& Point2.class == obj.getClass()
				&& this.x == ((Point2)obj).x
				&& this.y == ((Point2)obj).y
				;
	}

	@Override
	public String toString() {
		return "Point{x=" + x + ", y=" + y + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(x);
        parcel.writeDouble(y);
	}

	public static final Creator<Point2> CREATOR = new Creator<Point2>() {
		@Override
		public Point2 createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readDouble gives x and the
			// second gives y, matching writeToParcel.
			return new Point2(in.readDouble(),in.readDouble());
		}

		@Override
		public Point2[] newArray(int size) {
			return new Point2[size];
		}
	};
}
