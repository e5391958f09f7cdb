/*
 * Builds a vertical white panel once, in the constructor: a message line, two hidden rows of label
 * plus decimal number field, and a right-aligned close text. setFirstInput and setSecondInput fill
 * a row and make it visible, attaching the caller's TextWatcher so it can rewrite the message as
 * values change. show wraps the same panel in a single PopupWindow created on first use and
 * centres it in the anchor's window each time.
 */
package com.alrovel.druler.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The calculators' input window: a message that callers update while the user types, one or two
 * labelled number fields and a close button. The views exist from the constructor on, so setters
 * may run before show(View). Back, a touch outside or the close button dismiss it.
 */
public class InputDialog2 {

	private final Context context;
	private final LinearLayout content;
	private final TextView messageView;
	/**
	 * inputs[i] is the field inside rows[i]; index 0 is the first row.
	 */
	private final EditText[] inputs = new EditText[2];
	private final View[] rows = new View[2];
	private PopupWindow popup;

	public InputDialog2(Context context) {
		this.context = context;
		int pad = dp(16);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.setPadding(pad, pad, pad, pad);

		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		content.addView(messageView);

		for (int i = 0; i < 2; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Child 0 of each row is the label that setInput fills.
			row.addView(new TextView(context));
			inputs[i] = new EditText(context);
			inputs[i].setSingleLine(true);
			inputs[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Zero width with weight 1 lets the field take all the row space right of the label.
			row.addView(inputs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			// Rows stay hidden until setInput, so a calculator with one field shows only the first
			// row.
			row.setVisibility(View.GONE);
			rows[i] = row;
			content.addView(row);
		}

		TextView close = new TextView(context);
		close.setText("关闭");
		close.setTextColor(Color.rgb(0x21, 0x96, 0xF3));
		close.setPadding(pad, pad / 2, 0, 0);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup does not exist before the first show.
				if (popup != null) {
					popup.dismiss();
				}
			}
		});
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.END;
		content.addView(close, closeParams);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel, e.g. 16 dp at density 2.625 is 42.0 + 0.5, which truncates
		// to 42.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setFirstInput(String label, String hint, TextWatcher watcher) {
		setInput(0, label, hint, watcher);
	}

	public void setSecondInput(String label, String hint, TextWatcher watcher) {
		setInput(1, label, hint, watcher);
	}

	private void setInput(int index, String label, String hint, TextWatcher watcher) {
		LinearLayout row = (LinearLayout) rows[index];
		((TextView) row.getChildAt(0)).setText(label);
		inputs[index].setHint(hint);
		// Adds rather than replaces, so each further call on the same row stacks another watcher.
		inputs[index].addTextChangedListener(watcher);
		row.setVisibility(View.VISIBLE);
	}

	/**
	 * @param which 1 for the first field, 2 for the second
	 */
	public String getInputText(int which) {
		// which counts from 1; 0 or anything above 2 throws ArrayIndexOutOfBoundsException.
		return inputs[which - 1].getText().toString();
	}

	public void show(View anchor) {
		if (popup == null) {
			// Created once and reused; focusable so the fields can take the keyboard and Back
			// closes the window.
			popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popup.setOutsideTouchable(true);
			// Resizes the window when the soft keyboard opens.
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
