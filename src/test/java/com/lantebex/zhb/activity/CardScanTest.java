/*
 * Tests the scan tab end to end. CaptureActivity reads the scanned text either from its EXTRA_TEXT
 * intent extra or from the system property of that name, and next() then yields the result screen
 * it started for that text. scan() passes the extra, while the first test sets the property,
 * because MainActivity opens the scanner without extras. Each result screen is confirmed through
 * its button and dialog. The tests then check toasts, the screen's result code and the server
 * collections that changed, using card() to find the logged-in account's card at a shop.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.app.entity.DoorInfoCacheResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.server.StandInServer;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The scan tab: the scanned text opens the result screen it names, which works on to its end. */
public class CardScanTest extends AppTestBase {

	@After
	public void forgetScan() {
		// Clears the property so a scan text set in one test cannot reach the scanner in the next.
		System.clearProperty(CaptureActivity.EXTRA_TEXT);
	}

	/** The result screen the scanner opens for a scanned text. */
	static Activity scan(String text) {
		Activity capture = start(CaptureActivity.class, new Intent().putExtra(CaptureActivity.EXTRA_TEXT, text));
		// The scanner has already started its result screen during setup, and next() consumes that
		// intent.
		return next(capture);
	}

	/** The next intent a screen started for a result, when it opens the given screen. */
	static Intent startedForResult(Activity a, Class<?> cls) {
		ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		// Returns null when nothing was started for a result, or when the next one started opens
		// another class. Either way, the queued entry is consumed.
		return i != null && i.intent.getComponent().getClassName().equals(cls.getName()) ? i.intent : null;
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	static void confirmDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Presses the positive button of the most recent alert dialog, as a confirmation step.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	JsonObject card(String bid) {
		// The card of account 10001 at shop bid, or null when that account has none there.
		return server.find("cards", c -> "10001".equals(StandInServer.str(c, "cid")) && bid.equals(StandInServer.str(c, "bid")));
	}

	@Test
	public void scanTabConfirmsATransactionOnTheUsersCard() {
		login();
		// Set before MainActivity starts, because the scanner it opens reads the text from this
		// property.
		System.setProperty(CaptureActivity.EXTRA_TEXT, "http://pay.example/trs?tnum=T7001");
		Activity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.qr_layout).performClick();
		Activity capture = next(main);
		assertEquals(CaptureActivity.class, capture.getClass());
		Activity tx = next(capture);
		assertEquals(ScanResultTransactionActivity.class, tx.getClass());
		// The transaction loads asynchronously, so the test waits for the amount. The shop name
		// and the card balance are shown once that answer has arrived.
		assertTrue(waitFor(() -> shows(tx, "20.00")));
		assertTrue(shows(tx, "好味面馆"));
		assertTrue(shows(tx, "58.50"));

		tx.findViewById(R.id.btn_join).performClick();
		confirmDialog();
		assertTrue(waitFor(tx::isFinishing));
		assertEquals(tx.getString(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
		// The card's balance falls from 58.50 by the 20.00 paid, which gives 38.50 on the server.
		assertEquals("38.50", StandInServer.str(card("30001"), "amounts"));
		JsonObject t = server.find("card_transactions", "tnum", "T7001");
		assertEquals("1", StandInServer.str(t, "tstatus"));
		assertEquals("10001", StandInServer.str(t, "cid"));

		// Scanning an already confirmed tnum must be refused with a toast, and nothing is paid
		// twice.
		scan("tnum=T7001");
		assertTrue(waitFor(() -> "该交易已处理".equals(ShadowToast.getTextOfLatestToast())));

		// a second purchase: each one's detail shows its own figures and the balance it left
		Activity second = scan("tnum=T7003");
		// The second payment of 12.50 takes the balance from 38.50 to 26.00, as the expected rows
		// below state.
		assertTrue(waitFor(() -> shows(second, "12.50")));
		second.findViewById(R.id.btn_join).performClick();
		confirmDialog();
		assertTrue(waitFor(second::isFinishing));
		// deepCopy keeps the server's stored card free of the added businessinfo.
		JsonObject c = card("30001").deepCopy();
		c.add("businessinfo", server.find("shops", "bid", "30001"));
		Activity records = start(ConsumeRecordActivity.class, new Intent().putExtra("cardResp", server.gson.fromJson(c, CardResp.class)));
		ListView l = CardServicesTest.list(records, R.id.pullToRefershListView1);
		assertTrue(waitFor(() -> CardServicesTest.count(l) == 5));
		// Each entry holds the transaction id, the amount paid and the balance the card had left
		// after it.
		for (String[] p : new String[][] {{"60010", "20.00", "38.50"}, {"60012", "12.50", "26.00"}}) {
			int i = 0;
			// Row order follows the server's answer, so the row is located by its tid rather than
			// by a fixed position.
			while (!p[0].equals(((ConsumeListResp) CardServicesTest.item(l, i)).getTid())) {
				i++;
			}
			CardServicesTest.click(l, i);
			Activity detail = next(records);
			// The detail screen loads asynchronously. The balance is the wait condition, and the
			// other fields are read after it.
			assertTrue(waitFor(() -> p[2].equals(text(detail, R.id.balance))));
			assertEquals(p[1], text(detail, R.id.form_receivable));
			assertEquals(p[1], text(detail, R.id.form_officialReceipts));
			assertEquals("0.00", text(detail, R.id.form_privilege));
			assertEquals("0", text(detail, R.id.form_point));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void qrCodeTransactionAtANewShopFirstAddsTheCardThenGoesOn() {
		login();
		Activity tx = scan("Code=QR8001");
		Intent[] forMember = new Intent[1];
		// One-element array because the lambda can only capture effectively final variables.
		// waitFor's loop stores the intent it finds.
		assertTrue(waitFor(() -> (forMember[0] = startedForResult(tx, ScanResultMemberActivity.class)) != null));
		// Robolectric does not start screens opened for a result, so the member screen is started
		// by hand with that intent.
		Activity member = start(ScanResultMemberActivity.class, forMember[0]);
		assertTrue(waitFor(() -> shows(member, "阳光超市")));
		assertTrue(shows(member, "阳光街10号"));

		member.findViewById(R.id.btn_join).performClick();
		confirmDialog();
		assertTrue(waitFor(member::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
		assertNotNull(card("30003"));

		// Feeding RESULT_OK back to the transaction screen makes it go on to load the transaction
		// now that the card exists.
		shadowOf(tx).receiveResult(forMember[0], Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> shows(tx, "35.00")));
		assertTrue(shows(tx, "日用品"));
		tx.findViewById(R.id.btn_join).performClick();
		confirmDialog();
		assertTrue(waitFor(tx::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(tx).getResultCode());
		// The transaction behind this code is now tied to the logged-in account.
		assertEquals("10001", StandInServer.str(server.find("card_transactions", "tnum", "T7002"), "cid"));
	}

	@Test
	public void pointsTransactionTakesThePointsAndIsRecorded() {
		login();
		Activity tx = scan("ptnum=P7004");
		assertTrue(waitFor(() -> shows(tx, "30")));
		assertTrue(shows(tx, tx.getString(R.string.transaction_fragment_form_point)));
		tx.findViewById(R.id.btn_join).performClick();
		confirmDialog();
		assertTrue(waitFor(tx::isFinishing));
		// Taking 30 points leaves 90 on the card.
		assertEquals("90", StandInServer.str(card("30001"), "points"));
		assertNotNull(server.find("card_point_records", p -> "积分换卤蛋".equals(StandInServer.str(p, "content"))));
	}

	@Test
	public void temporaryCardIsShownBesideTheUsersCardAndClaimed() {
		login();
		Activity temp = scan("http://card.example/temp?bid=30001&tcid=91001");
		assertEquals(ScanResultTempActivity.class, temp.getClass());
		assertTrue(waitFor(() -> shows(temp, "张三")));
		// The test expects two point figures, 80 and 120, on this screen, shown side by side.
		assertTrue(shows(temp, "80"));
		assertTrue(shows(temp, "120"));

		temp.findViewById(R.id.btn_join).performClick();
		confirmDialog();
		assertTrue(waitFor(temp::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(temp).getResultCode());
		assertEquals(temp.getString(R.string.qr_receive_succ), ShadowToast.getTextOfLatestToast());
		// After claiming, the card holds 200 points, which is 80 plus 120. Its balance is 83.50,
		// which is 25.00 above the 58.50 the card starts with in the first test.
		assertEquals("200", StandInServer.str(card("30001"), "points"));
		assertEquals("83.50", StandInServer.str(card("30001"), "amounts"));
	}

	@Test
	public void scannedCouponIsTakenIntoMyCoupons() {
		login();
		Activity coupon = scan("coupon=92001");
		assertEquals(ScanResultCouponActivity.class, coupon.getClass());
		assertTrue(waitFor(() -> shows(coupon, "到店立减8元")));
		assertTrue(shows(coupon, "好味面馆"));

		coupon.findViewById(R.id.btn_receive).performClick();
		assertTrue(waitFor(coupon::isFinishing));
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		// After taking the coupon, the screen opens DiscountCouponNewActivity.
		assertEquals(DiscountCouponNewActivity.class.getName(),
				shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
		JsonObject mine = server.find("coupons", c -> "92001".equals(StandInServer.str(c, "couponid")));
		assertEquals("10001", StandInServer.str(mine, "cid"));
		// A single serial number is issued for the taken coupon.
		assertEquals(1, mine.getAsJsonArray("sns").size());
	}

	@Test
	public void doorIsOpenedAndKeptAsACommonDoor() {
		login();
		Activity door = scan("qrcode=DOOR-20001-E");
		assertEquals(ScanResultDoorOpenActivity.class, door.getClass());
		// The door screen first asks in a dialog, so the test waits until that dialog is showing.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(waitFor(() -> shows(door, "幸福小区东门")));
		Dialog asked = ShadowDialog.getLatestDialog();
		asked.findViewById(R.id.dialog_button_ok).performClick();
		// The OK button finishes the screen at once, so no wait is needed.
		assertTrue(door.isFinishing());
		// The opened door is stored in shared preferences under account 10001, and the test
		// expects it as the first entry.
		List<DoorInfoCacheResp> kept = SharePreferenceHelper.getDoorControl(RuntimeEnvironment.getApplication(), "10001");
		assertEquals("DOOR-20001-E", kept.get(0).getQrcode());
	}
}
