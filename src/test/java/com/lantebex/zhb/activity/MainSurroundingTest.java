/*
 * Exercises the surroundings tab and the surrounding search screen on an 800x1280 dp
 * configuration: the nearest community and its shops, map markers, picking a district's community,
 * filtering by distance and kind, keyword search with its history, and opening a shop. Helpers
 * read the shop names a pull-to-refresh list holds, click a shop by name and read a text view;
 * openTab leaves the MainActivity and the tab's root view in fields for the tests.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.DistrictEntity;
import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.app.entity.SurroundingListResp;

import com.lantebex.app.helper.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The surroundings tab (the real map2d MapView) and the surrounding search. */
@Config(qualifiers = "w800dp-h1280dp")
public class MainSurroundingTest extends AppTestBase {

	/** The names of the shops a list shows. */
	static List<String> shops(View screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefershListView1)).getRefreshableView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Positions whose item is not a SurroundingListResp are skipped, so only shop names
			// come back, in list order.
			if (list.getItemAtPosition(i) instanceof SurroundingListResp) {
				names.add(((SurroundingListResp) list.getItemAtPosition(i)).getName());
			}
		}
		return names;
	}

	static void clickShop(View screen, String name) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefershListView1)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof SurroundingListResp && ((SurroundingListResp) o).getName().equals(name)) {
				// A null view with the position as id is enough for the list's item listener; the
				// first shop with that name wins.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private MainActivity main;
	private View tab;

	/** Logs in and opens the surroundings tab, as the tab bar does; waits for its first shops. */
	private void openTab() {
		login();
		main = start(MainActivity.class, new Intent());
		settle();
		main.findViewById(R.id.setting_layout).performClick();
		tab = main.getSupportFragmentManager().findFragmentById(R.id.surrounding_Fragment).getView();
		assertTrue(waitFor(() -> !shops(tab).isEmpty()));
	}

	@Test
	public void tabShowsTheShopsAroundTheCommunityAndThoseOfADistrictsCommunity() {
		// no community chosen: the location stand-in's fix finds the nearest one, 幸福小区
		openTab();
		List<String> near = shops(tab);
		assertEquals("幸福小区", text(tab, R.id.tv_community));
		// The title carries the number of listed shops, so it is compared with the size of the
		// list just read.
		assertEquals("周边商圈(" + near.size() + ")", text(tab, R.id.tv_title));
		assertTrue(near.contains("好味面馆"));
		assertFalse(near.contains("阳光超市"));   // 3 km away, beyond the default 1 km

		// the map: the community and each shop of the page are markers
		tab.findViewById(R.id.btn_tag).performClick();
		settle();
		// With N shops on the page the pager reads 第1—N家商户 and the map holds N + 1 markers, the
		// extra one being the community.
		assertEquals("第1—" + near.size() + "家商户", text(tab, R.id.tv_page));
		MapView map = tab.findViewById(R.id.bmapsView);
		assertEquals(near.size() + 1, map.getMap().getMapScreenMarkers().size());

		// the community popup: the city's districts that ship with the app, a district's communities
		tab.findViewById(R.id.li_community).performClick();
		ListView left = tab.findViewById(R.id.listview_left);
		ListView right = tab.findViewById(R.id.listview_right);
		assertEquals(17, left.getCount());   // 全部 and Beijing's 16 districts
		assertEquals("全部", ((DistrictEntity) left.getItemAtPosition(0)).getDistrictname());
		// Position 2 is the district clicked below.
		assertEquals("西城区", ((DistrictEntity) left.getItemAtPosition(2)).getDistrictname());
		assertTrue(waitFor(() -> right.getCount() == 1));   // the current district's communities
		assertEquals("幸福小区", ((SurroundingCommunityResp) right.getItemAtPosition(0)).getName());
		left.performItemClick(null, 2, 2);
		// Waits for the only entry to change, not just the count, because the count is 1 before
		// and after the district switch.
		assertTrue(waitFor(() -> right.getCount() == 1 && !"幸福小区".equals(((SurroundingCommunityResp) right.getItemAtPosition(0)).getName())));
		assertEquals("阳光花园", ((SurroundingCommunityResp) right.getItemAtPosition(0)).getName());
		right.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> shops(tab).contains("阳光超市")));
		assertEquals("阳光花园", text(tab, R.id.tv_community));
		assertFalse(shops(tab).contains("好味面馆"));

		// a shop without the user's card opens the shop's detail
		clickShop(tab, "阳光超市");
		// peekNextStartedActivity leaves the intent queued, so next can still take it.
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		Activity shop = next(main);
		assertTrue(shop instanceof NotCardDetailsActivity);
		assertEquals("阳光超市", text(shop.getWindow().getDecorView(), R.id.tv_card_title));
	}

	@Test
	public void tabFiltersTheShopsByDistanceAndKind() {
		openTab();
		ListView right = tab.findViewById(R.id.listview_right);
		// 5 km reaches 阳光超市
		tab.findViewById(R.id.li_distance).performClick();
		// The distance options reuse the right-hand list; position 3 is 5千米.
		assertEquals(Arrays.asList("500米", "1千米", "3千米", "5千米", "10千米"), items(right));
		right.performItemClick(null, 3, 3);
		assertEquals("5千米", text(tab, R.id.tv_distance));
		assertTrue(waitFor(() -> shops(tab).contains("阳光超市")));
		// 餐饮美食 is industry 1: the noodle shop, not the laundry
		tab.findViewById(R.id.li_classify).performClick();
		assertEquals("餐饮美食", items(right).get(1));
		right.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> !shops(tab).contains("阳光超市")));
		assertTrue(shops(tab).contains("好味面馆"));
		assertFalse(shops(tab).contains("清新洗衣"));
		// The title count follows the filtered list.
		assertEquals("周边商圈(" + shops(tab).size() + ")", text(tab, R.id.tv_title));
	}

	@Test
	public void searchFindsShopsByKeywordKeepsTheKeywordsAndOpensAShop() {
		login();
		SurroundingCommunityResp community = new SurroundingCommunityResp();
		community.setBid("20001");
		community.setName("幸福小区");
		community.setLatitude(39.91);
		community.setLongitude(116.40);
		// The community is given directly in currentCommunity rather than picked on the tab.
		Activity search = start(SurroundingSearchActivity.class, new Intent().putExtra("currentCommunity", community));
		View screen = search.getWindow().getDecorView();
		EditText keyword = search.findViewById(R.id.edit_search);

		search.findViewById(R.id.btn_contact).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		keyword.setText("面馆");
		// IME_ACTION_SEARCH stands for the keyboard's search key, which starts the search here.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(waitFor(() -> !shops(screen).isEmpty()));
		assertEquals(Arrays.asList("好味面馆"), shops(screen));

		// the results on the map: the community and the shop
		search.findViewById(R.id.btn_tag).performClick();
		settle();
		// With a single result the pager shows one number rather than a range.
		assertEquals("第1家商户", text(screen, R.id.tv_page));
		// offline the map's tiles never load: signal the load, which fits the camera to the markers
		((SurroundingSearchActivity) search).onMapLoaded();
		assertEquals(2, ((MapView) search.findViewById(R.id.bmapsView)).getMap().getMapScreenMarkers().size());
		search.findViewById(R.id.btn_tag).performClick();

		// the keyword is kept: touching the box lists it, picking it searches again
		keyword.performClick();
		ListView history = search.findViewById(R.id.search_keyword_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		// The kept keywords come first, followed by a 清空搜索历史 entry.
		assertEquals(Arrays.asList("面馆", "清空搜索历史"), items(history));
		history.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> shops(screen).contains("好味面馆")));

		// a shop with the user's card opens the card's detail
		clickShop(screen, "好味面馆");
		Intent card = shadowOf(search).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("40001", card.getStringExtra("cardid"));
		// opened again, it keeps the older keyword
		clickShop(screen, "好味面馆");

		// the shop's name joined the history; the last entry clears it
		keyword.performClick();
		// Newest first: the opened shop precedes the typed keyword, and opening the shop twice
		// added its name once.
		assertEquals(Arrays.asList("好味面馆", "面馆", "清空搜索历史"), items(history));
		history.performItemClick(null, 2, 2);
		assertEquals(0, history.getCount());
		// Clicking the clear entry empties both the list and the history saved for user 10001.
		assertTrue(SharePreferenceHelper.getStringHistoryKey(search, "10001").isEmpty());
	}

	/**
	 * Every item in position order, non-shop items included; used for option lists and the
	 * history.
	 */
	static List<Object> items(ListView list) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			l.add(list.getItemAtPosition(i));
		}
		return l;
	}
}
