/*
 * Drives the door-access detail screens across two accounts. One account logs in and acts on a
 * record reached from its list. Then a second account logs in, and the test checks its screens and
 * the server's records. open finds a list row by either party's name through row and returns the
 * screen that the click starts. grantorList opens the list of applications and grants only after
 * the community label is filled. Each test depends on its login order, because the second login
 * sees the changes the first one made on the server.
 */
package com.lantebex.zhb.activity;

import static com.lantebex.zhb.activity.DoorAccessTest.list;
import static com.lantebex.zhb.activity.DoorAccessTest.rows;
import static com.lantebex.zhb.activity.DoorAccessTest.startDoorControl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.server.StandInServer;

import org.junit.Test;

/** One application or authorization: approve or refuse it, apply again, cancel and grant again. */
public class DoorDetailTest extends AppTestBase {

	/** Clicks the row of the list whose record is from fromname to toname, and shows the screen it starts. */
	static Activity open(Activity a, String who) {
		ListView rows = list(a);
		// The list fills asynchronously, so the row is waited for before its position is read
		// again; without this, row would return -1 and the click below would fail.
		assertTrue(waitFor(() -> row(rows, who) >= 0));
		int pos = row(rows, who);
		// The row view is built from the adapter, so the item listener gets a view, position and
		// id as a real tap passes them.
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
		return next(a);
	}

	/**
	 * Scans the adapter and returns the first row whose record has who as sender or recipient, or
	 * -1 if none does; items that are not records are skipped by the instanceof check, and with
	 * duplicates the lowest position wins.
	 */
	static int row(ListView rows, String who) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object r = rows.getItemAtPosition(i);
			if (r instanceof AuthorizationListResp && (who.equals(((AuthorizationListResp) r).getFromname())
					|| who.equals(((AuthorizationListResp) r).getToname()))) {
				return i;
			}
		}
		return -1;
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if id is not a TextView, and NullPointerException if the
		// screen has no such view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The grantor's own list of applications and grants, with its communities loaded. */
	static DoorControlActivity grantorList() {
		DoorControlActivity a = startDoorControl();
		// A non-empty community label is the sign that communities have loaded, so the list button
		// is not clicked against an empty list.
		assertTrue(waitFor(() -> text(a, R.id.tv_community).length() > 0));
		a.findViewById(R.id.btn_authorization_list).performClick();
		return a;
	}

	@Test
	public void ownerApprovesAnApplicationAndTheApplicantSeesItGranted() {
		login("13800000002", "654321");
		Activity approve = open(grantorList(), "王五");
		assertEquals(DoorControlAuthorizationApproveActivity.class, approve.getClass());
		assertEquals("批复", text(approve, R.id.txt_title));
		assertEquals("王五", text(approve, R.id.tv_name));
		assertEquals("幸福小区", text(approve, R.id.tv_community));
		// The 7-day period is chosen before approving, which is why the applicant's row is later
		// expected to show the 7-day text.
		approve.findViewById(R.id.btn_7_day).performClick();
		approve.findViewById(R.id.btn_pass).performClick();
		assertTrue(waitFor(approve::isFinishing));
		// RESULT_OK is the result the list that started the screen receives on return.
		assertEquals(Activity.RESULT_OK, shadowOf(approve).getResultCode());

		// The second account now reads the approval stored on the server above.
		login("13800000003", "111111");
		DoorControlActivity applicant = startDoorControl();
		ListView rows = list(applicant);
		assertTrue(waitFor(() -> rows(rows).contains("7天")));
		Activity detail = open(applicant, "李四");
		assertEquals("授权详情", text(detail, R.id.txt_title));
		assertEquals("通过", text(detail, R.id.tv_status));
		assertEquals("幸福小区", text(detail, R.id.tv_community));
		// A granted application leaves the applicant no cancel button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel).getVisibility());
		ListView history = detail.findViewById(R.id.listview);
		// Both the new approved entry and the earlier unanswered one are listed, so approving adds
		// to the history rather than replacing it.
		assertTrue(waitFor(() -> rows(history).contains("通过") && rows(history).contains("未批复")));
	}

	@Test
	public void refusedApplicantAppliesAgain() {
		login("13800000002", "654321");
		Activity approve = open(grantorList(), "王五");
		approve.findViewById(R.id.btn_reject).performClick();
		assertTrue(waitFor(approve::isFinishing));

		login("13800000003", "111111");
		Activity detail = open(startDoorControl(), "李四");
		assertEquals(DoorControlApplyforDetailActivity.class, detail.getClass());
		assertEquals("申请详情", text(detail, R.id.txt_title));
		assertEquals("拒绝", text(detail, R.id.tv_status));
		ListView history = detail.findViewById(R.id.listview);
		assertTrue(waitFor(() -> rows(history).contains("拒绝") && rows(history).contains("未批复")));
		// For a refused application, the button with the cancel id is relabelled to apply again.
		TextView again = detail.findViewById(R.id.btn_cancel);
		assertEquals("再次申请", again.getText().toString());
		again.performClick();
		assertTrue(waitFor(detail::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// After reapplying, the application between the two accounts is undeleted and has three
		// history entries: the two listed above plus the new one.
		JsonObject application = DoorAccessTest.record(server, "10002", "10003", "1");
		assertEquals("0", StandInServer.str(application, "isdeleted"));
		assertEquals(3, application.getAsJsonArray("history").size());
	}

	@Test
	public void ownerCancelsAnAuthorizationAndGrantsItAgain() {
		login();
		DoorControlActivity owner = grantorList();
		Activity detail = open(owner, "王五");
		assertEquals(DoorControlAuthorizationDetailActivity.class, detail.getClass());
		assertEquals("通过", text(detail, R.id.tv_status));
		assertEquals("永久", text(detail, R.id.tv_type));
		detail.findViewById(R.id.btn_cancel).performClick();
		assertTrue(waitFor(detail::isFinishing));
		// Cancelling marks grant 7001 deleted on the server rather than removing it.
		JsonObject grant = server.find("authorizations", "id", "7001");
		assertEquals("1", StandInServer.str(grant, "isdeleted"));

		// Robolectric does not pass results between activities by itself, so the detail's OK
		// result is handed to the owner's list by hand, making it reload and show the grant as
		// expired.
		shadowOf(owner).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> rows(list(owner)).contains("已失效")));
		Activity expired = open(owner, "王五");
		assertEquals("再次授权", text(expired, R.id.btn_cancel));
		expired.findViewById(R.id.btn_cancel).performClick();
		Activity again = next(expired);
		assertEquals("再次授权", text(again, R.id.txt_title));
		assertEquals("幸福小区", text(again, R.id.tv_community));
		again.findViewById(R.id.btn_1_year).performClick();
		again.findViewById(R.id.btn_ensure).performClick();
		assertTrue(waitFor(again::isFinishing));
		// After granting again with the one-year choice, the record read before the cancel is
		// checked for isdeleted back at 0 and usertype at 5.
		assertEquals("0", StandInServer.str(grant, "isdeleted"));
		assertEquals("5", StandInServer.str(grant, "usertype"));
	}
}
