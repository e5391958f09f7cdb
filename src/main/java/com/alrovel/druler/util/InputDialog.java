/*
 * Extends HelpDialog by overriding create to put a fresh single-line EditText into the dialog, so
 * the field and the dialog are always replaced together and earlier text is lost; the input
 * methods need create or init first.
 */
package com.alrovel.druler.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * A reusable dialog with a title, one input field and two buttons. create() builds it, so it can be
 * configured before each show(). It closes itself after a button listener has run.
 */
public class InputDialog extends HelpDialog {

	private EditText input;

	public InputDialog(Context context) {
		super(context);
	}

	@Override
	public void create() {
		input = new EditText(context);
		input.setSingleLine(true);
		dialog = new AlertDialog.Builder(context).setView(input).create();
	}

	public void setInputHint(String hint) {
		input.setHint(hint);
	}

	public void setInputText(String text) {
		input.setText(text);
		// Moves the cursor to the end of the new text.
		input.setSelection(input.getText().length());
	}

	public String getInputText() {
		return input.getText().toString();
	}

	public void setInputType(int type) {
		// A bare number flag (TYPE_NUMBER_FLAG_DECIMAL) needs the number class to take effect.
		if ((type & InputType.TYPE_MASK_CLASS) == 0) {
			// E.g. TYPE_NUMBER_FLAG_DECIMAL alone has class bits 0 and becomes a decimal number
			// field; TYPE_CLASS_TEXT is left as it is.
			type |= InputType.TYPE_CLASS_NUMBER;
		}
		input.setInputType(type);
	}
}
