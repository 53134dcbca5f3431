/*
 * Tests the member-card box on the main screen's home tab. It covers loading and caching an
 * account's cards, their order, what a tap opens for each card type, favouriting and deleting, and
 * the recommended shops shown when an account has no card. openCardBox logs in, starts the main
 * screen and keeps the list in fields that row, title and position read. Every lookup goes through
 * the adapter, so positions are found again after each redraw instead of being kept.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.weitown.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeCardBoxTest extends AppTestBase {

	/**
	 * Set by openCardBox or by the test itself; JUnit makes a new instance for each test, so
	 * nothing carries over.
	 */
	private MainActivity main;
	private ListView cards;

	/** Logs in, starts the main screen and waits for the card box to list the account's cards. */
	private void openCardBox(int count) {
		login();
		main = start(MainActivity.class, new Intent());
		View home = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment).getView();
		cards = home.findViewById(R.id.slideListView2);
		// Cards arrive from the server after the fragment shows, so the expected count is waited
		// for.
		assertTrue(waitFor(() -> cards.getAdapter().getCount() == count));
	}

	private View row(int position) {
		// A new row view is built on each call, so its clicks reach the adapter's listeners and
		// its texts reflect the current data.
		return cards.getAdapter().getView(position, null, cards);
	}

	private String title(int position) {
		return ((TextView) row(position).findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Returns the first row with that title, or -1 if none has it; each step rebuilds a row view.
	 */
	private int position(String title) {
		for (int i = 0; i < cards.getAdapter().getCount(); i++) {
			if (title(i).equals(title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void cardBoxListsCachesAndOpensByType() {
		openCardBox(3);
		// The three cards are also cached under the account id.
		assertEquals(3, SharePreferenceHelper.GetCardListResp(RuntimeEnvironment.getApplication(), "10001").size());
		int pharmacy = position("邻里药房会员卡");
		// Before any tap, the pharmacy card sorts after the laundry card.
		assertTrue(pharmacy > position("清新洗衣会员卡"));
		// a member card (type "0") opens its detail screen
		cards.performItemClick(row(pharmacy), pharmacy, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("40003", detail.getStringExtra("cardid"));
		// a tapped card counts as used: it goes ahead of an unused one
		((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_fragment)).adapterNotifyDataSetChanged();
		assertTrue(position("邻里药房会员卡") < position("清新洗衣会员卡"));
		// the shop whose WiFi the user is on stays first, however often the list is redrawn
		SharePreferenceHelper.setStringValue(main, "wifi_bid10001", "30002");
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
		// Redrawing twice shows that the WiFi shop's first place holds across redraws.
		home.adapterNotifyDataSetChanged();
		home.adapterNotifyDataSetChanged();
		assertEquals(0, position("清新洗衣会员卡"));
		// discounts show in 折: "85" is 8.5
		assertEquals("8.5", ((TextView) row(position("清新洗衣会员卡")).findViewById(R.id.tv_discount)).getText().toString());
		// a mall card (type "1") opens the shop's web page, its address filled for the user
		cards.performItemClick(row(position("清新洗衣会员卡")), position("清新洗衣会员卡"), 0);
		Intent mall = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingPolicyActivity.class.getName(), mall.getComponent().getClassName());
		// The address is the shop's mall page with its bid, the account id and the current token
		// appended.
		assertEquals("http://laundry.shop.example/mall?bid=30002&cid=10001&token=" + SharePreferenceHelper.getToken(main), mall.getStringExtra("addr"));
	}

	@Test
	public void favouriteUnfavouriteAndDelete() {
		openCardBox(3);
		int noodle = position("好味面馆会员卡");
		row(noodle).findViewById(R.id.relativeLayout_fav).performClick();
		// the favourite tag shows on the row, and the server keeps it
		assertTrue(waitFor(() -> row(noodle).findViewById(R.id.img_fav_tag).getVisibility() == View.VISIBLE));
		// The favourite flag is written to the server's card record, and the second click sets it
		// back to 0 below.
		assertEquals("1", server.find("cards", "cardid", "40001").get("isfav").getAsString());
		row(noodle).findViewById(R.id.relativeLayout_fav).performClick();
		assertTrue(waitFor(() -> row(noodle).findViewById(R.id.img_fav_tag).getVisibility() == View.GONE));
		assertEquals("0", server.find("cards", "cardid", "40001").get("isfav").getAsString());

		row(noodle).findViewById(R.id.relativeLayout_del).performClick();
		// Delete asks for confirmation in a dialog, and only its OK button deletes.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(waitFor(() -> cards.getAdapter().getCount() == 2));
		// The card record is removed from the server, not flagged.
		assertEquals(null, server.find("cards", "cardid", "40001"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutCardsRecommendedShopsShowAndOneIsTaken() {
		login("13800000002", "654321");
		main = start(MainActivity.class, new Intent());
		// an unread message and no counts by card: the message tab has its unread dot
		assertTrue(waitFor(() -> main.findViewById(R.id.img_countread).isShown()));
		View home = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment).getView();
		cards = home.findViewById(R.id.slideListView2);
		// With no cards, four recommended shops fill the list and the heading switches to
		// recommended shops.
		assertTrue(waitFor(() -> cards.getAdapter().getCount() == 4));
		assertEquals("推荐商户", ((TextView) home.findViewById(R.id.tv_mycard_title)).getText().toString());
		assertEquals("好味面馆会员卡", title(0));

		cards.performItemClick(row(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The started intent is run by hand so the shop screen gets the same extras.
		NotCardDetailsActivity shop = start(NotCardDetailsActivity.class, open);
		shop.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(shop::isFinishing));
		// Taking the card creates a record for account 10002 with shop 30001.
		assertEquals("30001", server.find("cards", c -> "10002".equals(c.get("cid").getAsString())).get("bid").getAsString());

		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		// The OK result reloads the box, which now holds the account's one new card under the
		// own-cards heading.
		assertTrue(waitFor(() -> cards.getAdapter().getCount() == 1));
		assertEquals("我的会员卡", ((TextView) home.findViewById(R.id.tv_mycard_title)).getText().toString());
		assertEquals("好味面馆会员卡", title(0));
		assertEquals("9", ((TextView) row(0).findViewById(R.id.tv_discount)).getText().toString());
	}
}
