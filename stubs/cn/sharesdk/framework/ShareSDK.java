// Stand-in for the ShareSDK social sharing service: there are no platforms to reach, so starting and stopping only log.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	/**
	 * Only logs here, where ShareSDK itself initializes the SDK.
	 */
	public static void initSDK(Context context) {
		Log.d("ShareSDK", "initSDK");
	}

	public static void stopSDK(Context context) {
		Log.d("ShareSDK", "stopSDK");
	}
}
