/*
 * Drives card search from the search screen, through the paged result list, to a card's detail,
 * against the seeded server data, and checks that an empty keyword is refused. Screens are chained
 * by hand: each step passes the intent the previous activity queued as started to start, and
 * results go back with receiveResult.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Card search: top searches, history, paged results, opening one. */
public class HomeSearchTest extends AppTestBase {

	@Test
	public void searchShopsAndOpenOne() {
		login();
		SearchCardActivity search = start(SearchCardActivity.class, new Intent().putExtra("ownerid", "20001"));
		ListView top = search.findViewById(R.id.majority_listview);
		// The top searches arrive later than the screen, so the count is awaited before their
		// texts are compared in the order shown.
		assertTrue(waitFor(() -> top.getAdapter().getCount() == 3));
		assertEquals("[面馆, 洗衣, 超市]", texts(top).toString());

		((EditText) search.findViewById(R.id.edit_search)).setText("幸福路");
		search.findViewById(R.id.btn_search).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		SearchCardListActivity results = start(SearchCardListActivity.class, open);
		PullToRefreshListView pull = results.findViewById(R.id.pullToRefershListView1);
		ListView list = pull.getRefreshableView();
		// The count is three shops plus one further row, which is also why the name search below
		// begins at position 1.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 3));
		// the keyword now counts among the searches
		assertEquals(1, server.find("home_search_keys", "key", "幸福路").get("count").getAsInt());
		// the next page starts after the last shown: nothing more, nothing twice
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		settle();
		assertEquals(1 + 3, list.getAdapter().getCount());

		int pharmacy = 1;
		// Walks rows until the name matches; with no match, getView is eventually asked for a
		// position past the end and throws instead of failing an assertion.
		while (!((TextView) list.getAdapter().getView(pharmacy, null, list).findViewById(R.id.txt_name)).getText().toString()
				.equals("邻里药房会员卡")) {
			pharmacy++;
		}
		list.performItemClick(list.getAdapter().getView(pharmacy, null, list), pharmacy, 0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("40003", detail.getStringExtra("cardid"));

		// back on the search screen, the opened card is in the local history
		results.findViewById(R.id.btnBack).performClick();
		// Robolectric does not hand the result back on its own, so the result code the back button
		// set is given to the search screen before its history is read.
		shadowOf(search).receiveResult(open, shadowOf(results).getResultCode(), null);
		assertTrue(waitFor(() -> texts(search.findViewById(R.id.history_listview)).equals(java.util.List.of("邻里药房会员卡"))));
	}

	@Test
	public void emptyKeywordIsRefused() {
		login();
		SearchCardActivity search = start(SearchCardActivity.class, new Intent().putExtra("ownerid", "20001"));
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}
}
