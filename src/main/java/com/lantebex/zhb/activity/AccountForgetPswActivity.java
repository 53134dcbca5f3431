/*
 * Resets a forgotten password by phone. The user asks for an SMS code, then submits mobile, code
 * and new password to AccountService. An SmsContent observer is registered on the SMS content URI
 * when the screen is created and is given the code field and a main-thread Handler. Asking for a
 * code locks the mobile field and the button for a 60-second countdown, and a failed request
 * unlocks them early. On success the mobile and new password go back to the caller as the activity
 * result, and onDestroy unregisters the observer.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.helper.SmsContent;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/** 忘记密码 **/
public class AccountForgetPswActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnBack;
	private TextView txt_title;
	private Button btn_code;// 获取短信验证码
	private Button btn_psw_submit;// 提交重置密码

	private EditText edit_mobile;
	private EditText edit_code;
	private EditText edit_new_psw;// 新密码
	private CountDownTimer countDownTimer;
	
	private AccountService accountService;
	private SmsContent smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_psw_activity);
		prepareView();
		smsContent();
	}

	/** 对返回来的短信验证码进行处理 */
	private void smsContent() {
		smsObserver = new SmsContent(this, new Handler(), edit_code);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("找回密码");

		btn_code = (Button)findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);

		btn_psw_submit = (Button)findViewById(R.id.btn_psw_submit);
		btn_psw_submit.setOnClickListener(this);
		
		edit_mobile = (EditText)findViewById(R.id.edit_mobile);//手机号码
		edit_code = (EditText)findViewById(R.id.edit_code);//验证码
		edit_new_psw = (EditText)findViewById(R.id.edit_new_psw);//新密码
		
		// 获取验证码按钮的60秒倒计时
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left; integer division turns 59,600 ms into 59.
				btn_code.setText((millisUntilFinished / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the button and mobile field are unlocked and the
				// button's label and background are restored.
				btn_code.setEnabled(true);
				edit_mobile.setEnabled(true);
				btn_code.setText("获取验证码");
				btn_code.setBackgroundResource(R.drawable.registration_verification);
			}
		};
	}

	/** 获取短信验证码 */
	private void sendCheckCode() {
		// 获取手机号码
		String mobile = edit_mobile.getText().toString();
		// Only length is checked, so any 11-character text passes. An empty field gets its own
		// message first.
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
		} else if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码", false);
		} else {
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			// 倒计时期间禁用按钮和手机号输入
			btn_code.setEnabled(false);
			edit_mobile.setEnabled(false);
			btn_code.setBackgroundResource(R.drawable.registration_verification_pre);
			// 启动计时器
			countDownTimer.start();
			
			accountService.getForgetSMSCode(mobile, new PostRecordResponseListener() {
				@Override
				public void onFinish(String succString) {
					hideLoading();
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(AccountForgetPswActivity.this, failString, false);
					
					// A failed request unlocks the button and mobile field at once instead of
					// waiting for the countdown.
					btn_code.setEnabled(true);
					edit_mobile.setEnabled(true);
					btn_code.setText("获取验证码");
					btn_code.setBackgroundResource(R.drawable.registration_verification);
				}
			});
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPsw() {
		final String mobile = edit_mobile.getText().toString();//手机号码
		final String newPwd = edit_new_psw.getText().toString();//新的密码
		String code = edit_code.getText().toString();// 获取验证码
		// Here mobile is only checked for being empty, not for 11 digits. The password needs at
		// least 6 characters and has no upper limit, unlike the change-password screen.
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(this, "请输入11位手机号码", false);
		} else if (StringUtils.isEmpty(code)) {
			ToastHelper.showMsg(this, "请输入验证码", false);
		} else if (newPwd.length() == 0) {
			ToastHelper.showMsg(getApplicationContext(), "请输入密码", false);
		} else if (newPwd.length() < 6) {
			ToastHelper.showMsg(getApplicationContext(), "密码不能少于6位！", false);
		} else {
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			showLoading("提交中...");
			accountService.getForgetPassword(code, mobile, newPwd, new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					hideLoading();
					
					// The caller reads the mobile from extra "mobile" and the new password from
					// extra "psw", with result code 0.
					Intent data = new Intent();
					data.putExtra("mobile", mobile);
					data.putExtra("psw", newPwd);
					setResult(0, data);
					finish();
				}
				
				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(AccountForgetPswActivity.this, failString,  false);
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsObserver != null) {
			this.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			sendCheckCode();
			break;
		case R.id.btn_psw_submit:
			resetPsw();
			break;
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
