/*
 * Runs the startup gate in a fixed order. On Android M and later it first makes sure three runtime
 * permissions are granted. It then posts the app id, version code and an OS code to a config
 * endpoint and offers an update if the reply carries one. Last, it requires the privacy policy
 * page to be opened once before moving to HomeNewActivity. The reply is parsed with Gson in
 * parseNetworkResponse and handed to handleBaseConfig through a Handler message. Consent is kept
 * in the "DRuler" preferences, and the isResumed flag makes the next onResume rerun the privacy
 * step, which then goes home.
 */
package com.alrovel.druler.ui.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.BaseConfigResponse;
import com.alrovel.druler.callback.SensorCallback;
import com.alrovel.druler.util.DeviceUtils;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.ui.H5Activity;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.widget.MeasureResultDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity{
	/**
	 * Set once the privacy policy page has been opened; onResume acts only when it is true, so the
	 * first resume after creation does nothing.
	 */
	public boolean isResumed=false;
	private SharedPreferences prefs;
	/**
	 * Each dialog is kept in a field so its own callback can dismiss it.
	 */
	private MeasureResultDialog updateDialog,permissionDialog,privacyDialog;
	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndRequestPermissions() {
		// Collects only the permissions not yet granted, so a device that already granted all
		// three skips the dialog and goes straight to the config request.
		List<String> permissions = new ArrayList<>();
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.CAMERA);
		}
		if (permissions.size() == 0) {
			requestBaseConfig();
		} else {
			//弹出权限申请弹窗
			permissionDialog = new MeasureResultDialog(this, new SensorCallback() {
				@Override
				public void onStart() {
					permissionDialog.dismiss();
					// toArray fills the presized array, giving the String[] that
					// requestPermissions needs.
					String[] params = new String[permissions.size()];
					permissions.toArray(params);
					SplashActivity.this.requestPermissions(params,
										1024);
				}
				@Override
				public void onStop() {
					permissionDialog.dismiss();
					finish();
				}
			}, false);
			permissionDialog.show();
			permissionDialog.setTexts("权限申请说明", "为了能让您正常使用本APP的相关功能，我们需要获得您的授权\n手机基本信息：网络请求需要\n读写存储卡：保存文件需要\n摄像头：核心功能需要", "退出使用", "前往授权");
			permissionDialog.adjustWidth();

		}
	}

	/**
	 * An empty results array, from an interrupted request, returns false.
	 */
	private boolean allPermissionsGranted(final int[] grantResults) {
		for (final int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) { return false; }
		}
		return grantResults.length > 0;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					handleBaseConfig(msg.obj);
					break;
			}
		}
	};

	public void requestBaseConfig () {
		// The directories are created before the request, whether or not the request succeeds.
		RulerUtils.createAppDirs(this);

		String appId = getPackageName();
		// Stays 0 if the package lookup fails, and is then sent as the string "0".
		int version=0;
		try {
			version =getPackageManager().getPackageInfo(appId,0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String phoneOs;
		// The checks run in order, so a device matching both gets "1" and one matching neither
		// gets "3".
		if (DeviceUtils.matchesPrimaryOs()) {
			phoneOs = "1";
		} else if (DeviceUtils.matchesSecondaryOs()) {
			phoneOs = "2";
		} else {
			phoneOs = "3";
		}
		Map<String, String> params=new HashMap<>();
		params.put("appId", appId);
		params.put("version", version+"");
		params.put("phoneOS", phoneOs);

		com.zhy.http.okhttp.builder.PostFormBuilder builder=com.zhy.http.okhttp.OkHttpUtils.post();
		builder.url("https://config-host.example/api/baseConfig");
		builder.params(params);

		builder.build().execute(new com.zhy.http.okhttp.callback.Callback() {

			@Override
			public void onError(Request call, Exception exception) {
				// Without the config no update is offered, so the flow goes on to the privacy step.
				showPrivacyPolicy();
			}

			@Override
			public void onResponse(Object response) {
				// The BaseConfigResponse built by parseNetworkResponse arrives here as response
				// and reaches handleBaseConfig as message code 1.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = response;
				handler.sendMessage(msg);
			}

			@Override
			public Object parseNetworkResponse(Response response) throws IOException {
				// Reads the whole body into a string using Android's default charset, UTF-8, and
				// logs it before mapping it onto BaseConfigResponse; whatever this returns is what
				// onResponse receives.
				String responseBody = new String(response.body().bytes());
				Log.d("test", "接口回参" + responseBody);
				Gson jsonMapper = new Gson();
				return jsonMapper.fromJson(responseBody, BaseConfigResponse.class);
			}
		});
	}

	public void handleBaseConfig (Object response) {
		// The object is the one parseNetworkResponse built, passed on through the handler.
		final BaseConfigResponse config = (BaseConfigResponse)response;
		if (config.getData().getUpdate()!=null){
			//有升级信息，弹窗询问
			final BaseConfigResponse.UpdateBean update=config.getData().getUpdate();
			updateDialog = new MeasureResultDialog(this, new SensorCallback() {
				// Opens the update page in H5Activity without dismissing the dialog, so the dialog
				// is still showing when the user comes back.
				@Override
				public void onStart() {
					//去升级
					Intent it = new Intent();
					it.setClass(SplashActivity.this, H5Activity.class);
					it.putExtra("title", "升级");
					it.putExtra("url", update.getNetUrl());
					it.putExtra("isNeedWindows", "2");
					it.putExtra("isGame", "2");
					it.putExtra("isNeedSavePic", false);
					it.putExtra("isNeedShowAd", false);
					RulerUtils.startActivityWithAnim(SplashActivity.this, it);
				}

				@Override
				public void onStop() {
					// An isForceUpdate of "1" lets the user go on to the privacy step; any other
					// value closes the splash.
					if (update.getIsForceUpdate().equals("1")) {
						//强制升级,直接跳转
						updateDialog.dismiss();
						showPrivacyPolicy();
					} else {
						//非强制升级，直接退出
						updateDialog.dismiss();
						finish();
					}
				}
			}, false);
			updateDialog.show();
			// Only the negative button label differs between the two cases; the title, description
			// and positive label are the same.
			if (update.getIsForceUpdate().equals("1")) {
				//强制升级
				updateDialog.setTexts("升级提示", config.getData().getUpdate().getDesc(), "下次再说", "前往升级");
			} else {
				updateDialog.setTexts("升级提示", config.getData().getUpdate().getDesc(), "退出", "前往升级");
			}
			updateDialog.adjustWidth();
		}
		else{
			//没有更新
			showPrivacyPolicy();
		}
	}

	//******************说明*************
	//1.用户进入APP弹出APP的隐私政策，用户同意后方可使用APP。
	//2.用户退出APP后再次进入，不再弹出隐私政策。
	private void showPrivacyPolicy(){
		// Once the flag is true the splash goes straight home and finishes, so the dialog appears
		// only until the policy page has been opened once.
		if(prefs.getBoolean("isReadPrivacyPolicy",false)){
			Intent intent=new Intent();
			intent.setClass(this, HomeNewActivity.class);
			RulerUtils.startActivityWithAnim(this, intent);
			finish();
		}else{
			// The flag is written when the user opens the policy page, not after a separate
			// agreement step; the negative button finishes without writing it.
			privacyDialog = new MeasureResultDialog(this, new SensorCallback() {
				@Override
				public void onStart() {
					//去阅读隐私政策
					privacyDialog.dismiss();
					Intent it = new Intent();
					it.setClass(SplashActivity.this, H5Activity.class);
					it.putExtra("title", "隐私政策");
					it.putExtra("url", "https://config-host.example/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96D%E5%B0%BA%E5%AD%90.html");
					it.putExtra("isNeedWindows", "2");
					it.putExtra("isGame", "2");
					it.putExtra("isNeedSavePic", false);
					it.putExtra("isNeedShowAd", false);
					RulerUtils.startActivityWithAnim(SplashActivity.this, it);
					//同意了，下次不再提醒
					SplashActivity.this.prefs.edit().putBoolean("isReadPrivacyPolicy",true).apply();
					// Makes the next onResume rerun showPrivacyPolicy, which then takes the home
					// branch because the flag was just set.
					isResumed=true;
				}

				@Override
				public void onStop() {
					privacyDialog.dismiss();
					finish();
				}
			}, false);
			privacyDialog.show();
			privacyDialog.setTexts("隐私政策", "请仔细阅读本政策，如果不同意本政策，请立即卸载本APP。", "退出", "阅读隐私政策");
			privacyDialog.adjustWidth();
		}
	}

	/**
	 * With isResumed already true this reruns the privacy step; otherwise it only sets the flag,
	 * so the next call does rerun it.
	 */
	private void checkPrivacyOnResume(){
		if(isResumed){
			showPrivacyPolicy();
		}
		else{
			isResumed=true;
		}
	}

	public SplashActivity(){
	    super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ViewGroup sp1=(ViewGroup)findViewById(R.id.sp1);
		TextView logoText=(TextView)findViewById(R.id.splashText);
		ImageView logoImage=(ImageView)findViewById(R.id.splashImage);
		// Must be loaded before any path reaches showPrivacyPolicy, which reads it.
		prefs=getSharedPreferences("DRuler", MODE_PRIVATE);
		// Runtime permission requests only exist from M onward; on older versions permissions are
		// granted at install, and the config request starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermissions();
		}
		else{
			requestBaseConfig();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these key codes, so they never reach the default handling that
		// would close the splash.
		if(keyCode==KeyEvent.KEYCODE_BACK ||keyCode==KeyEvent.KEYCODE_HOME)
		{
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode,  String permissions[],  int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any other request code, a single denial or an interrupted request opens this app's system
		// settings page and finishes the splash.
		if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
			requestBaseConfig();
		}
		else{
			Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

			// The package: URI points the settings screen at this app's details page, where
			// permissions can be switched on; the splash then finishes, and the next launch runs
			// the checks again from onCreate.
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Once the user has opened the privacy policy (which sets the flag), coming back runs
		// showPrivacyPolicy through checkPrivacyOnResume.
		if (this.isResumed) {
			checkPrivacyOnResume();
		}
	}
	
}
