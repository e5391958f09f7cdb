/*
 * A two-button dialog built from dialog_measure_result. Its left button calls
 * SensorCallback.onStop and its right button calls onStart, and neither dismisses the dialog. Its
 * text views exist only after onCreate, which Dialog runs on the first show(), so setTexts must
 * come after show().
 */
package com.alrovel.druler.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alrovel.druler.R;
import com.alrovel.druler.callback.SensorCallback;

public class MeasureResultDialog extends Dialog {
	public TextView leftButton, rightButton, contentText, titleText;

	private SensorCallback listener;
	/**
	 * Defaults to true. Only the three-argument constructor changes it, and onCreate applies it.
	 */
	private boolean cancelable = true;

	public MeasureResultDialog(Context context, SensorCallback listener) {
		super(context);
		
		this.listener = listener;
	}

	public MeasureResultDialog(Context context, SensorCallback listener, boolean cancelable) {
		super(context);

		this.listener = listener;
		this.cancelable = cancelable;
	}

	public void adjustWidth() {
		Window window = MeasureResultDialog.this.getWindow();

		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		WindowManager.LayoutParams params = window.getAttributes();
		// Example: a screen 1080 px wide gives a dialog 918 px wide. The transparent background
		// set above leaves only the layout's drawing visible.
		params.width = (int) (width * 0.85f);
		
		window.setAttributes(params);
	}
	
	public void setTexts(String title, String content, String left, String right) {
		titleText.setText(title);
		contentText.setText(content);
		leftButton.setText(left);
		rightButton.setText(right);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_measure_result);
		
		titleText = findViewById(R.id.title_text);
		contentText = findViewById(R.id.content_text);
		
		leftButton = findViewById(R.id.left_button);
		rightButton = findViewById(R.id.right_button);

		setCancelable(cancelable);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// listener is called without a null check, so a dialog built with a null listener
				// throws on either tap.
				listener.onStop();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.onStart();
			}
		});
	}
}
