/*
 * Checks that the splash screen, after five seconds, leads to MainActivity, which then starts the
 * login screen when nobody is logged in.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void splashGoesToMainWhichAsksForLogin() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		passTime(5000);
		Activity main = next(splash);
		assertEquals(MainActivity.class, main.getClass());
		settle();
		assertEquals(AccountLoginActivity.class, next(main).getClass());
	}
}
