/*
 * Covers my coupon list, the expired list, one batch's detail and giving codes away, checked
 * against the server's "coupons" records. Each batch record holds its owner's cid and an "sns"
 * array of codes. The detail opens from a code's SN in the "tid" extra and starts other screens:
 * the dialer, the card or shop detail, the image zoom and the giving screen. The tests read the
 * intents those screens are started with. Giving runs from the detail to the give screen to
 * contacts and back, with each result handed on by receiveResult, so those steps must run in that
 * order. PhoneBook serves the address book rows the contacts screen reads.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.server.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My coupons, the expired ones, one batch's detail, and giving codes to a friend. */
public class CouponTest extends AppTestBase {

	/** The phone's address book, as the contacts provider answers Phone.CONTENT_URI. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Rows are kept in insert order. Nothing removes or changes them, since delete and update
		 * do nothing and return 0.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned uri ends in the row's 1-based place, so the second insert ends in "/2".
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Copies only the requested columns; a column a row lacks comes out as null.
					row[i] = v.get(projection[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static ListView list(Activity a, int id) {
		// The id names the pull-to-refresh wrapper. The rows, including the extra row at position
		// 0, live in the list inside it.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Taps one row of a list (its position counts the list's header rows). */
	private static void tap(ListView lv, int position) {
		// Builds the row with the adapter and passes the position as both position and id, as a
		// real tap on that row would.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/**
	 * Collects, in server order, every code of every batch whose cid matches.
	 */
	private List<String> snsOf(String cid) {
		List<String> out = new ArrayList<>();
		for (JsonObject c : server.list("coupons")) {
			if (cid.equals(StandInServer.str(c, "cid"))) {
				c.getAsJsonArray("sns").forEach(e -> out.add(StandInServer.str(e.getAsJsonObject(), "sn")));
			}
		}
		return out;
	}

	@Test
	public void myCouponsThenTheExpiredOnes() {
		login();
		Activity mine = start(DiscountCouponNewActivity.class, new Intent());
		ListView lv = list(mine, R.id.pullToRefershListView1);
		// two live batches and the row that links to the expired ones
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1 + 3));
		settle();
		// Row 1 is the first batch, with one used code and two usable ones.
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).containsAll(List.of("好味面馆", "满50减10", "已用(1)", "可用(2)")));
		assertTrue(texts(lv.getAdapter().getView(2, null, lv)).contains("超市5元消费券"));
		assertEquals(List.of("过期优惠券"), texts(lv.getAdapter().getView(3, null, lv)));

		tap(lv, 3);
		Activity expired = next(mine);
		assertEquals(DiscountCouponExpireActivity.class, expired.getClass());
		ListView old = list(expired, R.id.pullToRefershListView1);
		// One expired batch, shown with its one expired code.
		assertTrue(waitFor(() -> old.getAdapter().getCount() == 1 + 1));
		assertTrue(texts(old.getAdapter().getView(1, null, old)).containsAll(List.of("洗衣八折券", "过期(1)")));
	}

	@Test
	public void couponDetailShowsCodesTheirQrTheShopsCallAndCard() {
		login();
		// the message centre opens a coupon by its SN
		Activity detail = start(DiscountCouponNewDetailActivity.class, new Intent().putExtra("tid", "SN5000101"));
		assertTrue(waitFor(() -> shows(detail, "满50减10")));
		assertTrue(shows(detail, "好味面馆"));
		assertTrue(shows(detail, "地址：幸福路3号"));
		ListView lv = detail.findViewById(R.id.listview);
		// The header at position 0, then the batch's three codes: SN5000101 at 1 and the used code
		// at 3.
		assertEquals(1 + 3, lv.getAdapter().getCount());

		// a code's QR
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("SN5000101", ((TextView) row.findViewById(R.id.tv_coupon_sn)).getText().toString());
		// The QR dialog shows the same code and holds an image drawn for it.
		row.findViewById(R.id.btn_use).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertEquals("SN5000101", ((TextView) qr.findViewById(R.id.tv_coupon_sn)).getText().toString());
		assertNotNull(((ImageView) qr.findViewById(R.id.qrimg)).getDrawable());
		// a used code has no QR button
		assertEquals(View.GONE, lv.getAdapter().getView(3, null, lv).findViewById(R.id.btn_use).getVisibility());

		View header = lv.getAdapter().getView(0, null, lv);
		header.findViewById(R.id.btn_shop_tel).performClick();
		// The shop's phone goes to the dialer rather than straight to a call.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-66660001", call.getDataString());

		// the user has the shop's card: its detail opens
		header.findViewById(R.id.btn_shop_detail).performClick();
		Intent card = shadowOf(detail).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("40001", card.getStringExtra("cardid"));
	}

	@Test
	public void shopWithoutCardAndTheCouponsPicture() {
		login();
		Activity detail = start(DiscountCouponNewDetailActivity.class, new Intent().putExtra("tid", "SN5000201"));
		assertTrue(waitFor(() -> shows(detail, "超市5元消费券")));
		ListView lv = detail.findViewById(R.id.listview);
		View header = lv.getAdapter().getView(0, null, lv);
		header.findViewById(R.id.iv_coupon_image).performClick();
		Intent zoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// Tapping the picture passes the coupon's image url to the zoom screen.
		assertEquals("http://img.coupon.example/50002.png", zoom.getStringExtra("imageurl"));

		// no card at the shop: the shop's own detail, fetched by its bid
		header.findViewById(R.id.btn_shop_detail).performClick();
		// The shop detail is fetched from the server by its bid first, so the started activity
		// appears only later. Waiting with peek keeps the intent for the next line.
		assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent shop = shadowOf(detail).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("阳光超市", ((com.lantebex.app.entity.CardStoreResp) shop.getSerializableExtra("CardStoreResp")).getName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void giveACodeToAFriendPickedFromTheContacts() {
		// Registers PhoneBook under the contacts authority so the contacts screen's queries reach
		// its rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// The entries are inserted out of order, and one number contains spaces. This checks the
		// contacts screen's own sorting and number cleanup.
		for (String[] p : new String[][] {{"王五", "139-0000-0003"}, {"李四", "138 0000 0002"}}) {
			ContentValues v = new ContentValues();
			v.put(Phone.DISPLAY_NAME, p[0]);
			v.put(Phone.NUMBER, p[1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
		}
		login();
		Activity detail = start(DiscountCouponNewDetailActivity.class, new Intent().putExtra("tid", "SN5000101"));
		assertTrue(waitFor(() -> shows(detail, "满50减10")));
		detail.findViewById(R.id.btn_giveto).performClick();
		// Peeked so the same intent can be matched by receiveResult at the end.
		Intent giving = shadowOf(detail).peekNextStartedActivity();
		Activity give = next(detail);
		ListView codes = give.findViewById(R.id.listview);
		// only the usable codes can be given
		assertEquals(2, codes.getAdapter().getCount());
		tap(codes, 0);

		give.findViewById(R.id.btn_contact).performClick();
		Intent pick = shadowOf(give).peekNextStartedActivity();
		Activity contacts = next(give);
		assertEquals(ContactsActivity.class, contacts.getClass());
		ListView people = (ListView) ((ViewGroup) contacts.findViewById(R.id.import_new_member_contacts_lists)).getChildAt(0);
		assertTrue(waitFor(() -> people.getAdapter().getCount() == 2));
		// sorted by pinyin: Li before Wang
		assertEquals("李四  13800000002", ((TextView) people.getAdapter().getView(0, null, people)
				.findViewById(R.id.contacts_phonename)).getText().toString());
		tap(people, 0);
		// The contacts result carries the chosen number back into the give screen's input.
		shadowOf(give).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("13800000002", ((TextView) give.findViewById(R.id.et_content)).getText().toString());

		give.findViewById(R.id.btn_ensure).performClick();
		// The given code leaves the list, and on the server it moves from user 10001's batch to
		// user 10002's.
		assertTrue(waitFor(() -> codes.getAdapter().getCount() == 1));
		assertEquals("转赠成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("SN5000101"), snsOf("10002"));
		assertTrue(!snsOf("10001").contains("SN5000101"));

		// back: the codes left go back to the detail, which counts them
		give.onBackPressed();
		Intent left = shadowOf(give).getResultIntent();
		List<DiscountCouponNewSnInfoResp> rest = (List<DiscountCouponNewSnInfoResp>) left.getSerializableExtra("datas");
		assertEquals("SN5000102", rest.get(0).getSn());
		// The detail counts the codes it gets back, so usable drops from 2 to 1 and shows at once,
		// with no wait.
		shadowOf(detail).receiveResult(giving, shadowOf(give).getResultCode(), left);
		assertTrue(shows(detail, "可用(1)"));
	}

	@Test
	public void givingNeedsAMobileAndATickedCode() {
		login();
		ArrayList<DiscountCouponNewSnInfoResp> codes = new ArrayList<>();
		DiscountCouponNewSnInfoResp sn = new DiscountCouponNewSnInfoResp();
		sn.setSn("SN5000102");
		codes.add(sn);
		Activity give = start(DiscountCouponNewGiveToActivity.class, new Intent().putExtra("datas", codes));
		// The checks run in order, the mobile first and then a ticked code. The toast names the
		// first one that fails.
		give.findViewById(R.id.btn_ensure).performClick();
		assertEquals(give.getString(R.string.txt_check_mobile), ShadowToast.getTextOfLatestToast());
		((TextView) give.findViewById(R.id.et_content)).setText("13800000002");
		give.findViewById(R.id.btn_ensure).performClick();
		// A number alone is not enough. With no code ticked nothing is given, so SN5000102 stays
		// with user 10001.
		assertEquals("请选择要转增优惠码", ShadowToast.getTextOfLatestToast());
		assertTrue(snsOf("10001").contains("SN5000102"));
	}
}
