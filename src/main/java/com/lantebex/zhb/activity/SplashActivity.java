/*
 * Splash screen that posts a delayed task on creation. When the delay ends it opens MainActivity
 * and finishes, so pressing back later does not return to the splash.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动页：显示片刻后进入主界面并关闭自己。
 */
public class SplashActivity extends Activity {

	/** 启动页停留时间(毫秒) */
	private static final long SPLASH_DELAY = 1500;

	/**
	 * Created on the main thread, so goMain also runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Kept in a field so onBackPressed can cancel this exact Runnable.
	 */
	private Runnable goMain = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		handler.postDelayed(goMain, SPLASH_DELAY);
	}

	@Override
	public void onBackPressed() {
		// 启动页按返回键直接退出，不再进入主界面
		handler.removeCallbacks(goMain);
		super.onBackPressed();
	}
}
