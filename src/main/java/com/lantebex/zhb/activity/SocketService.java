/*
 * A started, unbound service that only logs when it is started. It returns START_STICKY so the
 * system may recreate it after killing the process. onBind returns null, so it cannot be bound.
 */
package com.lantebex.zhb.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the long-connection push service that MainActivity starts: the push channel is an
 * outside service, so this one only stays started and receives nothing. Notices reach the app
 * through JPushReciever and the local broadcasts MainActivity registers.
 */
public class SocketService extends Service {

	private static final String TAG = "SocketService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "socket service started");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
