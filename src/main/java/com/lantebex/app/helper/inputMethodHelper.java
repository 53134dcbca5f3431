/*
 * Hides the soft keyboard using the window token of the focused view. When nothing has focus it
 * falls back to the decor view, which belongs to the same window and carries the same token.
 */
package com.lantebex.app.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class inputMethodHelper {

	/** 隐藏当前界面的软键盘 */
	public void inputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
