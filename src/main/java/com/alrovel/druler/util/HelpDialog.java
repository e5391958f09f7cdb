/*
 * Wraps an AlertDialog that exists only after create or init; every setter, show and dismiss use
 * it, so calling them first dereferences a null dialog. Subclasses override create to add their
 * own view, and init goes through create so that override is used. Button clicks reach View
 * listeners, with the clicked button as the view.
 */
package com.alrovel.druler.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A title/message dialog with up to three buttons (positive, neutral, negative). create() or init()
 * builds it, so texts and buttons can be set before show(). The dialog closes itself after a button
 * listener has run.
 */
public class HelpDialog {

	protected final Context context;
	/**
	 * Replaced by each create, which drops the earlier title, message and buttons.
	 */
	protected AlertDialog dialog;

	public HelpDialog(Context context) {
		this.context = context;
	}

	public void create() {
		dialog = new AlertDialog.Builder(context).create();
	}

	public void init() {
		create();
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setMessage(String message) {
		dialog.setMessage(message);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setNeutralButton(String text, View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	/**
	 * Setting the same button again replaces its text and listener.
	 */
	private void setButton(final int which, String text, final View.OnClickListener listener) {
		dialog.setButton(which, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				if (listener != null) {
					// The button is looked up at click time; with a null listener the button only
					// closes the dialog.
					listener.onClick(dialog.getButton(which));
				}
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
