/*
 * Works on image files by path: bounds are read first with inJustDecodeBounds, a power-of-two
 * sample size is derived from them, pixels are decoded at that size and then turned by the EXIF
 * angle. saveBitmap goes the other way and writes full-quality JPEG.
 */
package com.alrovel.druler.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the photo screens: save, sampled decode, EXIF rotation, rotate.
 */
public class ImageUtils {

	/** Photos are decoded down to about this size (portrait, in either orientation). */
	private static final int REQ_WIDTH = 1080;
	private static final int REQ_HEIGHT = 1440;

	/**
	 * Writes the bitmap as a JPEG file, creating the folder if needed.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// The mkdirs result is ignored; if the folder is still missing, the stream constructor
			// throws and false is returned.
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100; compress reports its own failure as false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closed in every case, also after compress fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The largest power of two that keeps the picture at least the requested size, comparing short
	 * side with short side and long side with long side.
	 */
	public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
		int shortSide = Math.min(outWidth, outHeight);
		int longSide = Math.max(outWidth, outHeight);
		int reqShort = Math.min(reqWidth, reqHeight);
		int reqLong = Math.max(reqWidth, reqHeight);
		int inSampleSize = 1;
		// Doubles while both halved sides still meet their targets. E.g. 4000x3000 against
		// 1080x1440: 2 passes (1500 ≥ 1080, 2000 ≥ 1440), 4 fails (750 < 1080), so the result is
		// 2. Zero or negative bounds give 1.
		while (shortSide / (inSampleSize * 2) >= reqShort && longSide / (inSampleSize * 2) >= reqLong) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * n is either the EXIF degree (0/90/180/270: MeasureActivity, MeasureAngleActivity), which gets
	 * a sampled decode turned by that angle, or an inSampleSize from calculateInSampleSize (a power
	 * of two, never a multiple of 90: MeasureDoneActivity), which is used as it is.
	 */
	public static Bitmap decodeSampledBitmap(String path, int n) {
		// 0 also takes this branch and means no turn; a power of two is never divisible by 90, so
		// sample sizes fall through to the plain decode.
		if (n % 90 == 0) {
			return loadBitmap(path, n);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = n;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes the file down to about 1080x1440 and turns it by rotationDegrees.
	 */
	public static Bitmap loadBitmap(String path, int rotationDegrees) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Reads only the header to fill outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, REQ_WIDTH, REQ_HEIGHT);
		opts.inJustDecodeBounds = false;
		// A failed decode yields null, which rotateBitmap passes through.
		return rotateBitmap(BitmapFactory.decodeFile(path, opts), rotationDegrees);
	}

	/**
	 * The clockwise turn the photo's EXIF orientation asks for: 0, 90, 180 or 270.
	 */
	public static int readExifRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored or transposed orientations, unknown values and read errors all give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int readDegree(String path) {
		return readExifRotation(path);
	}

	/**
	 * Whether the photo, once turned by its EXIF rotation, is at least as high as it is wide.
	 */
	public static boolean isUpright(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int degree = readExifRotation(path);
		boolean turned = degree == 90 || degree == 270;
		// Swaps the stored sides for a quarter turn. E.g. a stored 4000x3000 with EXIF 90 shows as
		// 3000x4000, so the result is true.
		int width = turned ? opts.outHeight : opts.outWidth;
		int height = turned ? opts.outWidth : opts.outHeight;
		return height >= width;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		// Multiples of 360, including 0, return the same object without copying.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Builds a new filtered bitmap, e.g. 90 turns 4000x3000 into 3000x4000; the input is not
		// recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
