/*
 * Drives DoorControlActivity for three users against the server's "authorizations" records. A
 * resident picks one of their communities and grants a mobile permanent access. A visitor cannot
 * grant, but applies to a mobile that is typed in or picked from contacts. An application to a
 * user without granting rights is refused. The static helpers read the screen's list without
 * relying on layout, and record() finds the server record a grant or application made.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Door access: the communities one may grant in, authorizing a mobile, applying for access. */
public class DoorAccessTest extends AppTestBase {

	static DoorControlActivity startDoorControl() {
		return start(DoorControlActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorControlActivity.class));
	}

	/**
	 * The data list sits inside the pull-to-refresh view.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefershListView1)).getRefreshableView();
	}

	/** The texts the list's rows (headers left out) show, made by its adapter: the list may not be laid out yet. */
	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<>();
		// Starts after the header rows and stops before the footer rows, so only data rows are
		// read.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			out.addAll(texts(l.getAdapter().getView(i, null, l)));
		}
		return out;
	}

	/** How many records the list holds (the pull-to-refresh list may add views of its own). */
	static int count(ListView l) {
		int n = 0;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Counts only items that are AuthorizationListResp, so rows the pull-to-refresh list
			// adds count for nothing.
			n += l.getItemAtPosition(i) instanceof AuthorizationListResp ? 1 : 0;
		}
		return n;
	}

	static JsonObject record(StandInServer s, String fromid, String toid, String type) {
		// All three fields must match. In these tests type "2" is a grant and "1" an application;
		// for an application fromid is the user asked and toid the applicant.
		return s.find("authorizations", o -> fromid.equals(StandInServer.str(o, "fromid"))
				&& toid.equals(StandInServer.str(o, "toid")) && type.equals(StandInServer.str(o, "type")));
	}

	@Test
	public void residentOfTwoCommunitiesAuthorizesAMobileForeverInTheOneChosen() {
		login("13800000002", "654321");
		DoorControlActivity a = startDoorControl();
		TextView community = a.findViewById(R.id.tv_community);
		// The first community is shown at start, and the arrow shows there is more than one to
		// choose from.
		assertTrue(waitFor(() -> "幸福小区".equals(community.getText().toString())));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_left_arrow).getVisibility());

		community.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView choices = d.findViewById(R.id.listview);
		assertEquals(2, choices.getAdapter().getCount());
		// Choosing index 1 switches the shown community, which becomes the grant's bid 20002.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertEquals("阳光花园", community.getText().toString());

		a.findViewById(R.id.btn_authorization).performClick();
		((EditText) a.findViewById(R.id.et_content)).setText("13800000003");
		// btn_forever makes the grant permanent, and the list below shows it as 永久.
		a.findViewById(R.id.btn_forever).performClick();
		a.findViewById(R.id.btn_ensure).performClick();
		assertTrue(waitFor(() -> record(server, "10002", "10003", "2") != null));
		JsonObject grant = record(server, "10002", "10003", "2");
		assertEquals("20002", StandInServer.str(grant, "bid"));
		assertEquals("1", StandInServer.str(grant, "usertype"));

		a.findViewById(R.id.btn_authorization_list).performClick();
		ListView rows = list(a);
		assertTrue(waitFor(() -> rows(rows).contains("永久")));
		assertTrue(rows(rows).contains("阳光花园"));
		assertTrue(rows(rows).contains("王五"));
	}

	@Test
	public void visitorCannotAuthorizeButAppliesToAMobilePickedFromContacts() {
		login("13800000003", "111111");
		DoorControlActivity a = startDoorControl();
		ListView rows = list(a);
		// The visitor's list holds two records at start, and the authorization list button is
		// hidden.
		assertTrue(waitFor(() -> count(rows) == 2));
		assertEquals(View.GONE, a.findViewById(R.id.btn_authorization_list).getVisibility());
		a.findViewById(R.id.btn_authorization).performClick();
		assertEquals("您不具有授权权限", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_apply_for).performClick();
		((EditText) a.findViewById(R.id.et_content)).setText("1380000");
		a.findViewById(R.id.btn_ensure).performClick();
		assertEquals(a.getString(R.string.apply_search_bite_remind), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_contact).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		// Hands back the contacts result directly, with a "tel" extra that fills the mobile field.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("tel", "13800000001"));
		assertEquals("13800000001", ((EditText) a.findViewById(R.id.et_content)).getText().toString());
		((EditText) a.findViewById(R.id.et_memo)).setText("想进幸福小区看朋友");
		a.findViewById(R.id.btn_ensure).performClick();

		// The new application adds a third record, shown as not yet replied.
		assertTrue(waitFor(() -> count(rows) == 3));
		JsonObject application = record(server, "10001", "10003", "1");
		assertNotNull(application);
		assertEquals("想进幸福小区看朋友", StandInServer.str(application, "memo"));
		assertTrue(rows(rows).contains(a.getString(R.string.apply_status_unreply)));
	}

	@Test
	public void applyingToSomeoneWhoCannotGrantIsRefused() {
		login("13800000001", "123456");
		DoorControlActivity a = startDoorControl();
		settle();
		a.findViewById(R.id.btn_apply_for).performClick();
		((EditText) a.findViewById(R.id.et_content)).setText("13800000003");
		a.findViewById(R.id.btn_ensure).performClick();
		// The refusal comes from the server's answer, so the test waits for the toast. No
		// application record is written.
		assertTrue(waitFor(() -> "对方不具有授权权限".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, record(server, "10003", "10001", "1"));
	}
}
