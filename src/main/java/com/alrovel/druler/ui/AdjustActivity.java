/*
 * Screen for recalibrating the ruler. Tapping the instruction text blows it apart with an
 * explosion effect, and one second later a hint layout and a confirm button appear. Confirm reads
 * the end position from the adjust view, divides it by ten times the "length" extra and stores
 * that ratio through RulerUtils.saveEachMmToPx before closing; cancel just closes. The delayed
 * reveal goes through a Handler whose pending message is dropped in onDestroy.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.base.SensorActivity;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.AdjustView;
import tyrantgit.explosionfield.ExplosionField;

public class AdjustActivity extends SensorActivity {
	
	//延时显示的布局
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100)
			{
				hintLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private ExplosionField explosionField;

	private TextView waysText, supplyText;

	private FrameLayout hintLayout;
	
	private ImageView confirmButton;

	private RelativeLayout cancelButton;
	
	private AdjustView adjustView;
	
	private void bindViews() {
		waysText = (TextView) findViewById(R.id.ways_text_in_adjust);
		
		supplyText = (TextView) findViewById(R.id.supply_text);
		
		hintLayout = (FrameLayout) findViewById(R.id.hint_layout);
		
		confirmButton = (ImageView) findViewById(R.id.confirm_button);
		
		adjustView = (AdjustView) findViewById(R.id.adjust_view);
		
		cancelButton = (RelativeLayout) findViewById(R.id.cancel_button);
		
	}
	
	private void bindClickListeners() {
		waysText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				explosionField.explode(view);
				// Clearing the listener stops a second tap from exploding the view again and
				// queueing another reveal message.
				view.setOnClickListener(null);
				delayHandler.sendEmptyMessageDelayed(100,1000);
			}
		});

        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Example: an endPx of 900 and a length extra of 5 give 900 / 50.0 = 18.0 as the
                // stored ratio.
                int endPx = adjustView.getEnd();

                Log.e("test","endPx:" + endPx + "length" + (lengthMm * 10));

                //保存新尺子的值
                RulerUtils.saveEachMmToPx((float)endPx / (lengthMm * 10.0), AdjustActivity.this);

                finish();

			}
		});

        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void applyIntentExtras() {
		Intent intent = getIntent();
		String ways = intent.getStringExtra("ways");
		// A missing "ways" extra is concatenated as the text null.
		waysText.setText("点击即可用" + ways + "来进行尺子修复");
		supplyText.setText(intent.getStringExtra("supply"));
		// Falls back to 1 when the extra is missing. The value is only read when confirm is
		// tapped.
		lengthMm=intent.getDoubleExtra("length", 1);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        explosionField=ExplosionField.attach2Window(this);
        // Views must be bound before listeners and extras use these fields. explosionField is set
        // first for the click handler.
        bindViews();
        bindClickListeners();
        applyIntentExtras();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops a reveal that is still pending if the screen closes within the second, so the
    	// handler never touches the views of a destroyed activity.
    	delayHandler.removeCallbacksAndMessages(null);
    }
    
    private double lengthMm;

}
