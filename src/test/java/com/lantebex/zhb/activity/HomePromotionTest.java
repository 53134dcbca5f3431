/*
 * Tests a shop's promotion list and the vote and event screens opened from it. openPromotions logs
 * in and starts the list with the pharmacy card, as the card detail does. It waits for a header
 * row plus four promotions and checks that pulling for the next page adds nothing. open then
 * clicks a row through the adapter and returns the screen that the click starts.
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

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.CardResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A shop's promotions (SalesPromotionActivity) and the vote and event among them. */
public class HomePromotionTest extends AppTestBase {

	private SalesPromotionActivity promotions;
	private ListView list;

	/** The pharmacy card's promotions, opened as the card detail opens them. */
	private void openPromotions() {
		login();
		CardResp card = new CardResp();
		card.setBid("30004");
		card.setCardid("40003");
		card.setCardname("邻里药房会员卡");
		promotions = start(SalesPromotionActivity.class, new Intent().putExtra("cardResp", card).putExtra("name", "邻里药房会员卡"));
		PullToRefreshListView pull = promotions.findViewById(R.id.pullToRefershListView1);
		list = pull.getRefreshableView();
		// One header row plus four promotions, so promotions start at position 1.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 4));
		// the next page starts after the last shown: nothing more, nothing twice
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		settle();
		// settle is used instead of waitFor because the check is that the count does not change.
		assertEquals(1 + 4, list.getAdapter().getCount());
	}

	/** Opens the promotion at position (1 = newest) as a tap on the list does. */
	private Activity open(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return next(promotions);
	}

	@Test
	public void castAVoteAndSeeTheResult() {
		openPromotions();
		// Position 2 of the list is a vote.
		VoteActivity vote = (VoteActivity) open(2);
		ListView options = vote.findViewById(R.id.lv_vote);
		assertEquals(2, options.getAdapter().getCount());
		// nothing chosen yet
		vote.findViewById(R.id.btn_vote).performClick();
		// The toast is read right away, because voting with nothing chosen is refused before any
		// server call.
		assertEquals("请先选择投票项", ShadowToast.getTextOfLatestToast());

		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
		vote.findViewById(R.id.btn_vote).performClick();
		assertTrue(waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast())));
		// After the vote, the participant count and the chosen option's tally update, and the
		// server stores option 61011 for the account.
		assertEquals("已有2人参与投票", ((TextView) vote.findViewById(R.id.txt_vote_users)).getText().toString());
		assertEquals("1票", ((TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.tv_vote_num)).getText().toString());
		assertEquals("61011", server.find("home_votes_cast", "cid", "10001").get("item_id").getAsString());
		// The vote button is disabled after a successful vote.
		assertTrue(!vote.findViewById(R.id.btn_vote).isEnabled());

		vote.onBackPressed();
		// Going back sets result code 1, not RESULT_OK.
		assertEquals(1, shadowOf(vote).getResultCode());
	}

	@Test
	public void joinAnEventOrDeclineIt() {
		openPromotions();
		// Position 3 of the list is an event.
		EventActivity event = (EventActivity) open(3);
		assertEquals(View.VISIBLE, event.findViewById(R.id.layout).getVisibility());
		event.findViewById(R.id.event_confirm).performClick();
		assertTrue(waitFor(() -> "您已成功报名参加".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("已参加", ((TextView) event.findViewById(R.id.isjoin)).getText().toString());
		assertEquals(View.GONE, event.findViewById(R.id.layout).getVisibility());
		// The result intent carries the join for the screen that opened the event.
		assertEquals("1", shadowOf(event).getResultIntent().getStringExtra("is_join"));
		assertEquals("1", server.find("home_event_joins", "cid", "10001").get("is_join").getAsString());

		// declining asks first, then changes the answer
		event.findViewById(R.id.event_notjoin).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server's answer changes to 0 only after the dialog's positive button is pressed.
		assertTrue(waitFor(() -> "您已选择不参加".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", server.find("home_event_joins", "cid", "10001").get("is_join").getAsString());
	}
}
