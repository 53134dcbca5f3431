/*
 * Checks the per-card message counts, the coupon surprise dialog and the push receiver's
 * broadcasts. main() logs in and starts MainActivity, whose loads fill BadgeHelper from the
 * server's "msgcounts" record for card 40001. push() and the other tests send the broadcasts the
 * push service would send, limited to this app's package. They then check notifications, started
 * activities and server records. NoticeListActivity's static needShow and currentBid outlive a
 * test, so the last test resets needShow in a finally block.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.constant.Constant;
import com.lantebex.server.StandInServer;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The per-card message counts, the coupon surprise and the push service's broadcasts. */
public class CouponPushTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity main() {
		login();
		return start(MainActivity.class, new Intent());
	}

	/** What the push service hands the app's receiver. */
	private void push(String action, String message, String contentType) {
		// setPackage limits the broadcast to this app's own receivers. The content type carries a
		// command and its parameters separated by "|".
		Intent i = new Intent(action).setPackage(app.getPackageName());
		i.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		i.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, contentType);
		app.sendBroadcast(i);
		// The always-true wait only lets pending work run, so the receiver has handled the
		// broadcast before the caller checks. Its result is ignored because the condition cannot
		// fail.
		waitFor(() -> true);
	}

	private int counts(String field) {
		JsonObject c = server.find("msgcounts", "cardid", "40001");
		// A missing field counts as 0, so a count the server left out reads the same as one it set
		// to zero.
		return c.has(field) ? c.get(field).getAsInt() : 0;
	}

	@Test
	public void badgesAndTheCouponMarkFollowTheServersCounts() {
		MainActivity main = main();
		View mark = main.findViewById(R.id.personal_layout).findViewById(R.id.img_badge);
		View tag = main.getSupportFragmentManager().findFragmentById(R.id.my_fragment).getView().findViewById(R.id.iv_coupon_tag_new);
		assertTrue(waitFor(() -> mark.getVisibility() == View.VISIBLE));
		// On the server c1 starts at 1 and c13 at 2, and both the personal tab's mark and the
		// coupon tag show.
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("40001").getC1());
		assertEquals(2, BadgeHelper.getBadgeHelper().getBadge("40001").getC13());

		// seeing my coupons tells the server the new-coupon count was seen
		DiscountCouponNewActivity coupons = start(DiscountCouponNewActivity.class, new Intent());
		// Leaving my coupons by its back button is the step that clears c13 on the server. Waiting
		// for isFinishing makes sure the screen has closed before the server is read.
		coupons.findViewById(R.id.btnBack).performClick();
		assertTrue(waitFor(coupons::isFinishing));
		assertEquals(0, counts("c13"));
		// Only c13 is cleared; c1 keeps its 1.
		assertEquals(1, counts("c1"));

		// a new-coupon notice checks again: no new coupons, no mark
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constant.ACTION_C13));
		assertTrue(waitFor(() -> mark.getVisibility() == View.GONE));
		assertEquals(View.GONE, tag.getVisibility());
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("40001").getC1());
	}

	@Test
	public void aCustomMessageNotifiesAndItsCouponSurpriseOpensTheCoupon() {
		MainActivity main = main();
		settle();
		// The text names the shop in 【】, the coupon title in quotes and the count before 张, and
		// the dialog's three fields below match them. The content type carries card 40001 and code
		// SN5000101.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "【好味面馆】送您\"满50减10\"2张", "c19|40001|SN5000101");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One push gives one notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		Dialog surprise = ShadowDialog.getLatestDialog();
		assertTrue(surprise.isShowing());
		assertEquals("满50减10", ((TextView) surprise.findViewById(R.id.tv_coupon_title)).getText().toString());
		assertEquals("2", ((TextView) surprise.findViewById(R.id.tv_count)).getText().toString());
		assertEquals("来自好味面馆", ((TextView) surprise.findViewById(R.id.tv_shop_name)).getText().toString());
		// OK opens that coupon's detail, which shows its two usable codes.
		surprise.findViewById(R.id.btn_ok).performClick();
		DiscountCouponNewDetailActivity coupon = (DiscountCouponNewDetailActivity) next(main);
		assertTrue(waitFor(() -> texts(coupon.getWindow().getDecorView()).contains("可用(2)")));
	}

	@Test
	public void theRegistrationIdIsStoredAndSent() {
		main();
		settle();
		String id = JPushInterface.getRegistrationID(app);
		// The id comes from the push library. The broadcast below hands it to the app the way the
		// service would after registering.
		assertTrue(id.length() > 0);
		Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(app.getPackageName());
		reg.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, id);
		app.sendBroadcast(reg);
		// The server stores the id under the logged-in user's cid 10001, and the app keeps a copy
		// in shared preferences under mDeviceID.
		assertTrue(waitFor(() -> server.find("pushtokens", "cid", "10001") != null));
		assertEquals(id, StandInServer.str(server.find("pushtokens", "cid", "10001"), "pushtoken"));
		assertEquals(id, SharePreferenceHelper.getStringValue(app, "mDeviceID"));
	}

	@Test
	public void openingANotificationGoesWhereTheReceiverSays() throws Exception {
		try {
			// two notifications; the app in the back: tapping the older one starts again from the
			// splash, which then shows its notices
			push(JPushInterface.ACTION_MESSAGE_RECEIVED, "停水通知", "c18|20001");
			push(JPushInterface.ACTION_MESSAGE_RECEIVED, "会员卡有新消息", "c1|40001");
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is found by its ticker, which is the pushed message text. Sending
			// its content intent stands for the tap.
			shadowOf(nm).getAllNotifications().stream().filter(n -> "停水通知".equals(n.tickerText.toString()))
					.findFirst().get().contentIntent.send();
			waitFor(() -> true);
			// Built here but sent only after the running task is set below. Its command and
			// otherParam match the first push's "c18|20001".
			Intent open = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName());
			open.putExtra("command", "c18").putExtra("otherParam", "20001");
			// No running task has been set yet, so the app counts as in the back. The tap
			// therefore starts the splash and sets needShow for the notices.
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(NoticeListActivity.needShow);

			// the app in front: the notices open at once; any other command goes to the main screen
			ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
			top.topActivity = new ComponentName(app, MainActivity.class);
			// Making MainActivity the top of the only running task puts the app in front for the
			// receiver.
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
			app.sendBroadcast(open);
			waitFor(() -> true);
			assertEquals(NoticeListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertEquals("20001", NoticeListActivity.currentBid);
			// putExtra replaces command on the same intent and keeps otherParam, so the only
			// change is the command.
			app.sendBroadcast(open.putExtra("command", "c1"));
			waitFor(() -> true);
			assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// needShow is static, so resetting it keeps it from leaking into later tests.
			NoticeListActivity.needShow = false;
		}
	}
}
