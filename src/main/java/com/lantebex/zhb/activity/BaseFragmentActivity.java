/*
 * Fragment-based counterpart of BaseActivity, with the same ScreenManager registration, analytics
 * and push hooks, loading dialog and backClicked-gated back handling, but one fixed pair of slide
 * animations. It detects the background state itself in isAppOnForeground. On resume in any class
 * other than MainActivity, it passes that flag to the main activity and triggers
 * backendBecomeActive. The loading dialog is also dismissed in onDestroy.
 */
package com.lantebex.zhb.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.helper.DialogHelper;
import com.lantebex.app.helper.ScreenManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Base activity
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	private Dialog loading;
	/**
	 * Subclasses set this in backClicked; onBackPressed lets the default back run only while it is
	 * true.
	 */
	public Boolean isBackAllowed = false;
    // 是否程序退到了后台
    public boolean isBackIntoTheFrontDesk = false;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

        // 3）在 Activity 的 onResume 中调用 以下方法
        JPushInterface.onResume(this);

        // MainActivity is skipped because it is the one receiving the handover, and unlike
        // BaseActivity no login check is made here.
        if (getClass() != MainActivity.class) {
            if (WeiTownApplication.getInstance().mainActivity != null) {
                WeiTownApplication.getInstance().mainActivity.isBackIntoTheFrontDesk = isBackIntoTheFrontDesk;
                WeiTownApplication.getInstance().mainActivity.backendBecomeActive();
                isBackIntoTheFrontDesk = false;
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getScreenManager().pushActivity(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // 主界面已存在时重置后台标记
        if (WeiTownApplication.getInstance().mainActivity != null) {
            isBackIntoTheFrontDesk = false;
        }
	}
	
	/**
	 * 显示加载中
	 * 
	 * @param msg
	 */
	public void showLoading(String msg) {
		if (!isFinishing()) {
			// The key listener is attached again on every call, including when an existing dialog
			// is reused.
			if (loading == null)
				loading = DialogHelper.createLoadingDialog(this, msg);
			loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getRepeatCount() == 0) {
						BaseFragmentActivity.this.onBackPressed();
					}
					return false;
				}
			});
			loading.show();
		}
	}
	
	public void hideLoading() {
		// Dismisses whenever a dialog exists, showing or not, and drops it so showLoading builds a
		// fresh one.
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
	
	public Boolean isShowingLoading() {
		return loading != null ? loading.isShowing() : false;
	}

    @Override
    protected void onStop() {
        super.onStop();

        // Checked in onStop: the app counts as backgrounded when no process of this package is at
        // foreground importance.
        if (!isAppOnForeground())
            isBackIntoTheFrontDesk = true;
    }

    // 判断程序是否在前台
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        // A null process list is treated as not being in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            // A match needs both a process name equal to the package name and
            // IMPORTANCE_FOREGROUND; a process of this package at any lower importance does not
            // count.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;

        }
        return false;
    }

	@Override
	public void finish() {
		ScreenManager.getScreenManager().removeActivity(this);
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
		// Closes the loading dialog before destruction so none stays attached to the finished
		// activity.
		hideLoading();
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

        // 4）在 Activity 的 onPause 中调用
        JPushInterface.onPause(this);
    }

	
	@Override
	public void onBackPressed() {
		// backClicked runs first so it can set isBackAllowed before the check decides whether to
		// go back.
		backClicked();
		if (isBackAllowed)
			super.onBackPressed();
	}
	
	abstract void backClicked();

}
