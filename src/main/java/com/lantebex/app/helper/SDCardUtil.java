/*
 * Returns true only when the external storage state is MEDIA_MOUNTED; a read-only mount returns
 * false.
 */
package com.lantebex.app.helper;

import android.os.Environment;

/**
 * 存储卡状态
 */
public class SDCardUtil {

	/** 外部存储已挂载可读写 */
	public static boolean isSDCardExisted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
