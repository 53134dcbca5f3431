/*
 * Reads this package's versionCode from PackageManager and returns 0 when the lookup of its own
 * package throws NameNotFoundException.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class VersionHelper {

	/** 本应用的 versionCode，读取失败返回 0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
