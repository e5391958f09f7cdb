/*
 * A confirmation dialog from the dialog_flashlight layout whose two cards forward the choice to
 * FlashlightListener and then close it. It is not cancelable, so the cards are the only way out.
 */
package com.alrovel.druler.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.cardview.widget.CardView;

import com.alrovel.druler.R;

public class FlashlightDialog extends Dialog {
	private CardView cancelCard, confirmCard;

	private FlashlightListener listener;

	public FlashlightDialog(Context context, FlashlightListener listener) {
		super(context);
		this.listener = listener;
	}

	public void setDialogWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Example: a screen 720 px wide gives a dialog 684 px wide.
		params.width = (int) (width * 0.95f); // 将宽度设置为屏幕宽度的95%
		
		window.setAttributes(params);
	}  

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_flashlight);
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);

		confirmCard = (CardView) findViewById(R.id.dialog_confirm_card);
		cancelCard = (CardView) findViewById(R.id.dialog_cancel_card);

		// The dialog_confirm_card calls onCancel and the dialog_cancel_card calls onConfirm. With
		// a null listener, neither tap dismisses the dialog.
		confirmCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
					dismiss();
				}
			}
		});

		cancelCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
					dismiss();
				}
			}
		});
	}

	public interface FlashlightListener {
		void onConfirm();
		void onCancel();
	}
}
