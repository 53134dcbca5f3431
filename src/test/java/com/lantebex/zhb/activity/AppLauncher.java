/*
 * Prints the accounts the server holds, then walks the app as it opens itself. It starts from
 * SplashActivity and follows each started intent with next(), printing each screen's texts, and
 * stops at the login screen. On the way it remembers MainActivity and the intent it started, so
 * the login result can later be handed back to it. It then types the first account in, taps login
 * and waits for the screen to finish. After forwarding the result, it clicks each of the four tabs
 * and prints the texts of the fragment that tab shows. main() runs this class through JUnitCore,
 * so it works without the test runner plugin.
 */
package com.lantebex.zhb.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lantebex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric (its host) against the server stand-in: SplashActivity, then
 * each screen the app itself opens; prints every screen and the texts it shows. At the login
 * screen it types the seed's first user in, as a person would, and then shows each tab of the
 * main screen.
 * Run: mvn -q test-compile exec:exec@launch
 */
public class AppLauncher extends AppTestBase {
	@Test
	public void launch() {
		System.out.println("Server stand-in at " + server.url() + "; its users (mobile/password):");
		for (JsonObject a : server.list("accounts")) {
			System.out.println("  " + StandInServer.str(a, "mobile") + "/" + StandInServer.str(a, "password") + " " + StandInServer.str(a, "realname"));
		}
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainActivity main = null;
		Intent toLogin = null;
		// At most five hops, so screens that keep opening one another cannot loop forever. The
		// loop also ends when next() finds no started screen and returns null.
		for (int hop = 0; screen != null && hop < 5; hop++) {
			settle();
			// Advances the looper clock by 5 s so splash timers and other delayed posts fire and
			// start the following screen.
			passTime(5000);
			show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
			if (screen instanceof AccountLoginActivity) {
				break;
			}
			if (screen instanceof MainActivity) {
				main = (MainActivity) screen;
				// peek rather than get leaves the intent queued, so next(screen) below still
				// starts the same screen. The intent is kept for receiveResult later.
				toLogin = shadowOf(main).peekNextStartedActivity();
			}
			screen = next(screen);
		}
		// Returns quietly when the walk never reached the login screen, or reached it without
		// passing MainActivity first.
		if (!(screen instanceof AccountLoginActivity) || main == null) {
			return;
		}
		JsonObject user = server.list("accounts").get(0);
		System.out.println("(typing " + StandInServer.str(user, "mobile") + " into the login screen and tapping 登录)");
		((EditText) screen.findViewById(R.id.edit_mobile)).setText(StandInServer.str(user, "mobile"));
		((EditText) screen.findViewById(R.id.edit_pwd)).setText(StandInServer.str(user, "password"));
		// Sends a raw ACTION_UP touch event through the button's touch handling, instead of
		// calling performClick.
		screen.findViewById(R.id.btn_login).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Activity login = screen;
		// The login screen finishes only when the server accepted the account. Otherwise the
		// latest toast tells why.
		if (!waitFor(login::isFinishing)) {
			System.out.println("login failed: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		// Screens built separately by Robolectric do not pass results to each other, so the login
		// screen's result code and intent are delivered to MainActivity against the intent it
		// started.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// tabs, fragments and names are read by the same index t, so all three must keep the same
		// length and order.
		int[] tabs = {R.id.home_layout, R.id.msg_center_layout, R.id.setting_layout, R.id.personal_layout};
		int[] fragments = {R.id.home_fragment, R.id.msg_center_fragment, R.id.surrounding_Fragment, R.id.my_fragment};
		String[] names = {"home", "messages", "surroundings", "personal"};
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t]).performClick();
			settle();
			// findFragmentById returns null if a tab did not attach its fragment, and getView
			// would then throw.
			show("MainActivity, " + names[t] + " tab", main.getSupportFragmentManager().findFragmentById(fragments[t]).getView());
		}
	}

	private static void show(String name, View view) {
		System.out.println("SCREEN " + name + ": " + texts(view));
	}

	/** Plain main: runs the Robolectric class through JUnitCore outside surefire. */
	public static void main(String[] args) {
		// A -D value given on the command line wins. Otherwise pre-instrumented jars are switched
		// off.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		// Runs launch() under RobolectricTestRunner, which the class inherits through @RunWith on
		// AppTestBase.
		Result r = JUnitCore.runClasses(AppLauncher.class);
		for (Failure f : r.getFailures()) {
			System.out.println("FAILURE: " + f.getTrace());
		}
		// Robolectric's main thread keeps the JVM alive: exit explicitly
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
