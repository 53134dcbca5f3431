/*
 * Follows one session from the splash screen, through the login screen, into every tab of the main
 * screen and one screen each tab leads to, on an 800x1280 dp configuration. Results go back by
 * hand, and started screens are found through MainAfterLoginTest.started, so intents queued
 * earlier do not confuse later checks.
 */
package com.lantebex.zhb.activity;

import static com.lantebex.zhb.activity.MainAfterLoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.server.StandInServer;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A new user's walk from the app's start through the main screen's tabs into each area. */
@Config(qualifiers = "w800dp-h1280dp")
public class MainWalkTest extends AppTestBase {

	/**
	 * Clicks the tab, lets pending work run, and returns the root view of the fragment that tab
	 * shows.
	 */
	static View tab(MainActivity main, int tab, int fragment) {
		main.findViewById(tab).performClick();
		settle();
		return main.getSupportFragmentManager().findFragmentById(fragment).getView();
	}

	@Test
	public void fromTheStartThroughLoginToEachArea() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Five seconds are let pass so the splash screen hands over to MainActivity.
		passTime(5000);
		MainActivity main = (MainActivity) next(splash);
		Intent toLogin = started(main, AccountLoginActivity.class);
		Activity login = start(AccountLoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.edit_mobile)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(waitFor(login::isFinishing));
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		// home: the community's modules open their screens; the card box opens a card
		View home = tab(main, R.id.home_layout, R.id.home_fragment);
		GridView grid = home.findViewById(R.id.grid_group);
		assertTrue(waitFor(() -> grid.getChildCount() > 0));
		int repair = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			// Keeps the last index named 报修, or -1 if there is none, in which case getChildAt
			// gives null and the click throws.
			repair = "报修".equals(((MenuItemEntity) grid.getItemAtPosition(i)).getName()) ? i : repair;
		}
		// getChildAt counts only the views the grid has laid out, so the repair entry must be
		// among them.
		grid.getChildAt(repair).findViewById(R.id.relativeLayout).performClick();
		started(main, RepairActivity.class);
		ListView cards = home.findViewById(R.id.slideListView2);
		assertTrue(waitFor(() -> cards.getCount() > cards.getHeaderViewsCount()));
		// The first row after the headers is the first card.
		cards.performItemClick(null, cards.getHeaderViewsCount(), 0);
		Intent[] card = {null};
		// The intent is kept while waiting because getNextStartedActivity takes it off the queue.
		assertTrue(waitFor(() -> (card[0] = shadowOf(main).getNextStartedActivity()) != null));
		String cardid = card[0].getStringExtra("cardid");   // the member card's own screen
		// The opened card must belong to the logged-in user 10001 on the server.
		assertEquals("10001", StandInServer.str(server.find("cards", "cardid", cardid), "cid"));

		// messages, personal (my coupons), scan, surroundings
		View messages = tab(main, R.id.msg_center_layout, R.id.msg_center_fragment);
		assertTrue(waitFor(() -> texts(messages).contains("好味面馆")));
		View personal = tab(main, R.id.personal_layout, R.id.my_fragment);
		assertTrue(texts(personal).contains("张三"));
		personal.findViewById(R.id.rl_my_coupon).performClick();
		started(main, DiscountCouponNewActivity.class);
		main.findViewById(R.id.qr_layout).performClick();
		started(main, CaptureActivity.class);
		View surroundings = tab(main, R.id.setting_layout, R.id.surrounding_Fragment);
		assertTrue(waitFor(() -> MainSurroundingTest.shops(surroundings).contains("好味面馆")));
		assertEquals("幸福小区", ((android.widget.TextView) surroundings.findViewById(R.id.tv_community)).getText().toString());
	}
}
