/*
 * Opens the dialer filled in with the trimmed number, or shows a toast when the number is blank. A
 * non-Activity context adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
 * activity from it.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话：打开拨号界面并填入号码
 */
public class PhoneCallHelper {

	public static void makePhoneCall(String tel, Context context) {
		if (StringUtils.isEmpty(tel)) {
			ToastHelper.showMsg(context, "暂无联系电话", false);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim()));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
