// Stand-in for the JPush push service: no push server; it gives the app a registration id kept on the device and the broadcast names and extras the app's receiver reads.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_standin";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	/**
	 * Registers this install: makes its registration id on first use, then tells the app's
	 * receiver through ACTION_REGISTRATION_ID, on the main looper.
	 */
	public static void init(Context context) {
		final Context app = context.getApplicationContext();
		SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			// This stub makes the id locally from a random UUID cut to 20 characters and contacts
			// no server, whereas the real JPush SDK obtains it from its push server after
			// registering.
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			sp.edit().putString("registration_id", id).commit();
		}
		final Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(app.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}

	/** The id init made, or "" before init. */
	public static String getRegistrationID(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString("registration_id", "");
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
