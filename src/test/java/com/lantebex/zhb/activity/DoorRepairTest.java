/*
 * Tests the repair screens opened from the home grid. It covers the community's phone line and
 * history, filing a personal or a public repair through pickers and a photo, the order of checks
 * on submit, and a repair's photo zoom and rating. The helpers play the system's part. pick hands
 * a picker's result back to the form, while attachFromAlbum and attachPhoto answer the image
 * chooser's album or camera intent. Results between screens are always delivered by hand with
 * receiveResult, and after that the repair home reloads its history.
 */
package com.lantebex.zhb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Repairs: the community's number, the history, reporting one (with a photo), its detail and rating. */
public class DoorRepairTest extends AppTestBase {

	/** The home grid starts these screens with its current community. */
	static Intent fromHome(Class<?> cls, String bid, String name, String tel) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// The community extra is set only for a non-null bid; with null the screen starts with no
		// current community, which the public-repair test relies on.
		if (bid != null) {
			CommunityAllResp c = new CommunityAllResp();
			c.setBid(bid);
			c.setName(name);
			c.setTel(tel);
			i.putExtra("currentCommunity", c);
		}
		return i;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(ListView l, int pos) {
		// The view comes from the adapter, so the list's item listener gets the same arguments a
		// real tap passes.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	/** Picks row pos of a picker screen the form started, and hands its result back to the form. */
	static void pick(Activity form, int pos) {
		Activity picker = next(form);
		ListView l = picker.findViewById(R.id.listview);
		// The picker loads its rows asynchronously; waiting until it has more than pos rows keeps
		// the click from indexing past the end.
		assertTrue(waitFor(() -> l.getAdapter().getCount() > pos));
		click(l, pos);
		// Picking a row finishes the picker at once, with no wait.
		assertTrue(picker.isFinishing());
		// The picker's own result code and data are forwarded, so the form gets exactly what the
		// picker set.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks a picture from the album through the form's ImageDialogHelper. */
	static void attachFromAlbum(Activity form) throws Exception {
		form.findViewById(R.id.iv_add).performClick();
		// Item 1 of the chooser dialog is the album and item 0 the camera, as the two helpers use
		// them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album's answer is a RESULT_OK whose data is the address of a 40 by 30 picture, which
		// the form reads from the returned intent.
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(albumPicture(40, 30)));
	}

	/** Takes a photo through the form's ImageDialogHelper: the camera writes a JPEG where the app asked. */
	static void attachPhoto(Activity form) throws Exception {
		form.findViewById(R.id.iv_add).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// starting it moved the output address into the intent's clip data, as Android does
		File out = new File(camera.getClipData().getItemAt(0).getUri().getPath());
		// A real 40 by 30 JPEG is written to that path so the form finds a readable picture there;
		// the result carries no data, since the camera's output is the file itself.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void waitForToast(String text) {
		// Submitting is asynchronous, so the latest toast is polled, and the expected text becomes
		// the failure message if it never appears.
		assertTrue(text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void residentReportsAPersonalRepairWithAPhoto() throws Exception {
		login();
		// The tel extra is empty, so the phone line shown must come from the server for community
		// 20001.
		Activity home = start(RepairActivity.class, fromHome(RepairActivity.class, "20001", "幸福小区", ""));
		assertTrue(waitFor(() -> text(home, R.id.tv_tel).equals("立即拨打010-65550001")));
		ListView history = home.findViewById(R.id.listview);
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 1));

		home.findViewById(R.id.rl_personal).performClick();
		Activity add = next(home);
		assertEquals("个人维修", text(add, R.id.txt_title));
		assertEquals("幸福小区", text(add, R.id.tv_community));
		EditText unit = add.findViewById(R.id.et_unit);
		// The unit field is filled in later from the server's remembered unit, so the test waits
		// for that before changing it.
		assertTrue(waitFor(() -> "1栋101".equals(unit.getText().toString())));
		unit.setText("1栋102");
		add.findViewById(R.id.rl_type).performClick();
		pick(add, 1);
		assertEquals("门窗", text(add, R.id.tv_type));
		((EditText) add.findViewById(R.id.et_content)).setText("卧室窗户关不严");
		attachPhoto(add);
		add.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		JsonObject repair = server.find("repairs", "content", "卧室窗户关不严");
		// The server stores the picked type as subtype, the edited unit, and a non-zero image size
		// from the attached photo.
		assertEquals("202", StandInServer.str(repair, "subtype"));
		assertEquals("1栋102", StandInServer.str(repair, "unit"));
		assertTrue(repair.get("imagesize").getAsInt() > 0);
		// The edited unit is also saved as the account's remembered unit.
		assertEquals("1栋102", StandInServer.str(server.find("repair_units", "cid", "10001"), "unit"));
		shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		// Delivering the form's OK result makes the home reload, and the new repair brings the
		// history to two.
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 2));
	}

	@Test
	public void publicRepairNeedsACommunityATypeAndAText() {
		login();
		Activity home = start(RepairActivity.class, fromHome(RepairActivity.class, null, null, null));
		// Without a community, the phone line is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.lin_tel).getVisibility());
		home.findViewById(R.id.rl_public).performClick();
		Activity add = next(home);
		assertEquals("公共维修", text(add, R.id.txt_title));
		assertEquals(View.GONE, add.findViewById(R.id.lin_unit).getVisibility());
		View submit = add.findViewById(R.id.btn_submit);
		// Submit checks community, then type, then description, and shows one message at a time;
		// each message is read right after the click, so these checks run before any server call.
		submit.performClick();
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.rl_community).performClick();
		pick(add, 1);
		assertEquals("阳光花园", text(add, R.id.tv_community));
		submit.performClick();
		assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.rl_type).performClick();
		pick(add, 0);
		submit.performClick();
		assertEquals("请填写描述信息", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions reached the server: it still holds only the one existing
		// repair.
		assertEquals(1, server.list("repairs").size());

		((EditText) add.findViewById(R.id.et_content)).setText("3号楼电梯停运");
		submit.performClick();
		waitForToast("提交成功");
		JsonObject repair = server.find("repairs", "content", "3号楼电梯停运");
		assertEquals("20002", StandInServer.str(repair, "communityid"));
		assertEquals("电梯", StandInServer.str(repair, "typename"));
		// Without a photo, image is stored empty, and picker row 1 gave community 20002.
		assertEquals("", StandInServer.str(repair, "image"));
	}

	@Test
	public void repairDetailZoomsItsPhotoAndAnUnsatisfiedRatingNeedsAReason() {
		login();
		Activity home = start(RepairActivity.class, fromHome(RepairActivity.class, "20001", "幸福小区", "010-65550001"));
		ListView history = home.findViewById(R.id.listview);
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 1));
		click(history, 0);
		Activity detail = next(home);
		assertEquals("个人维修", text(detail, R.id.txt_title));
		assertEquals("水电", text(detail, R.id.tv_type));
		assertEquals("1栋101", text(detail, R.id.tv_unit));
		assertEquals("厨房水管漏水", text(detail, R.id.tv_content));
		// The image row shows because repair 8001 has a photo, and tapping it opens the zoom
		// screen with the photo's full address.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_iv_add).getVisibility());
		detail.findViewById(R.id.iv_add).performClick();
		Activity zoom = next(detail);
		assertEquals(ImageViewZoomActivity.class, zoom.getClass());
		assertTrue(zoom.getIntent().getStringExtra("imageurl").endsWith("/upload/repairs/8001.jpg"));

		detail.findViewById(R.id.btn_comment).performClick();
		Activity rate = next(detail);
		assertEquals("维修评价", text(rate, R.id.txt_title));
		rate.findViewById(R.id.tv_unsatisfy).performClick();
		rate.findViewById(R.id.btn_submit).performClick();
		assertEquals("请说明不满意原因", ShadowToast.getTextOfLatestToast());
		// An unsatisfied rating without a reason is refused locally, so the record still has no
		// satisfied field.
		assertFalse(server.find("repairs", "id", "8001").has("satisfied"));
		((EditText) rate.findViewById(R.id.et_comment)).setText("师傅来晚了两天");
		rate.findViewById(R.id.btn_submit).performClick();
		waitForToast("评价成功");
		JsonObject repair = server.find("repairs", "id", "8001");
		// The unsatisfied choice is stored in satisfied, and the text in reason.
		assertEquals("2", StandInServer.str(repair, "satisfied"));
		assertEquals("师傅来晚了两天", StandInServer.str(repair, "reason"));

		// The rating's OK result finishes the detail, and the detail's result then reloads the
		// home, after which the history is empty.
		shadowOf(detail).receiveResult(rate.getIntent(), Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		shadowOf(home).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> history.getAdapter().getCount() == 0));
	}
}
