/*
 * Checks the member card detail screen, the screen for a shop the user holds no card of, and the
 * shop map, each started directly with the extras the app's screens pass. Helpers name the screen
 * or intent an activity started last, gather every view with one id so repeated rows such as
 * branch phone numbers are all reached, and check that a QR image was drawn. Shown texts are
 * compared with the server's seeded records.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.lantebex.app.entity.CardResp;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A member card's detail, a shop without a card, and a shop on the map. */
public class HomeShopTest extends AppTestBase {

	/**
	 * Gives the short class name for an explicit intent, otherwise the action and data, such as a
	 * dial intent, and null when nothing was started; each call takes that intent off the shadow's
	 * queue.
	 */
	private static String nextScreen(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName();
	}

	/**
	 * Depth-first walk from v that appends every view whose id matches, v included; findViewById
	 * would return only the first, so this is how the shop's and each branch's phone views are all
	 * found.
	 */
	private static void collect(View v, int id, List<View> into) {
		if (v.getId() == id) {
			into.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), id, into);
			}
		}
	}

	private static boolean hasQrCode(Activity a) {
		ImageView qr = a.findViewById(R.id.iv_qrcode);
		// A hidden view, a view without a drawable, or one holding a drawable of another kind all
		// count as no QR code.
		return qr.getVisibility() == View.VISIBLE && qr.getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void memberCardDetailShowsCardShopBranchesAndLinks() {
		login();
		CardNewDetailsActivity card = start(CardNewDetailsActivity.class, new Intent().putExtra("ownerid", "20001")
				.putExtra("cardid", "40003").putExtra("cardtype", "0"));
		// Texts are collected only once this line has appeared, so the list read next is taken
		// from a filled screen.
		assertTrue(waitFor(() -> texts(card.getWindow().getDecorView()).contains("每周三会员日，全场九折。")));
		List<String> shown = texts(card.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("邻里药房会员卡", "300", "20.00", "邻里药房", "30004",
				"常用药品，健康咨询", "010-66660004", "幸福路7号", "会员积分兑换", "邻里药房二店", "幸福路21号")));
		// the shop lets its members pay person to person: the card's QR code shows
		assertTrue(hasQrCode(card));

		// call the shop or its branch
		List<View> tels = new java.util.ArrayList<>();
		collect(card.getWindow().getDecorView(), R.id.txt_shop_tel, tels);
		// A sorted set makes the comparison independent of the order the views were found and
		// folds a repeated number into one entry.
		java.util.Set<String> dialled = new java.util.TreeSet<>();
		for (View tel : tels) {
			tel.performClick();
			dialled.add(nextScreen(card));
		}
		assertEquals("[android.intent.action.DIAL tel:010-66660004, android.intent.action.DIAL tel:010-66660014]", dialled.toString());
		card.findViewById(R.id.btn_share).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("邻里药房邀请您立刻加入"));

		int[] links = {R.id.consume_layout, R.id.point_consume_layout, R.id.btn_feedback, R.id.btn_consume_order,
				R.id.btn_order_list, R.id.relativeLayout_ad, R.id.btnMap};
		String[] screens = {".ConsumeRecordActivity", ".PointConsumeRecordActivity", ".FeedbackActivity", ".BookConsumeActivity",
				".OrderListActivity", ".SalesPromotionActivity", ".ChooseLoactionActivity"};
		// links and screens are parallel arrays: the view at index i must start the screen at the
		// same index, so an entry added to one needs its partner in the other; only intents
		// carrying cardResp get the card id check.
		for (int i = 0; i < links.length; i++) {
			card.findViewById(links[i]).performClick();
			Intent next = shadowOf(card).getNextStartedActivity();
			assertEquals(screens[i], next.getComponent().getShortClassName());
			if (next.hasExtra("cardResp")) {
				assertEquals("40003", ((CardResp) next.getSerializableExtra("cardResp")).getCardid());
			}
		}
	}

	@Test
	public void cardWithNewsShowsBadges() {
		login();
		// the main screen fetches the news counts of the user's cards
		start(MainActivity.class, new Intent());
		assertTrue(waitFor(() -> com.lantebex.app.helper.BadgeHelper.getBadgeHelper().getBadge("40001") != null));
		CardNewDetailsActivity card = start(CardNewDetailsActivity.class, new Intent().putExtra("cardid", "40001").putExtra("cardtype", "1"));
		assertTrue(waitFor(() -> texts(card.getWindow().getDecorView()).contains("好味面馆")));
		List<String> shown = texts(card.getWindow().getDecorView());
		// two new coupons on the coupon button, one new promotion
		assertEquals("2", shown.get(shown.lastIndexOf("优惠券") + 1));
		assertTrue(shown.contains("1条新促销"));
	}

	@Test
	public void cardOfAnotherUserIsNotShown() {
		login("13800000002", "654321");
		CardNewDetailsActivity card = start(CardNewDetailsActivity.class, new Intent().putExtra("cardid", "40003").putExtra("cardtype", "0"));
		// A second user asking for the first user's card gets the not-found toast and the no-card
		// view, not the card.
		assertTrue(waitFor(() -> "会员卡不存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_no_online_card_info).getVisibility());
	}

	@Test
	public void shopWithoutCardShowsItsDetailsAndTakesTheCard() {
		login();
		// a top search opens its results; the shop there has no card of the user's
		SearchCardListActivity found = start(SearchCardListActivity.class,
				new Intent().putExtra("key", "超市").putExtra("index", 0).putExtra("ownerid", "20001"));
		ListView list = found.findViewById(android.R.id.list);
		// Again one row more than the single shop, which is clicked at position 1.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		NotCardDetailsActivity shop = (NotCardDetailsActivity) next(found);
		settle();
		List<String> shown = texts(shop.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("阳光超市", "30003", "日用百货，生鲜蔬果", "010-66660003", "阳光街10号", "加入会员")));
		assertTrue(hasQrCode(shop));

		shop.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog joins the shop: the screen finishes with RESULT_OK and the server
		// holds a new card linking user 10001 to shop 30003.
		assertTrue(waitFor(shop::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		assertNotNull(server.find("cards", c -> "10001".equals(c.get("cid").getAsString()) && "30003".equals(c.get("bid").getAsString())));
	}

	@Test
	public void shopOnTheMapWithTheFixAndTheRoute() {
		// The route's origin below must equal these two values; they are cleared in finally so
		// later tests in the same JVM do not see them.
		System.setProperty("weitown.lat", "39.91");
		System.setProperty("weitown.lng", "116.4");
		try {
			login();
			ChooseLoactionActivity map = start(ChooseLoactionActivity.class, new Intent().putExtra("Lat", 39.9108)
					.putExtra("Lon", 116.4015).putExtra("shop", "邻里药房").putExtra("address", "幸福路7号"));
			// map2d loads its tiles from the network, which a test hasn't: its "loaded" callback is called here
			map.onMapLoaded();
			List<Marker> markers = ((MapView) map.findViewById(R.id.bmapsView)).getMap().getMapScreenMarkers();
			assertEquals(1, markers.size());
			assertEquals("邻里药房\n幸福路7号", markers.get(0).getSnippet());

			map.findViewById(R.id.btnLocation).performClick();
			// toUri(0) flattens the route intent so origin and destination can be checked as
			// substrings.
			String route = shadowOf(map).getNextStartedActivity().toUri(0);
			assertTrue(route, route.contains("origin=latlng:39.91,116.4") && route.contains("destination=latlng:39.9108,116.4015"));
		} finally {
			System.clearProperty("weitown.lat");
			System.clearProperty("weitown.lng");
		}
	}
}
