/*
 * Lets the user change their password. Both fields must hold 6 to 16 characters and must differ.
 * Then the pair goes to AccountService.getResetPassword while a loading indicator is shown. On
 * success the returned message is shown and the screen closes. On failure the message is shown and
 * the form stays open for another try.
 */
package com.lantebex.zhb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/** 修改密码 **/
public class AccountChangePswActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnBack;
	private TextView txt_title;
	private Button btn_change_psw;

	private EditText edit_oldpsw;
	private EditText edit_newpsw;

	private AccountService accountService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_psw_activity);
		prepareView();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("修改密码");

		btn_change_psw = (Button) findViewById(R.id.btn_change_psw);
		btn_change_psw.setOnClickListener(this);

		edit_oldpsw = (EditText) findViewById(R.id.edit_oldpsw);
		edit_newpsw = (EditText) findViewById(R.id.edit_newpsw);
	}

	private void setChangePsw() {
		String oldpsw = edit_oldpsw.getText().toString();
		String newpsw = edit_newpsw.getText().toString();

		// The checks run in order and stop at the first failure. A 5-character old password
		// reports only the old-password message, even if the new one is also invalid. Length
		// counts characters, so 16 passes and 17 fails.
		if (StringUtils.isEmpty(oldpsw) || oldpsw.length()<6 ||oldpsw.length()>16) {
			ToastHelper.showMsg(getApplicationContext(), "请输入6-16位的旧密码", false);
		}else if (StringUtils.isEmpty(newpsw) || newpsw.length()<6 ||newpsw.length()>16) {
			ToastHelper.showMsg(getApplicationContext(), "请输入6-16位的新密码", false);
		}else if (oldpsw.equals(newpsw)) {
			ToastHelper.showMsg(getApplicationContext(), "新密码不能与旧密码相同", false);
		}else {
			// The service is created on the first submit that passes validation and is reused for
			// later attempts.
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			showLoading("保存中...");
			accountService.getResetPassword(oldpsw, newpsw, new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					// Both callbacks hide the loading indicator shown just before the request, so
					// it never stays up after a reply.
					hideLoading();
					ToastHelper.showMsg(AccountChangePswActivity.this, succString, false);
					finish();
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(AccountChangePswActivity.this, failString, false);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_psw:
			setChangePsw();
			break;
		case R.id.btnBack:
			this.finish();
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
