/*
 * Keeps one process-wide handle on the back camera and takes it through open, configure, preview,
 * focus, capture and release. openPreview opens and configures the camera only on its first call,
 * reading the static size targets and screenRatio, so a screen must set those before then; later
 * calls only attach the surface again. The previewing flag, shared by every method, gates start,
 * stop, focus and capture, and takePicture clears it, so the preview must be started again
 * afterwards. All instance methods lock the single instance, and any open failure releases the
 * camera and reports false.
 */
package com.alrovel.druler.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Singleton over the back camera (android.hardware.Camera) for the portrait preview screens: opens
 * the preview on a SurfaceHolder, starts/stops it, focuses, takes pictures and switches the torch.
 * Every call is safe when no camera is open.
 */
public class CameraManager {

	private static final String TAG = "CameraManager";

	/** Wanted preview size, landscape (width > height), set by the screen before openPreview. */
	public static Point bestPictureSize;
	/** Wanted picture size, landscape. */
	public static Point defaultPictureSize;
	/** Wanted long side / short side of preview and picture. */
	public static double screenRatio = 4.0 / 3.0;

	private static CameraManager instance;

	/**
	 * Null until openPreview succeeds and again after release; every method checks it first.
	 */
	private Camera camera;
	/** Clockwise turn from the camera image to the portrait screen. */
	private int orientation = 90;
	/**
	 * True from startPreview until stopPreview, release or takePicture, so repeated start or stop
	 * calls reach the camera only once.
	 */
	private boolean previewing;

	private CameraManager() {
	}

	/**
	 * Created lazily on first call; the context argument is not read.
	 */
	public static synchronized CameraManager getInstance(Context context) {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	public static int getScreenWidth(Context context) {
		return RulerUtils.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Opens the back camera (once) and shows its preview on the holder. Returns false when the
	 * camera is missing or held by another app.
	 */
	public synchronized boolean openPreview(SurfaceHolder holder) {
		try {
			if (camera == null) {
				// Stays 0, the first camera, when none faces back; orientation then keeps its
				// earlier value.
				int id = 0;
				Camera.CameraInfo info = new Camera.CameraInfo();
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						id = i;
						orientation = info.orientation;
						break;
					}
				}
				// A busy or absent camera throws a RuntimeException here, which the catch below
				// turns into release and false.
				camera = Camera.open(id);
				if (camera == null) {
					return false;
				}
				configure();
			}
			// Runs on every call, so a recreated surface is attached to the camera that is already
			// open.
			camera.setPreviewDisplay(holder);
			return true;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "openPreview", e);
			// Drops a half-opened camera so the next openPreview starts from scratch.
			release();
			return false;
		}
	}

	private void configure() {
		// Turns the on-screen preview by the back camera's mounting angle, e.g. 90 so a landscape
		// sensor image fills a portrait screen.
		camera.setDisplayOrientation(orientation);
		try {
			Camera.Parameters parameters = camera.getParameters();
			// A null target makes pickSize return null, and the camera keeps its own preview size.
			Camera.Size preview = pickSize(parameters.getSupportedPreviewSizes(), bestPictureSize);
			if (preview != null) {
				parameters.setPreviewSize(preview.width, preview.height);
			}
			Camera.Size picture = pickSize(parameters.getSupportedPictureSizes(), defaultPictureSize);
			if (picture != null) {
				parameters.setPictureSize(picture.width, picture.height);
			}
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// The camera keeps its own sizes.
			Log.e(TAG, "configure", e);
		}
	}

	/**
	 * The size nearest to target among those of screenRatio, or among all when none has it.
	 */
	private static Camera.Size pickSize(List<Camera.Size> sizes, Point target) {
		Camera.Size best = null;
		if (sizes == null || target == null) {
			return null;
		}
		// Pass 0 keeps only sizes within 0.05 of screenRatio; pass 1 runs only when none did and
		// takes any size. E.g. with target 1440x1080 and sizes 1920x1080, 1440x1080 and 640x480,
		// pass 0 skips 1920x1080 (ratio 1.78) and picks 1440x1080 at distance 0. An empty list
		// gives null.
		for (int pass = 0; pass < 2 && best == null; pass++) {
			for (Camera.Size size : sizes) {
				if (pass == 0 && Math.abs((double) size.width / size.height - screenRatio) > 0.05) {
					continue;
				}
				if (best == null || distance(size, target) < distance(best, target)) {
					best = size;
				}
			}
		}
		return best;
	}

	/**
	 * Sum of the width gap and the height gap, e.g. 1280x960 against 1440x1080 is 160 + 120 = 280.
	 */
	private static int distance(Camera.Size size, Point target) {
		return Math.abs(size.width - target.x) + Math.abs(size.height - target.y);
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
		}
		// Cleared even without a camera, so the flag never outlives it.
		previewing = false;
	}

	public synchronized void release() {
		if (camera != null) {
			// Released before the field is cleared; afterwards openPreview opens and configures a
			// new camera.
			camera.release();
			camera = null;
		}
		previewing = false;
	}

	/**
	 * Focuses and then posts message what to handler (if any).
	 */
	public synchronized void requestAutoFocus(final Handler handler, final int what) {
		// Focusing needs a running preview; otherwise no message is ever posted.
		if (camera == null || !previewing) {
			return;
		}
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera c) {
					if (handler != null) {
						// The message's obj is the boxed success flag, delivered on the handler's
						// thread.
						handler.obtainMessage(what, success).sendToTarget();
					}
				}
			});
		} catch (RuntimeException e) {
			Log.e(TAG, "autoFocus", e);
		}
	}

	/**
	 * Takes a picture and posts message what to handler with the upright Bitmap as obj.
	 */
	public synchronized void takePicture(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		// The preview stops while the picture is taken.
		previewing = false;
		// With previewing already false, focus and capture calls made before this callback return
		// early.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// When the JPEG bytes are missing or undecodable, the preview is restarted, which
				// works because previewing is false, and no message is sent.
				Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					Log.e(TAG, "picture could not be decoded");
					startPreview();
					return;
				}
				// Turned by the same mounting angle as the preview, e.g. 90 makes a 4000x3000 shot
				// 3000x4000.
				bitmap = ImageUtils.rotateBitmap(bitmap, orientation);
				if (handler != null) {
					// On success previewing stays false, so startPreview must be called before the
					// next focus or capture.
					handler.obtainMessage(what, bitmap).sendToTarget();
				}
			}
		});
	}

	/**
	 * Turns the torch on or off, where the camera has one.
	 */
	public synchronized void setFlashEnabled(boolean enabled) {
		if (camera == null) {
			return;
		}
		try {
			// Works with or without a running preview; the torch mode is sent together with all
			// other current parameters.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// No flash: the camera refuses the parameters.
			Log.e(TAG, "setFlashEnabled", e);
		}
	}
}
