/*
 * Classifies the active network through ConnectivityManager. A missing or unconnected network
 * gives -1, Wi-Fi gives 0, mobile gives 1, and any other connected type gives 2.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * 当前网络：-1 无网络，0 WiFi，1 移动网络，2 其它
	 */
	public static int isNetworkEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		return 2;
	}
}
