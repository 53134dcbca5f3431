/*
 * Robolectric tests for jobs that need a logged-in account: changing the password or mobile,
 * editing the profile, setting an avatar from camera or album, sharing, and logging out. Each test
 * logs in through AppTestBase, drives the screen with AccountLoginTest's helpers, and waits for
 * the fake server to answer. It then compares the local preferences with the server's records.
 * Camera, album and clip screens are played by the test, which builds their result intents and
 * passes them to receiveResult.
 */
package com.lantebex.zhb.activity;

import static com.lantebex.zhb.activity.AccountLoginTest.click;
import static com.lantebex.zhb.activity.AccountLoginTest.loginError;
import static com.lantebex.zhb.activity.AccountLoginTest.touch;
import static com.lantebex.zhb.activity.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logged-in account jobs: password, mobile, profile and avatar, logout. */
public class AccountProfileTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void changesThePasswordAndRefusesAWrongOldOne() {
		login();
		Activity a = start(AccountChangePswActivity.class, new Intent(app, AccountChangePswActivity.class));
		// A wrong old password is tried first, then the right one is typed on the same still-open
		// screen.
		type(a, R.id.edit_oldpsw, "111111");
		type(a, R.id.edit_newpsw, "abcdef");
		click(a, R.id.btn_change_psw);
		assertTrue(waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());

