/*
 * Covers the main screen's work once a user is known: login through the login screen, registering
 * the push id, a shop's WiFi gateway opening its new card, offering and downloading a newer
 * version, signing out when another device registered, and tab switching. Helpers find a started
 * screen of one class among those queued, tell which single tab fragment is visible, make WiFi the
 * active connected network, and read a downloaded file.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.server.StandInServer;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main screen's work after login: version, device, push token, WiFi gateway, messages, tabs. */
public class MainAfterLoginTest extends AppTestBase {

	/** The next screen the activity started that is of the class (others it started are skipped). */
	static Intent started(Activity from, Class<?> cls) {
		// A one-element array lets the lambda record the match, as a captured local must be
		// effectively final.
		Intent[] found = {null};
		waitFor(() -> {
			// Drains the started-intent queue on each poll, dropping implicit intents and those of
			// other classes; once a match is found the loop stops, so later intents stay queued
			// for the next call.
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		assertNotNull(cls.getSimpleName() + " not started", found[0]);
		return found[0];
	}

	/** The one tab fragment shown (its id), or 0. */
	static int shown(MainActivity main) {
		int id = 0;
		for (int f : new int[] {R.id.home_fragment, R.id.msg_center_fragment, R.id.my_fragment, R.id.surrounding_Fragment}) {
			if (!main.getSupportFragmentManager().findFragmentById(f).isHidden()) {
				// The first visible fragment sets id and a second turns it to -1, so a caller
				// comparing with a fragment id fails when two tabs show at once.
				id = id == 0 ? f : -1;
			}
		}
		return id;
	}

	static void joinWifi() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Called before MainActivity starts, so the app sees a connected WiFi network from its
		// first check.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void loggingInRegistersThePushTokenAndTheShopsWifiGivesItsCard() {
		joinWifi();
		MainActivity main = start(MainActivity.class, new Intent());
		Intent toLogin = started(main, AccountLoginActivity.class);
		Activity login = start(AccountLoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.edit_mobile)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(waitFor(login::isFinishing));
		// The login screen's result code and intent are handed to MainActivity here; the shadow
		// does not do this itself.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		// the push service's registration id is this device's token
		String device = JPushInterface.getRegistrationID(main);
		assertTrue(waitFor(() -> server.find("pushtokens", "cid", "10001") != null));
		// The token stored for user 10001 must equal the id the push library reports for this
		// device.
		assertEquals(device, StandInServer.str(server.find("pushtokens", "cid", "10001"), "pushtoken"));

		// the gateway (shop 30003's) lets the user through; the shop makes the user a member and its card opens
		Intent card = started(main, CardNewDetailsActivity.class);
		JsonObject gateway = server.list("main_gateways").get(0);
		assertTrue(gateway.getAsJsonArray("online").toString().contains("10001"));
		// The card the app opened must be the one the server now holds for user 10001 at shop
		// 30003, matched by card id.
		JsonObject newCard = server.find("cards", c -> "10001".equals(StandInServer.str(c, "cid")) && "30003".equals(StandInServer.str(c, "bid")));
		assertEquals(StandInServer.str(newCard, "cardid"), card.getStringExtra("cardid"));
		assertTrue(main.findViewById(R.id.img_tab_home).isSelected());
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloadedForInstall() {
		JsonObject v = new JsonObject();
		v.addProperty("versionid", "2");
		v.addProperty("version", "2.0");
		v.addProperty("log", "修正若干问题");
		v.addProperty("filepath", "http://download.service.example/weitown/weitown-2.0.apk");
		// Seeding this version record before MainActivity starts is what the update dialog below
		// is expected to show.
		server.add("main_versions", v);
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：2.0", shadowOf(offer).getTitle().toString());
		assertEquals("修正若干问题", shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// Looks for up to ten seconds, calling settle after each look, and keeps only an
		// ACTION_VIEW intent; other started intents are dropped.
		for (long end = System.currentTimeMillis() + 10_000; install == null && System.currentTimeMillis() < end; settle()) {
			Intent i = shadowOf(main).getNextStartedActivity();
			install = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file at the install intent's path must hold exactly this text.
		assertEquals("WeiTown 2.0 package", new String(readAll(new File(install.getData().getPath()))));
	}

	@Test
	public void anotherDeviceSignedInSignsThisOneOut() {
		login();
		JsonObject other = new JsonObject();
		other.addProperty("cid", "10001");
		other.addProperty("pushtoken", "another-phone");
		other.addProperty("type", "5");
		// A second token of type 5 for the same user is what makes the main screen send the user
		// to login, show the duplicate-login toast and clear the login flag.
		server.add("pushtokens", other);
		MainActivity main = start(MainActivity.class, new Intent());
		started(main, AccountLoginActivity.class);
		assertTrue(ShadowToast.showedToast("设备重复登陆"));
		assertFalse(SharePreferenceHelper.IsLogin(main));
	}

	@Test
	public void messagesAreCheckedTabsSwitchAndBackTwiceExits() throws Exception {
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		// the socket service is declared and started
		assertNotNull(main.getPackageManager().getServiceInfo(new ComponentName(main, SocketService.class), 0));
		// The shadow's started-service queue is first in, first out, so SocketService must be the
		// first service started.
		assertEquals(SocketService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// the seed user has unread messages and new coupons: the message tab and personal tab are marked
		assertTrue(waitFor(() -> main.findViewById(R.id.img_countread).isShown() && main.findViewById(R.id.img_badge).isShown()));

		main.findViewById(R.id.msg_center_layout).performClick();
		assertTrue(main.findViewById(R.id.img_tab_msg_center).isSelected());
		assertTrue(waitFor(() -> shown(main) == R.id.msg_center_fragment));
		main.findViewById(R.id.personal_layout).performClick();
		assertTrue(waitFor(() -> shown(main) == R.id.my_fragment));
		main.findViewById(R.id.setting_layout).performClick();
		assertTrue(waitFor(() -> shown(main) == R.id.surrounding_Fragment));
		main.findViewById(R.id.qr_layout).performClick();
		started(main, CaptureActivity.class);
		main.findViewById(R.id.home_layout).performClick();
		assertTrue(waitFor(() -> shown(main) == R.id.home_fragment));

		settle();   // the message tab's list has arrived (back would first close its loading view)
		main.onBackPressed();
		// The first back only shows the toast and keeps the activity; a second back right after
		// finishes it.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	static byte[] readAll(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			// A read failure fails the test as an AssertionError, so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}
}
