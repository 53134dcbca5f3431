/*
 * Watches the SMS inbox and, on each change, reads the newest unread message, takes the first
 * standalone 4- to 6-digit number and writes it into the EditText with the cursor at the end. The
 * caller registers and unregisters the observer. The Handler given to the super constructor
 * decides the thread onChange runs on, and setText needs the UI thread.
 */
package com.lantebex.app.helper;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信收件箱，收到含验证码的新短信时把验证码填进给定的输入框。
 */
public class SmsContent extends ContentObserver {

	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	/** 4 到 6 位数字的验证码 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private final Activity activity;
	private final EditText editText;

	public SmsContent(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// 最新一条未读短信
			cursor = activity.getContentResolver().query(INBOX, new String[] { "_id", "body" },
					"read=?", new String[] { "0" }, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				if (body != null) {
					// The lookarounds reject digits inside longer runs. In "code 12345678" nothing
					// matches, while in "code 4821, valid 5 min" group 1 is 4821.
					Matcher m = CODE.matcher(body);
					if (m.find() && editText != null) {
						editText.setText(m.group(1));
						editText.setSelection(editText.getText().length());
					}
				}
			}
		} catch (SecurityException e) {
			// 没有读短信权限时不填写
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
