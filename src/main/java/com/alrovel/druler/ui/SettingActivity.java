/*
 * A settings screen whose rows reset calibration, clear history, open the about page, open the
 * app's market page, share a download message, and pick a reference object. The chosen reference's
 * name and length are kept in the DRuler shared preferences under reference and referenceLength
 * and shown in two text views. Picking a reference opens SelectAdjustWayActivity in selection mode
 * with request code 2, and onActivityResult stores the returned values and refreshes the labels.
 * onCreate binds the views and preferences before the listeners and the first label refresh,
 * because both use them.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.RulerUtils;

import java.text.DecimalFormat;

/**
 * 设置
 * 
 */
public class SettingActivity extends KeyboardBaseActivity {
	private RelativeLayout backLayout; //左上角_返回按钮
	private RelativeLayout resetLayout; //重置
	private RelativeLayout aboutLayout; //关于
	private RelativeLayout rateLayout; //点击打分按钮
	private RelativeLayout clearHistoryLayout; //清楚历史记录按钮
	private RelativeLayout shareLayout; //分享按钮
	private RelativeLayout referenceLayout; //参照物
	private TextView referenceText; //参照物名称
	private TextView lengthText; //参照物长度
	
	private SharedPreferences prefs;


	private void updateReferenceInfo(){
		String reference = prefs.getString("reference", "");
		// The length is stored as a float, since SharedPreferences has no double type, and is
		// widened back here.
		double referenceLength = prefs.getFloat("referenceLength", 0);
		
		// With no saved name, the labels keep their layout text.
		if(!"".equals(reference)){
			referenceText.setText("参照物：" + reference);
			// The pattern gives exactly two decimals: a stored 2 prints as 2.00 and a stored 8.55
			// prints as 8.55.
			DecimalFormat format = new DecimalFormat("######0.00");
			lengthText.setText("有效长度：" + format.format(referenceLength) + "cm");
		}
	}
	
	/**
	 * 设置监听事件
	 */
	private void setListeners() {	
		backLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		
		resetLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				RulerUtils.calibratePxPerMm(SettingActivity.this);
				Toast.makeText(SettingActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
			}
			
		});
		
		aboutLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();			
				intent.setClass(SettingActivity.this,AboutActivity.class);
				RulerUtils.startActivityWithAnim(SettingActivity.this, intent);
			}
		});

		rateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.alrovel.druler"));
				// Starting the market Intent throws when no app can handle it, and the catch turns
				// that into a toast instead of a crash.
				try {
					startActivity(intent);
				} catch (Exception exp) {
					Toast.makeText(SettingActivity.this, "您手机未装有市场应用,请先安装市场应用", Toast.LENGTH_SHORT).show();
				}
			}
		});

		clearHistoryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RulerUtils.saveHistory(SettingActivity.this, null);
				Toast.makeText(SettingActivity.this, "历史记录清理完毕", Toast.LENGTH_SHORT).show();
			}
		});

		shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, "我在用这款叫\"D尺\"的测量APP，你也一起来使用吧。点击下载https://www.coolapk.com/apk/com.alrovel.druler");
				intent.setType("text/plain");
				// The chooser lets the user pick any app that accepts plain text.
				startActivity(Intent.createChooser(intent, "分享"));
			}
		});
		
		referenceLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();			
				// Makes SelectAdjustWayActivity return the pick as a result instead of opening
				// AdjustActivity.
				intent.putExtra("isSelectReference", true);
				intent.setClass(SettingActivity.this,SelectAdjustWayActivity.class);
				// Request code 2 is the value onActivityResult matches on.
				startActivityForResult(intent, 2);
			}
			
		});
		

		
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		resetLayout = (RelativeLayout) findViewById(R.id.reset_rl);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_rl);
		rateLayout = (RelativeLayout) findViewById(R.id.rate_rl);
		clearHistoryLayout = (RelativeLayout) findViewById(R.id.clear_history_rl);
		shareLayout = (RelativeLayout) findViewById(R.id.share_rl);
		referenceLayout = (RelativeLayout) findViewById(R.id.reference_rl);
		referenceText = (TextView) findViewById(R.id.text);
		lengthText = (TextView) findViewById(R.id.length);
		
		// The private DRuler file holds the reference name and length read by updateReferenceInfo.
		prefs = getSharedPreferences("DRuler", MODE_PRIVATE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result code is not checked. Only a null data Intent is skipped, as happens when the
		// picker is closed with its back button.
		if(requestCode == 2){
			if(data != null){
				String reference = data.getStringExtra("ways");
				double referenceLength = data.getDoubleExtra("length", 0);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("reference", reference);
				// The length is narrowed to float for storage; for example, 8.56 is kept as the
				// nearest float, which updateReferenceInfo shows rounded to 8.56.
				editor.putFloat("referenceLength", (float) referenceLength);
				// commit writes synchronously, so the read just below sees the new values.
				editor.commit();

				if (!"".equals(prefs.getString("reference", ""))) {
					updateReferenceInfo();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initViews();
		setListeners();
		
		updateReferenceInfo();
	}

}
