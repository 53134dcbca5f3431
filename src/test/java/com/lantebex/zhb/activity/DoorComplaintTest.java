/*
 * Drives ComplaintActivity for community 20001: its phone line, the history list, adding a
 * suggestion with a photo, and rating a complaint. Results are checked against the server's
 * "complaints" records. The list and detail screens change only when handed a RESULT_OK result.
 * The tests deliver it with receiveResult after the child screen has done its work.
 */
package com.lantebex.zhb.activity;

import static com.lantebex.zhb.activity.DoorRepairTest.attachFromAlbum;
import static com.lantebex.zhb.activity.DoorRepairTest.click;
import static com.lantebex.zhb.activity.DoorRepairTest.fromHome;
import static com.lantebex.zhb.activity.DoorRepairTest.text;
import static com.lantebex.zhb.activity.DoorRepairTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lantebex.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Complaints and suggestions: the history and the call, adding one with a photo, its detail and rating. */
public class DoorComplaintTest extends AppTestBase {

	static Activity complaints() {
		// fromHome builds the start intent with the community id, name and office phone the screen
		// shows.
		return start(ComplaintActivity.class, fromHome(ComplaintActivity.class, "20001", "幸福小区", "010-65550001"));
	}

	@Test
	public void residentCallsTheOfficeAndMakesASuggestionWithAPicture() throws Exception {
		login();
		Activity home = complaints();
		assertEquals("立即拨打010-65550001", text(home, R.id.tv_tel));
		home.findViewById(R.id.lin_tel).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65550001", dial.getDataString());
		ListView history = home.findViewById(R.id.listview);
		// The history holds one complaint at start and has no extra row, so the first record is at
		// position 0.
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 1));

		home.findViewById(R.id.rl_suggestion).performClick();
		Activity add = next(home);
		assertEquals("建议", text(add, R.id.txt_title));
		assertEquals("幸福小区", text(add, R.id.tv_community));
		add.findViewById(R.id.btn_submit).performClick();
		// An empty description is refused before anything is sent.
		assertEquals("请填写描述信息", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("小区里多装几个快递柜");
		attachFromAlbum(add);
		add.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JsonObject suggestion = server.find("complaints", "content", "小区里多装几个快递柜");
		assertEquals("2", StandInServer.str(suggestion, "type"));
		assertEquals("20001", StandInServer.str(suggestion, "communityid"));
		// type "2" marks a suggestion, and an imagesize above 0 shows the attached photo reached
		// the server.
		assertTrue(suggestion.get("imagesize").getAsInt() > 0);

		shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 2));
		// After the result the list grows to two, with the new suggestion first, numbered with its
		// server id.
		assertTrue(texts(history.getAdapter().getView(0, null, history)).contains("建议编号：" + StandInServer.str(suggestion, "id")));
	}

	@Test
	public void complaintDetailIsRatedSatisfiedAndLeavesTheList() {
		login();
		Activity home = complaints();
		ListView history = home.findViewById(R.id.listview);
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 1));
		click(history, 0);
		Activity detail = next(home);
		assertEquals("投诉", text(detail, R.id.txt_title));
		assertEquals("楼道堆放杂物", text(detail, R.id.tv_content));
		assertEquals("幸福小区", text(detail, R.id.tv_community));

		detail.findViewById(R.id.btn_comment).performClick();
		Activity rate = next(detail);
		assertEquals("投诉建议评价", text(rate, R.id.txt_title));
		// Submitted with no choice made, the rating is stored as satisfied "1".
		rate.findViewById(R.id.btn_submit).performClick();
		waitForToast("评价成功");
		assertEquals("1", StandInServer.str(server.find("complaints", "id", "9001"), "satisfied"));

		shadowOf(detail).receiveResult(rate.getIntent(), Activity.RESULT_OK, null);
		// A RESULT_OK from the rating closes the detail. Once home gets its result, the rated
		// complaint leaves the history.
		assertTrue(detail.isFinishing());
		shadowOf(home).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 0));
	}
}
