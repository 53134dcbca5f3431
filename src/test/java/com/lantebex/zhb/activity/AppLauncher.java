package com.lantebex.zhb.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric (its host) against the server stand-in: SplashActivity, then
 * each screen the app itself opens; prints every screen and the texts it shows.
 * Run: mvn -q test-compile exec:exec@launch
 */
public class AppLauncher extends AppTestBase {
	@Test
	public void launch() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int hop = 0; screen != null && hop < 5; hop++) {
			settle();
			passTime(5000);
			System.out.println("SCREEN " + screen.getClass().getSimpleName() + ": "
					+ texts(screen.getWindow().getDecorView()));
			screen = next(screen);
		}
	}

	/** Plain main: runs the Robolectric class through JUnitCore outside surefire. */
	public static void main(String[] args) {
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result r = JUnitCore.runClasses(AppLauncher.class);
		for (Failure f : r.getFailures()) {
			System.out.println("FAILURE: " + f.getTrace());
		}
		// Robolectric's main thread keeps the JVM alive: exit explicitly
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
