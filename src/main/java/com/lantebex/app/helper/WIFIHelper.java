/*
 * Returns 0 only when the active network is connected and of Wi-Fi type, and -1 otherwise, the
 * same codes NetworkUtil uses for Wi-Fi and no network.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WiFi 状态
 */
public class WIFIHelper {

	/** 已连上 WiFi 返回 0，否则 -1 */
	public static int checkWIFI(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		return -1;
	}
}
