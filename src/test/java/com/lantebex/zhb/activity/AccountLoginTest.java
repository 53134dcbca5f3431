/*
 * Robolectric tests for registration, login by password, invitation code or another account, and
 * password reset. The screens run against the fake server that AppTestBase provides; SMS codes are
 * read from its smsCodes map and stored records from server.find. Each test types into fields,
 * clicks or touches buttons, and waits with waitFor for the network answer. It then checks the
 * resulting toast, activity result, stored preferences and server records. The static helpers are
 * package-visible so AccountProfileTest imports them.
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
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in (password, invitation code, other account), forgotten password. */
public class AccountLoginTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Sets the text directly, with no key events, so text watchers see a single change.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The login screen's controls answer touches, not clicks. */
	static void touch(Activity a, int id) {
		// Sends one ACTION_UP at (0,0) with time 0, which is enough for controls that act on touch
		// release.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** What the server answers a login with these credentials: null when it succeeds. */
	static String loginError(String mobile, String password) {
		// Slot 0 is set on success and slot 1 holds the failure message. An array is used because
		// the anonymous listener can only change captured variables through an effectively final
		// reference.
		String[] out = {null, null};
		new AccountService(RuntimeEnvironment.getApplication()).Login(mobile, password, new PostRecordResponseListener() {
			@Override
			public void onFinish(String msg) {
				out[0] = "ok";
			}

			@Override
			public void onFailed(String msg) {
				out[1] = msg;
			}
		});
		// Waits until either callback has fired, then returns null on success or the server's
		// message.
		assertTrue(waitFor(() -> out[0] != null || out[1] != null));
		return out[1];
	}

	private String sentCode(String mobile) {
		// Waits until the fake server has recorded a code for this number, so the code typed next
		// is the one really sent.
		assertTrue(waitFor(() -> server.smsCodes.containsKey(mobile)));
		return server.smsCodes.get(mobile);
	}

	@Test
	public void registersWithSmsCodeAndDetailsThenLogsIn() {
		// Starts the first registration screen and drives it through to the details screen.
		AccountRegActivity reg = start(AccountRegActivity.class, new Intent(app, AccountRegActivity.class));
		// before any code is sent, the hint offers to get one
		assertEquals("收不到验证码？点此获取", ((TextView) reg.findViewById(R.id.txt_code_hint)).getText().toString());
		type(reg, R.id.edit_mobile, "13900000009");
		click(reg, R.id.txt_code_hint);
		// The code from the fake server is typed on this same screen.
		type(reg, R.id.edit_code, sentCode("13900000009"));
		// the code comes to this screen: no second registration screen opens
		assertNull(shadowOf(reg).getNextStartedActivity());
		click(reg, R.id.btn_reg);
		// Registering opens the details screen asynchronously, so the test waits before taking it.
		assertTrue(waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null));
		Activity next = next(reg);
		assertEquals(AccountRegNextActivity.class, next.getClass());

		type(next, R.id.edit_name, "王五");
		type(next, R.id.edit_pwd, "abcdef");
		click(next, R.id.btn_sex_women);
		click(next, R.id.txtBirthday);
		// Tapping the birthday opens a wheel date picker dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1995 - 1900);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
		picker.findViewById(R.id.btnEnsure).performClick();
		// Year index 95 gives 1995, month index 2 gives 03, and day index 14 gives 15, as this
		// assertion shows.
		assertEquals("1995-03-15", ((TextView) next.findViewById(R.id.txtBirthday)).getText().toString());
		click(next, R.id.btn_submit);

		assertTrue(waitFor(next::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
		assertTrue(SharePreferenceHelper.IsLogin(app));
		assertEquals("王五", SharePreferenceHelper.GetAccount(app).getRealname());
		JsonObject a = server.find("accounts", "mobile", "13900000009");
		// Picking the women button is stored as gender "2".
		assertEquals("2", a.get("gender").getAsString());
		assertEquals("1995-03-15", a.get("birthday").getAsString());
		// A fresh login with the new password succeeds.
		assertNull(loginError("13900000009", "abcdef"));
	}

	@Test
	public void registrationStopsAtARegisteredMobileOrAWrongCode() {
		AccountRegActivity reg = start(AccountRegActivity.class, new Intent(app, AccountRegActivity.class));
		type(reg, R.id.edit_mobile, "13800000001");
		click(reg, R.id.btn_code);
		// A mobile already on the server is refused before any code is sent, and the code button
		// stays enabled for another try.
		assertTrue(waitFor(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(reg.findViewById(R.id.btn_code).isEnabled());

		type(reg, R.id.edit_mobile, "13900000008");
		click(reg, R.id.btn_code);
		// Chooses whichever of two codes differs from the one sent, so the code typed is always
		// wrong.
		String wrong = sentCode("13900000008").equals("1111") ? "2222" : "1111";
		type(reg, R.id.edit_code, wrong);
		click(reg, R.id.btn_reg);
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void logsInAndRemembersTheEntryForNextTime() {
		ActivityController<AccountLoginActivity> c = Robolectric.buildActivity(AccountLoginActivity.class,
				new Intent(app, AccountLoginActivity.class)).setup();
		AccountLoginActivity login = c.get();
		// Remember is selected by default, so the entry is saved without touching it.
		assertTrue(login.findViewById(R.id.btnRemember).isSelected());
		type(login, R.id.edit_mobile, "13800000001");
		type(login, R.id.edit_pwd, "123456");
		touch(login, R.id.btn_login);

		assertTrue(waitFor(login::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(SharePreferenceHelper.IsLogin(app));
		assertEquals("10001", SharePreferenceHelper.GetAccount(app).getCid());
		// Tearing the first screen down lets the second start fresh and read only the saved entry.
		c.pause().stop().destroy();

		AccountLoginActivity again = start(AccountLoginActivity.class, new Intent(app, AccountLoginActivity.class));
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.edit_mobile)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.edit_pwd)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheReasonAndStays() {
		AccountLoginActivity login = start(AccountLoginActivity.class, new Intent(app, AccountLoginActivity.class));
		type(login, R.id.edit_mobile, "13800000001");
		type(login, R.id.edit_pwd, "000000");
		touch(login, R.id.btn_login);
		assertTrue(waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertFalse(SharePreferenceHelper.IsLogin(app));
	}

	@Test
	public void logsInWithAnInvitationCode() {
		AccountLoginActivity login = start(AccountLoginActivity.class, new Intent(app, AccountLoginActivity.class));
		// The invitation-code link answers a touch and opens the code screen.
		touch(login, R.id.txt_code);
		Activity code = next(login);
		type(code, R.id.edit_code, "LS1002");
		click(code, R.id.btn_code_login);
		assertTrue(waitFor(code::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
		assertEquals("李四", SharePreferenceHelper.GetAccount(app).getRealname());
	}

	@Test
	public void logsInWithAnotherAccountsNameAndPassword() {
		Activity code = start(AccountInvitationCodeLoginActivity.class,
				new Intent(app, AccountInvitationCodeLoginActivity.class));
		// btn_third switches the code screen to account-name and password login.
		click(code, R.id.btn_third);
		type(code, R.id.edit_mobile, "zhangsan");
		type(code, R.id.edit_pwd, "999999");
		click(code, R.id.btn_code_login);
		// A wrong password shows the reason and keeps the screen open, so the same screen is
		// retried with the right one.
		assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		type(code, R.id.edit_pwd, "123456");
		click(code, R.id.btn_code_login);
		assertTrue(waitFor(code::isFinishing));
		assertEquals("10001", SharePreferenceHelper.GetAccount(app).getCid());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		AccountForgetPswActivity forget = start(AccountForgetPswActivity.class,
				new Intent(app, AccountForgetPswActivity.class));
		type(forget, R.id.edit_mobile, "13800000002");
		click(forget, R.id.btn_code);
		type(forget, R.id.edit_code, sentCode("13800000002"));
		type(forget, R.id.edit_new_psw, "newpass1");
		click(forget, R.id.btn_psw_submit);

		assertTrue(waitFor(forget::isFinishing));
		Intent back = shadowOf(forget).getResultIntent();
		assertEquals("13800000002", back.getStringExtra("mobile"));
		assertEquals("newpass1", back.getStringExtra("psw"));
		// The new password now works, and a different one is refused.
		assertNull(loginError("13800000002", "newpass1"));
		assertNotNull(loginError("13800000002", "654321"));
	}
}
