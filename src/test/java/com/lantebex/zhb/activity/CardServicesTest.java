/*
 * Tests the screens a member card's detail links to. Each screen receives a CardResp built by
 * card() from the server's data, the way the detail screen passes it on. The list helpers shift
 * every position by the list's header count, so tests address data rows from 0 and never the pull
 * header. Each test waits until an async load shows the expected row count, then acts on buttons
 * or rows and checks toasts, started screens and the server collections.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The services a member card's detail screen links to: bookings, records, feedback, orders. */
public class CardServicesTest extends AppTestBase {

	/** The card as the card detail screen hands it on (extra "cardResp"), with its shop. */
	CardResp card(String cardid) {
		// deepCopy keeps the server's stored card free of the businessinfo added below.
		JsonObject c = server.find("cards", "cardid", cardid).deepCopy();
		// Nests the card's shop under businessinfo, found by the card's bid.
		c.add("businessinfo", server.find("shops", "bid", StandInServer.str(c, "bid")));
		return server.gson.fromJson(c, CardResp.class);
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list, whose first row is the pull header. */
	static int count(ListView l) {
		// For example, a list reporting 3 entries with 1 header holds 2 data rows.
		return l.getCount() - l.getHeaderViewsCount();
	}

	static Object item(ListView l, int i) {
		return l.getItemAtPosition(i + l.getHeaderViewsCount());
	}

	static View row(ListView l, int i) {
		// Builds a fresh row view from the adapter with no view to reuse, rather than reading a
		// view on screen.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static void click(ListView l, int i) {
		// Passes no view and an id of 0; only the shifted position matters to the item click
		// listener.
		l.performItemClick(null, i + l.getHeaderViewsCount(), 0);
	}

	static String toast() {
		// String.valueOf gives the text "null" when no toast was shown, so comparisons fail with a
		// readable value.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	@Test
	public void bookingIsRefusedEmptyThenAddedCalledAndShown() {
		login();
		BookConsumeActivity a = start(BookConsumeActivity.class, new Intent().putExtra("cardResp", card("40001")));
		ListView l = list(a, R.id.book_list);
		assertTrue(waitFor(() -> count(l) == 2));
		a.findViewById(R.id.btn_increased).performClick();
		// Adding with no date chosen is refused with a toast before the content is checked.
		assertEquals(a.getString(R.string.book_consume_date_not_null), toast());

		a.findViewById(R.id.btn_select).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(0);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(0);
		// Year index 1, hour 0 and minute 0 make the chosen time end in 00:00.
		picker.findViewById(R.id.btnEnsure).performClick();
		String time = ((TextView) a.findViewById(R.id.tv_time)).getText().toString();
		// Only the format is checked, because the date depends on the wheel's year list.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d 00:00"));
		a.findViewById(R.id.btn_increased).performClick();
		assertEquals(a.getString(R.string.book_consume_content_not_null), toast());

		((EditText) a.findViewById(R.id.et_content)).setText("三位，要包间");
		a.findViewById(R.id.btn_increased).performClick();
		// The added booking appears as a third row, placed first in the list.
		assertTrue(waitFor(() -> count(l) == 3));
		assertEquals("三位，要包间", ((BookListResp) item(l, 0)).getContent());
		assertNotNull(server.find("card_bookings", b -> "三位，要包间".equals(StandInServer.str(b, "content"))
				&& "10001".equals(StandInServer.str(b, "cid")) && "30001".equals(StandInServer.str(b, "bid"))));

		a.findViewById(R.id.btn_Call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialed number is the shop's telephone.
		assertEquals("tel:010-66660001", dial.getDataString());

		click(l, 0);
		Activity detail = next(a);
		assertTrue(shows(detail, "三位，要包间"));
		assertTrue(shows(detail, time));
		assertTrue(shows(detail, "010-66660001"));
	}

	@Test
	public void bookingHistoryListsTheUsersBookingsAtTheShop() {
		login();
		BookFormerlyActivity a = start(BookFormerlyActivity.class, new Intent().putExtra("cardResp", card("40001")));
		ListView l = list(a, R.id.book_list);
		assertTrue(waitFor(() -> count(l) == 2));
		click(l, 1);
		Activity detail = next(a);
		assertTrue(shows(detail, "周六中午两位，靠窗"));
		// The older booking's detail shows its confirmed status.
		assertTrue(shows(detail, a.getString(R.string.book_info_has_been_identified)));
	}

	@Test
	public void consumeRecordIsDeletedAndARechargeShowsItsDetail() {
		login();
		Intent i = new Intent().putExtra("cardResp", card("40001")).putExtra("shop_name", "好味面馆");
		ConsumeRecordActivity a = start(ConsumeRecordActivity.class, i);
		ListView l = list(a, R.id.pullToRefershListView1);
		assertTrue(waitFor(() -> count(l) == 3));
		// The list is ordered with transaction 60003 first.
		assertEquals("60003", ((ConsumeListResp) item(l, 0)).getTid());

		// Edit mode reveals the delete button in each row.
		a.findViewById(R.id.btn_edit).performClick();
		// The delete button on a freshly built row still acts on the list's data.
		row(l, 0).findViewById(R.id.btn_del).performClick();
		assertTrue(waitFor(() -> count(l) == 2));
		assertEquals(a.getString(R.string.delete_success), toast());
		assertNull(server.find("card_transactions", "tid", "60003"));

		// After the delete, position 1 holds the recharge.
		click(l, 1);
		Activity detail = next(a);
		assertEquals(ConsumeRecordDetailActivity.class, detail.getClass());
		assertTrue(shows(detail, "T20260102001"));
		assertTrue(shows(detail, "100.00"));
		assertTrue(shows(detail, "好味面馆"));

		// a consumption's detail: the card's discount and balance, the points rate
		click(l, 0);
		// A consumption row opens MessageCenterDetailsActivity rather than the record detail
		// screen.
		Activity spent = next(a);
		assertEquals(MessageCenterDetailsActivity.class, spent.getClass());
		assertTrue(waitFor(() -> shows(spent, "T20260110001")));
		assertTrue(shows(spent, "9折"));
		assertTrue(shows(spent, "58.50"));
		assertTrue(shows(spent, "0%"));
	}

	@Test
	public void pointRecordsPageByCursorAndShowTheirDetail() {
		login();
		Intent i = new Intent().putExtra("cardResp", card("40001")).putExtra("shop_name", "好味面馆");
		PointConsumeRecordActivity a = start(PointConsumeRecordActivity.class, i);
		PullToRefreshListView pull = a.findViewById(R.id.pullToRefershListView1);
		ListView l = pull.getRefreshableView();
		// The first page holds 20 rows. Pulling from the end loads the next page by cursor, which
		// adds the 21st.
		assertTrue(waitFor(() -> count(l) == 20));
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		assertTrue(waitFor(() -> count(l) == 21));

		// Position 20 is the 21st row, the one loaded with the second page.
		click(l, 20);
		Activity detail = next(a);
		assertTrue(shows(detail, "70021"));
		assertTrue(shows(detail, "25"));
		assertTrue(shows(detail, a.getString(R.string.consume_point_txt)));
	}

	@Test
	public void feedbackIsRefusedEmptyThenPostedAndItsReplyShown() {
		login();
		Intent i = new Intent().putExtra("bid", "30001").putExtra("cardid", "40001").putExtra("tel", "010-66660001");
		FeedbackActivity a = start(FeedbackActivity.class, i);
		ListView l = list(a, R.id.feedback_list);
		// One seeded feedback is listed before anything is added.
		assertTrue(waitFor(() -> count(l) == 1));
		a.findViewById(R.id.btn_add).performClick();
		assertEquals(a.getString(R.string.setting_feedback_insert_content), toast());

		((EditText) a.findViewById(R.id.txt_content)).setText("周末人太多，希望加座");
		a.findViewById(R.id.btn_add).performClick();
		assertTrue(waitFor(() -> count(l) == 2));
		assertEquals(a.getString(R.string.setting_feedback_success), toast());
		assertNotNull(server.find("card_feedbacks", "content", "周末人太多，希望加座"));

		// Position 1 is the seeded feedback, which has a reply.
		click(l, 1);
		Activity detail = next(a);
		assertTrue(shows(detail, "面条很好吃，汤有点咸"));
		assertTrue(shows(detail, "感谢建议，已调整汤底咸度"));
	}

	@Test
	public void orderIsCancelledFromItsDetailAndTheListShowsIt() {
		login();
		OrderListActivity a = start(OrderListActivity.class, new Intent().putExtra("cardResp", card("40001")));
		ListView l = list(a, R.id.pullToRefershListView1);
		assertTrue(waitFor(() -> count(l) == 2));
		List<String> rows = texts(row(l, 0));
		assertTrue(rows.toString(), rows.contains(a.getString(R.string.order_detail_status_unprocessed_status)));

		click(l, 0);
		// The detail is opened for a result, so it is started by hand with the same intent.
		Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity detail = start(OrderDetailActivity.class, opened);
		assertTrue(waitFor(() -> shows(detail, "NO.D202601180001")));
		ListView items = detail.findViewById(R.id.listview1);
		assertEquals(2, items.getAdapter().getCount());
		assertTrue(texts(items.getAdapter().getView(1, null, items)).contains("卤蛋"));
		detail.findViewById(R.id.btn_cancel_order).performClick();
		assertTrue(waitFor(() -> shows(detail, detail.getString(R.string.order_detail_status_cancel))));
		// The server stores the cancelled order's status as -2.
		assertEquals(-2, server.find("card_orders", "id", "90001").get("status").getAsInt());
		// Once the order is cancelled, its cancel button is no longer shown.
		assertFalse(detail.findViewById(R.id.btn_cancel_order).isShown());

		detail.findViewById(R.id.btnBack).performClick();
		// Hands the detail's result to the list, which then shows the cancelled status.
		shadowOf(a).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(waitFor(() -> texts(row(l, 0)).contains(a.getString(R.string.order_detail_status_cancel_status))));
		assertTrue(texts(row(l, 1)).contains(a.getString(R.string.order_detail_status_complete_status)));
	}
}
