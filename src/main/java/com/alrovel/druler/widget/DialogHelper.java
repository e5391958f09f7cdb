/*
 * Shows one shared loading dialog built from the dialog_loading layout and sized to a centered
 * square 120 dp wide and high. showDialog dismisses any dialog still showing, builds a new one
 * into the static sharedDialog, shows it, then sets its window size. dismissSharedDialog closes
 * whatever sharedDialog holds. Because the field is static, every caller shares it, so each call
 * from any context replaces the previous dialog.
 */
package com.alrovel.druler.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.alrovel.druler.R;
import com.alrovel.druler.util.RulerUtils;

public class DialogHelper {
	/**
	 * Holds the most recently created dialog. dismissSharedDialog leaves it set.
	 */
	private static Dialog sharedDialog;

	private static Dialog createDialog(Context context, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		View layout = inflater.inflate(R.layout.dialog_loading, null);

		builder.setCancelable(cancelable);
		builder.setView(layout);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismisses whatever sharedDialog holds when cancel fires. That is this dialog
				// unless a later showDialog has replaced it.
				sharedDialog.dismiss();
			}
		});

		return builder.create();
	}

	public static void dismissSharedDialog() {
		if (sharedDialog != null && sharedDialog.isShowing()) {
			sharedDialog.dismiss();
		}
	}

	public static void applyCenteredSize(Dialog dialog, Context context) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = (int) RulerUtils.dpToPx(context, 120);
		params.height = (int) RulerUtils.dpToPx(context, 120);
		dialog.getWindow().setAttributes(params);
	}
	
	public static void showDialog(Context context, boolean cancelable) {
		if (sharedDialog != null && sharedDialog.isShowing()) {
			sharedDialog.dismiss();
			sharedDialog = null;
		}

		sharedDialog = DialogHelper.createDialog(context, cancelable);

		if (!sharedDialog.isShowing()){
			sharedDialog.show();
			applyCenteredSize(sharedDialog, context);
		}
	}
}
