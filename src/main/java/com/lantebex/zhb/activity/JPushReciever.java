/*
 * Handles JPush broadcasts by action. A registration id triggers a local broadcast, and a custom
 * message becomes a system notification plus a local broadcast chosen by its command. Tapping a
 * notification opens an activity. sendNotification makes the notification's tap intent target this
 * same receiver with ACTION_NOTIFICATION_OPENED, so taps come back into onReceive carrying
 * "command" and "otherParam" extras. aContext is set at the start of every onReceive and read
 * later by isRunningForeground and sendNotification. The two managers are created lazily.
 * Constant.pushId and NoticeListActivity's static fields are shared with other classes.
 */
package com.lantebex.zhb.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.constant.Constant;

import java.util.List;

/**
 * Implementation of {@link android.content.BroadcastReceiver} to receive push
 * message and send all notifications.
 * 
 */
public class JPushReciever extends BroadcastReceiver {
	/**
	 * Reassigned on every onReceive before any branch runs; isRunningForeground and the
	 * notification title lookup depend on that assignment having happened.
	 */
	private Context aContext;
	private static final String TAG = "JPushReciever";
	/**
	 * Null until the first custom message reaches sendNotification, which fetches it once.
	 */
	NotificationManager mNotifMan;
	/**
	 * Created by whichever of getPushRegId or sendNotification runs first, then reused.
	 */
	LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		aContext = context;
		Bundle bundle = intent.getExtras();
		// printBundle walks every extra key, so this log line lists the full payload of each
		// broadcast.
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			// The id itself is only logged; the local broadcast sent here carries no extras.
			getPushRegId(context);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Custom messages are not shown by the push SDK on its own, so they are turned into a
			// notification here.
			sendNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			// These extras are filled by the PendingIntent that sendNotification attaches to its
			// notification.
			String command = intent.getStringExtra("command");
			String otherParam = intent.getStringExtra("otherParam");
			Intent i = null;
			// Foreground means the top task's activity class name starts with this app's package
			// name.
			if (isRunningForeground()) {
				i = new Intent(aContext, MainActivity.class);
				i.setAction("android.intent.action.MAIN");
				i.addCategory("android.intent.category.LAUNCHER");
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// setFlags replaces every earlier flag, so after this line the intent holds only
				// RESET_TASK_IF_NEEDED and NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);

				// "c18".equalsIgnoreCase(null) is false, so a missing command keeps MainActivity
				// as the target; for "c18" the target becomes NoticeListActivity and otherParam is
				// handed over through a static field.
				if ("c18".equalsIgnoreCase(command)) {
					i.setClass(aContext, NoticeListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					NoticeListActivity.currentBid = otherParam;
				}
			} else {
				// 获取包管理器
				PackageManager pm = aContext.getPackageManager();
				// 获取当前应用程序的意图
				i = pm.getLaunchIntentForPackage(aContext.getPackageName());
				// The launch intent is kept only as a base; setClass then points it at
				// SplashActivity.
				i.setAction("android.intent.action.MAIN");
				i.setClass(aContext, SplashActivity.class);
				i.addCategory("android.intent.category.LAUNCHER");
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
				if ("c18".equalsIgnoreCase(command)) {
					// The intent goes to SplashActivity here, so the "c18" target is recorded in
					// static fields instead of being set as the intent's class.
					NoticeListActivity.needShow = true;
					NoticeListActivity.currentBid = otherParam;
				}
			}

			// NEW_TASK is set on both paths, which Android requires when starting an activity from
			// a receiver's context.
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id extra is stored as an int, so it is read with getInt. The other
			// keys use getString, which returns null for values that are not strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 是否前端程序
	private boolean isRunningForeground() {
		String packageName = getPackageName(aContext);
		String topActivityClassName = getTopActivityName(aContext);
		// Example: with package "a.b" and top activity "a.b.MainActivity" the result is true; a
		// null from either lookup gives false.
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			return true;
		} else {
			return false;
		}
	}

	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Asking for one task returns at most the most recent one, whose top activity is used.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}
	private void getPushRegId(Context ctx) {
		if (mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		Log.e(TAG, "~~~~~~~~~~~~~注册设备ID");
		Intent data1 = new Intent();
		// Receivers of this local action learn only that registration happened.
		data1.setAction("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG");
		mLocalBroadcastManager.sendBroadcast((new Intent(data1)));
	}

	private void sendNotification(Context ctx, Bundle b) {

		Account account = SharePreferenceHelper.GetAccount(ctx);
		// 0 is the default when no account is stored, and it means the system defaults for sound,
		// vibration and lights.
		int notifysound = 0;// 闹铃，震动
		if (account != null)
			notifysound = SharePreferenceHelper.getIntValue(ctx, account.getCid());
		if (b != null) {
			int icon = R.drawable.ic_launcher;
			String message = b.getString(JPushInterface.EXTRA_MESSAGE);
			String cmd = b.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			Log.e(TAG, "Get MSG:" + message + ",CMD" + cmd);
			if (mNotifMan == null)
				mNotifMan = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
			if (mLocalBroadcastManager == null)
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
			CharSequence tickerText = message;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 自动清除通知消息
			if (notifysound == 0) {
				notification.defaults = Notification.DEFAULT_ALL;
			} else {
				// Any nonzero setting makes the notification silent and without vibration.
				notification.sound = null;
				notification.vibrate = null;
			}
			Log.e("Reviever", "get a message");
			String c = "", p = "", snid = "";// command
			// The content type is split on "|" into command, param and snid. Example: "c1|123"
			// gives c="c1", p="123", snid=""; "c19|x|77" gives c="c19", p="x", snid="77"; fields
			// after the third are ignored. A null or empty cmd leaves all three empty.
			if (cmd != null && cmd.length() > 0) {
				if (cmd.contains("|")) {
					// The bar is escaped because split takes a regular expression.
					String[] s = cmd.split("\\|");
					c = s[0];
					if (s.length > 2) {
						p = s[1];
						snid = s[2];
					} else if (s.length > 1)
						p = s[1];
					Log.e(TAG, "c:" + c + ",param:" + p);
				} else
					c = cmd;
				// Each matched command is sent as a local broadcast named after it, usually with
				// the param as "cardid". An unmatched command such as "c17" sends nothing, but the
				// notification is still posted below.
				if (c.equalsIgnoreCase("c1")) {
					Log.e(TAG, "command" + c);
					Intent data1 = new Intent();
					data1.setAction("com.lantebex.weitown.notice.ACTION_C1");
					data1.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast((new Intent(data1)));

				} else if (c.equalsIgnoreCase("c2")) {
					Intent data2 = new Intent();
					data2.setAction("com.lantebex.weitown.notice.ACTION_C2");
					data2.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data2);

				} else if (c.equalsIgnoreCase("c3")) {
					Intent data3 = new Intent();
					data3.setAction("com.lantebex.weitown.notice.ACTION_C3");
					data3.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data3);

				} else if (c.equalsIgnoreCase("c4")) {
					Intent data4 = new Intent();
					data4.setAction("com.lantebex.weitown.notice.ACTION_C4");
					data4.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data4);
				} else if (c.equalsIgnoreCase("c5")) {
					Intent data5 = new Intent();
					data5.setAction("com.lantebex.weitown.notice.ACTION_C5");
					data5.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data5);
				} else if (c.equalsIgnoreCase("c6")) {
					Intent data6 = new Intent();
					data6.setAction("com.lantebex.weitown.notice.ACTION_C6");
					// This is the only command whose broadcast has no extras.
					mLocalBroadcastManager.sendBroadcast(data6);
				} else if (c.equalsIgnoreCase("c7")) {
					Intent data7 = new Intent();
					data7.setAction("com.lantebex.weitown.notice.ACTION_C7");
					data7.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data7);
				} else if (c.equalsIgnoreCase("c8")) {
					Intent data8 = new Intent();
					data8.setAction("com.lantebex.weitown.notice.ACTION_C8");
					data8.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data8);
				} else if (c.equalsIgnoreCase("c9")) {
					Intent data9 = new Intent();
					data9.setAction("com.lantebex.weitown.notice.ACTION_C9");
					data9.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data9);
				} else if (c.equalsIgnoreCase("c10")) {
					Intent data10 = new Intent();
					data10.setAction("com.lantebex.weitown.notice.ACTION_C10");
					data10.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data10);
				} else if (c.equalsIgnoreCase("c11")) {
					Intent data11 = new Intent();
					data11.setAction("com.lantebex.weitown.notice.ACTION_C11");
					data11.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data11);
				} else if (c.equalsIgnoreCase("c12")) {
					Intent data12 = new Intent();
					data12.setAction("com.lantebex.weitown.notice.ACTION_C12");
					data12.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data12);
				} else if (c.equalsIgnoreCase("c13")) {
					Intent data13 = new Intent();
					data13.setAction("com.lantebex.weitown.notice.ACTION_C13");
					data13.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data13);
				} else if (c.equalsIgnoreCase("c14")) {
					Intent data14 = new Intent();
					data14.setAction("com.lantebex.weitown.notice.ACTION_C14");
					data14.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data14);
				} else if (c.equalsIgnoreCase("c15")) {
					Intent data15 = new Intent();
					data15.setAction("com.lantebex.weitown.notice.ACTION_C15");
					data15.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data15);
				} else if (c.equalsIgnoreCase("c16")) {
					Intent data16 = new Intent();
					data16.setAction("com.lantebex.weitown.notice.ACTION_C16");
					data16.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data16);
				} else if (c.equalsIgnoreCase("c18")) {
					Intent data18 = new Intent();
					data18.setAction("com.lantebex.weitown.notice.ACTION_C18");
					data18.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data18);
				} else if (c.equalsIgnoreCase("c19")) {
					Intent data19 = new Intent();
					data19.setAction("com.lantebex.weitown.notice.ACTION_C19");
					// c19 and c20 pass the message text and snid instead of a cardid.
					data19.putExtra("message", message);
					data19.putExtra("snid", snid);
					mLocalBroadcastManager.sendBroadcast(data19);
				} else if (c.equalsIgnoreCase("c20")) {
					Intent data20 = new Intent();
					data20.setAction("com.lantebex.weitown.notice.ACTION_C20");
					data20.putExtra("message", message);
					data20.putExtra("snid", snid);
					mLocalBroadcastManager.sendBroadcast(data20);
				} else if (c.equalsIgnoreCase("w90")) {
					Intent data90 = new Intent();
					data90.setAction("com.lantebex.weitown.notice.ACTION_W90");
					data90.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data90);
				} else if (c.equalsIgnoreCase("w91")) {
					Intent data91 = new Intent();
					data91.setAction("com.lantebex.weitown.notice.ACTION_W91");
					data91.putExtra("cardid", p);
					mLocalBroadcastManager.sendBroadcast(data91);
				}
			}
			// A tap comes back to this receiver as ACTION_NOTIFICATION_OPENED, carrying the
			// command and param (both empty without a content type).
			Intent ii = new Intent(ctx, JPushReciever.class);
			// onReceive routes this action to its tap branch, which starts the activity.
			ii.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
			// An empty command matches nothing in onReceive's tap branch, which then opens the
			// default screen.
			ii.putExtra("command", c);
			ii.putExtra("otherParam", p);
			// The request code is the id the notification is shown under, so each tap
			// carries its own extras.
			PendingIntent appIntent = PendingIntent.getBroadcast(ctx, Constant.pushId + 1, ii,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// It reads resources through aContext, which onReceive sets first.
			notification.setLatestEventInfo(ctx, aContext.getResources().getString(R.string.kakatool_notice), message, appIntent);
			// 发送通知
			mNotifMan.notify(message, (++Constant.pushId), notification);
		}
	}

}
