package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.server.StandInServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The message centre tab: its lists, the unread count, set read, delete, and opening a message. */
public class CouponMessageTest extends AppTestBase {
	private MainActivity main;
	private View tab;
	private ListView lv;

	private void openTab() {
		login();
		main = start(MainActivity.class, new Intent());
		tab = main.getSupportFragmentManager().findFragmentById(R.id.msg_center_fragment).getView();
		lv = ((PullToRefreshListView) tab.findViewById(R.id.message_list)).getRefreshableView();
		// the screen loads the list at start; the user opens the tab once it is there
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1 + 5));
		main.findViewById(R.id.msg_center_layout).performClick();
	}

	private View row(int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private boolean dot() {
		return main.findViewById(R.id.img_countread).getVisibility() == View.VISIBLE;
	}

	private String isread(String id) {
		return StandInServer.str(server.find("messages", "id", id), "isread");
	}

	/** Picks one kind in the title's pop-up filter. */
	private void filter(int kind) {
		tab.findViewById(R.id.pop_layout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView kinds = pop.getContentView().findViewById(R.id.listview);
		kinds.performItemClick(kinds.getAdapter().getView(kind, null, kinds), kind, kind);
	}

	@Test
	public void listFilterSetReadAndDelete() {
		openTab();
		// a booking seen from the card's booking list is read in the message centre too
		BookListResp book = new BookListResp();
		book.setAid("80001");
		book.setStatus("1");
		book.setBooktime("1767100000");
		book.setContent("周六上午十点洗衣上门取件");
		start(BookingDetailsActivity.class, new Intent().putExtra("book", book).putExtra("tel", "010-66660002"));
		assertTrue(waitFor(() -> "1".equals(isread("60003"))));

		// newest first, unread ones marked; the tab shows the unread dot
		assertTrue(texts(row(1)).containsAll(List.of("好味面馆", "您收到了优惠券【好味面馆】\"满50减10\"2张")));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_unread).getVisibility());
		assertTrue(waitFor(this::dot));

		filter(2);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1 + 2));
		assertEquals(main.getString(R.string.generalize_manage), ((TextView) tab.findViewById(R.id.tv_message_center_title)).getText().toString());
		assertTrue(texts(row(1)).contains("春季新品牛肉面上市，会员九折"));
		// set all read sets the promotions read only
		tab.findViewById(R.id.txt_read).performClick();
		assertTrue(waitFor(() -> "1".equals(isread("60002"))));
		assertEquals("0", isread("60001"));
		assertTrue(waitFor(() -> row(1).findViewById(R.id.img_unread).getVisibility() == View.INVISIBLE));

		// the unread ones; a long press deletes a message
		filter(3);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1 + 2));
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(1), 1, 1);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1 + 1));
		assertNull(server.find("messages", "id", "60001"));
		assertTrue(texts(row(1)).contains("商家回复了您的反馈"));
		// once all are read, pulling down empties the unread list
		tab.findViewById(R.id.txt_read).performClick();
		assertTrue(waitFor(() -> "1".equals(isread("60006"))));
		((PullToRefreshListView) tab.findViewById(R.id.message_list)).setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));

		filter(0);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1 + 4));
		tab.findViewById(R.id.txt_read).performClick();
		assertTrue(waitFor(() -> !dot()));
		assertEquals("1", isread("60006"));
	}

	@Test
	public void openingMessagesMarksThemRead() {
		openTab();
		// a shop's message: its detail, read on the server, and marked read here on the way back
		lv.performItemClick(row(2), 2, 2);
		Intent opened = shadowOf(main).peekNextStartedActivity();
		Activity detail = next(main);
		assertEquals(MsgDetailActivity.class, detail.getClass());
		assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains("春季新品牛肉面上市，会员九折")));
		assertEquals("1", isread("60002"));
		detail.onBackPressed();
		shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.img_unread).getVisibility());

		// a coupon message opens its coupon
		lv.performItemClick(row(1), 1, 1);
		Activity coupon = next(main);
		assertEquals(DiscountCouponNewDetailActivity.class, coupon.getClass());
		assertTrue(waitFor(() -> texts(coupon.getWindow().getDecorView()).contains("满50减10")));
		assertEquals("1", isread("60001"));

		// a vote message opens the vote with its options
		lv.performItemClick(row(5), 5, 5);
		Activity vote = next(main);
		assertEquals(VoteActivity.class, vote.getClass());
		assertTrue(waitFor(() -> texts(vote.getWindow().getDecorView()).contains("阳光街东口")));
		assertEquals("1", isread("60005"));

		// a booking message and a feedback message open their records and are read on the server
		lv.performItemClick(row(3), 3, 3);
		Activity booking = next(main);
		assertEquals(BookingDetailsActivity.class, booking.getClass());
		assertTrue(waitFor(() -> texts(booking.getWindow().getDecorView()).contains("周六上午十点洗衣上门取件")));
		assertEquals("1", isread("60003"));
		lv.performItemClick(row(4), 4, 4);
		Activity feedback = next(main);
		assertEquals(FeedBackDetailsActivity.class, feedback.getClass());
		assertTrue(waitFor(() -> texts(feedback.getWindow().getDecorView()).contains("感谢建议，已调整汤底咸度")));
		assertEquals("1", isread("60006"));
	}
}