		type(a, R.id.edit_oldpsw, "123456");
		click(a, R.id.btn_change_psw);
		assertTrue(waitFor(a::isFinishing));
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertNull(loginError("13800000001", "abcdef"));
	}

	@Test
	public void changesTheMobileWithACodeSentToTheNewNumber() {
		login();
		// A remembered entry for the old mobile is saved first, so the test can check it is moved
		// to the new number.
		RememberEntity remembered = new RememberEntity();
		remembered.setAdmin("13800000001");
		remembered.setPsw("123456");
		SharePreferenceHelper.saveRememberEntiy(app, remembered);
		Activity a = start(ChangeMobileActivity.class, new Intent(app, ChangeMobileActivity.class));
		type(a, R.id.edit_new_mobile, "13900000007");
		click(a, R.id.btn_code);
		// The code goes to the new number, while the old number is typed only as confirmation.
		assertTrue(waitFor(() -> server.smsCodes.containsKey("13900000007")));
		type(a, R.id.edit_old_mobile, "13800000001");
		type(a, R.id.edit_code, server.smsCodes.get("13900000007"));
		click(a, R.id.btn_tel_submit);

		assertTrue(waitFor(a::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000007", SharePreferenceHelper.GetAccount(app).getMobile());
		assertEquals("13900000007", SharePreferenceHelper.GetRememberEntity(app).getAdmin());
		assertNull(loginError("13900000007", "123456"));
	}

	@Test
	public void savesNicknameGenderAndBirthday() {
		login();
		Activity a = start(PersonalMessageActivity.class, new Intent(app, PersonalMessageActivity.class));
		// The mobile is shown with its middle four digits masked.
		assertEquals("138****0001", ((TextView) a.findViewById(R.id.txt_mobile)).getText().toString());
		type(a, R.id.edit_name, "张小三");
		click(a, R.id.txt_gender);
		// Choosing the woman row sets the text here and is stored as gender "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_woman).performClick();
		assertEquals("女", ((TextView) a.findViewById(R.id.txt_gender)).getText().toString());
		click(a, R.id.txt_birthdays);
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1992 - 1900);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(9);
		picker.findViewById(R.id.btnEnsure).performClick();
		click(a, R.id.btn_update);

		assertTrue(waitFor(a::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Account stored = SharePreferenceHelper.GetAccount(app);
		assertEquals("张小三", stored.getRealname());
		assertEquals("2", stored.getGender());
		assertEquals("1992-01-10", stored.getBirthday());
		JsonObject onServer = server.find("accounts", "cid", "10001");
		assertEquals("张小三", onServer.get("realname").getAsString());
		// The server record keeps its mobile; only the edited fields change.
		assertEquals("13800000001", onServer.get("mobile").getAsString());
	}

	@Test
	public void uploadsAClippedPhotoAsTheAvatar() throws Exception {
		login();
		PersonalMessageActivity a = start(PersonalMessageActivity.class, new Intent(app, PersonalMessageActivity.class));
		click(a, R.id.rl_icon);
		// Item 0 of the avatar dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera takes a picture into the file the screen named
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera: a 400×300 JPEG is written to the file the screen asked for.
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// The result intent is empty because the picture is already in that file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Intent toClip = shadowOf(a).getNextStartedActivity();
		assertEquals(ClipingActivity.class.getName(), toClip.getComponent().getClassName());
		// Runs the clip screen on the intent the app built and submits its default crop.
		Activity clip = start(ClipingActivity.class, toClip);
		click(clip, R.id.btn_submit);
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		// Hands the clip's result to the profile screen, which uploads it.
		shadowOf(a).receiveResult(toClip, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

		assertTrue(waitFor(() -> "更新头像成功".equals(ShadowToast.getTextOfLatestToast())));
		String iconurl = SharePreferenceHelper.GetAccount(app).getIconurl();
		// The new avatar address is the same locally and on the server.
		assertEquals(iconurl, server.find("accounts", "cid", "10001").get("iconurl").getAsString());
		byte[] sent = Base64.getDecoder().decode(server.find("account_avatars", "iconurl", iconurl).get("data").getAsString());
		// The fake server stores the upload Base64-encoded. Its first two bytes are the JPEG
		// start-of-image marker.
		assertEquals((byte) 0xFF, sent[0]);
		assertEquals((byte) 0xD8, sent[1]);
	}

	@Test
	public void takesTheAvatarFromTheAlbumAndRefusesASmallPicture() throws Exception {
		login();
		PersonalMessageActivity a = start(PersonalMessageActivity.class, new Intent(app, PersonalMessageActivity.class));
		// Item 1 is the album. A 150-pixel square is tried first and a 300-pixel square second.
		for (int side : new int[] {150, 300}) {
			click(a, R.id.rl_icon);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent album = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, album.getAction());
			shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(albumPicture(side, side)));
		}
		// The small picture is refused with a toast and starts nothing.
		assertTrue(ShadowToast.showedToast("图片过小，请重新选择图片"));
		Intent toClip = shadowOf(a).getNextStartedActivity();
		assertEquals(ClipingActivity.class.getName(), toClip.getComponent().getClassName());
		assertTrue(toClip.getStringExtra("bitmap").endsWith(".jpg"));
		// Only the 300-pixel pick reached the clip screen, so no further start is queued.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sharesTheAppAndLogsOutFromThePersonalTab() {
		login();
		Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		ListView msgs = ((PullToRefreshListView) main.findViewById(R.id.message_list)).getRefreshableView();
		// Waits for the first user's messages to load and the unread dot to show before leaving
		// the tab.
		assertTrue(waitFor(() -> msgs.getAdapter().getCount() == 1 + 5 && main.findViewById(R.id.img_countread).isShown()));
		settle();
		// Clears earlier starts so the next started activity is the one logout opens.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.personal_layout);
		// sharing the app sends its download address
		main.findViewById(R.id.rl_share).performClick();
		// Sharing shows a dialog whose message ends with the download address.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("http://town.service.example/download/weitown"));
		main.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

		// Logout clears the token both on the server and locally, then opens the login screen.
		assertTrue(waitFor(() -> !server.find("accounts", "cid", "10001").has("token")));
		assertFalse(SharePreferenceHelper.IsLogin(app));
		assertEquals("", SharePreferenceHelper.getToken(app));
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// another user logs in there: the messages and the unread dot are theirs (none)
		logInOnScreen(main, toLogin, "13800000009", "999999");
		assertTrue(waitFor(() -> msgs.getAdapter().getCount() == 1 && main.findViewById(R.id.img_countread).getVisibility() == View.GONE));
		// and the first user's come back with the first user, once
		settle();
		click(main, R.id.personal_layout);
		main.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		logInOnScreen(main, shadowOf(main).getNextStartedActivity(), "13800000001", "123456");
		assertTrue(waitFor(() -> msgs.getAdapter().getCount() == 1 + 5));
		settle();
		// Checked again after settling, so a late duplicate load would show up as extra rows.
		assertEquals(1 + 5, msgs.getAdapter().getCount());
	}

	/** Logs in on the login screen the app opened, which hands its result back. */
	private static void logInOnScreen(Activity main, Intent toLogin, String mobile, String password) {
		// Built from the app's own intent, so the result delivered below answers that exact
		// request.
		ActivityController<AccountLoginActivity> c = Robolectric.buildActivity(AccountLoginActivity.class, toLogin).setup();
		Activity login = c.get();
		type(login, R.id.edit_mobile, mobile);
		type(login, R.id.edit_pwd, password);
		touch(login, R.id.btn_login);
		assertTrue(waitFor(login::isFinishing));
		// The login screen is destroyed before its result is handed to main, as the system would
		// do once it finishes.
		c.pause().stop().destroy();
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
	}
}
