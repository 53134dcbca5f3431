/*
 * Builds an indeterminate spinner ProgressDialog showing a message that neither the back key nor a
 * touch outside can cancel, so the caller has to dismiss it.
 */
package com.lantebex.app.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class DialogHelper {

	/** 带文字的转圈对话框；返回键由调用方的 OnKeyListener 处理 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
