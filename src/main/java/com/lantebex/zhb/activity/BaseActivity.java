/*
 * Base for the app's plain activities. Each one registers with ScreenManager on create and removes
 * itself in finish, with enter and exit animations chosen by concrete class, and forwards resume
 * and pause to the Umeng and JPush SDKs. It offers one reusable loading dialog whose back key is
 * routed into onBackPressed, which asks the subclass's backClicked whether to continue. onStop and
 * onResume together pass a came-back-from-background flag to the main activity.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.helper.DialogHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Base activity
 *
 */
public abstract class BaseActivity extends Activity {

    private Dialog loading;
    /**
     * Subclasses set this in backClicked. onBackPressed performs the default back only when it is
     * true, and nothing in this class sets it back to false.
     */
    public Boolean isBackAllowed = false;
    // 是否程序退到了后台
    public boolean isBackIntoTheFrontDesk = false;

    abstract void backClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in finish.
        ScreenManager.getScreenManager().pushActivity(this);

        // 添加进入动画
        if (getClass() == ImageViewZoomActivity.class) {
            overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        } else if (getClass() == AccountLoginActivity.class
                || getClass() == SelectFriendFromContactsActivity.class
                || getClass() == ContactsActivity.class) {
            overridePendingTransition(R.anim.activity_pushtotop, R.anim.activity_noanim);
        } else {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        // 主界面已存在时重置后台标记
        if (WeiTownApplication.getInstance().mainActivity != null) {
            isBackIntoTheFrontDesk = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // 3）在 Activity 的 onResume 中调用 以下方法
        JPushInterface.onResume(this);

        // Runs only when the main activity exists and the user is logged in. It hands over the
        // flag set in onStop, asks the main activity to refresh through backendBecomeActive, then
        // clears the flag so a later resume without a trip to the background does not report one.
        if (WeiTownApplication.getInstance().mainActivity != null &&
                SharePreferenceHelper.IsLogin(getApplicationContext())) {
            WeiTownApplication.getInstance().mainActivity.isBackIntoTheFrontDesk = isBackIntoTheFrontDesk;
            WeiTownApplication.getInstance().mainActivity.backendBecomeActive();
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
            // While a dialog object exists, later calls reuse it and ignore their msg. Once
            // hideLoading drops it, the next call builds a new one with the new text.
            if (loading == null) {
                loading = DialogHelper.createLoadingDialog(this, msg);
                loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the first key-down of a back press counts, so a held key or the
                        // key-up does not call onBackPressed twice. Returning false lets the
                        // dialog continue its own key handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getRepeatCount() == 0) {
                            onBackPressed();
                        }
                        return false;
                    }
                });
            }
            loading.show();
        }
    }

    public void hideLoading() {
        // Only a dialog that is showing is dismissed and dropped; one that was created but is
        // hidden is kept for reuse.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Records a trip to the background when the main activity reports that the app is no
        // longer in the foreground.
        if (WeiTownApplication.getInstance().mainActivity != null && !WeiTownApplication.getInstance().mainActivity.isAppOnForeground()) {
            isBackIntoTheFrontDesk = true;
        }
    }

    public Boolean isShowingLoading() {
        return loading != null ? loading.isShowing() : false;
    }

    @Override
    public void finish() {
        ScreenManager.getScreenManager().removeActivity(this);
        super.finish();
        // Applies the exit animation that mirrors the enter animation onCreate chose for the same
        // class, after super.finish.
        if (getClass() == ImageViewZoomActivity.class) {
            overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        } else if (getClass() == AccountLoginActivity.class
                || getClass() == SelectFriendFromContactsActivity.class
                || getClass() == ContactsActivity.class) {
            overridePendingTransition(0, R.anim.activity_pushtobottom);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // backClicked runs first so it can set isBackAllowed before the check.
        backClicked();
        if (isBackAllowed)
            super.onBackPressed();
    }

}
