/*
 * Lets the user sign in either with a six-character invitation code or with an account and
 * password, using two tab buttons to switch between the forms. The isInvitation flag is set by the
 * tabs in onClick and decides which login method the shared confirm button calls. Both paths
 * create one AccountService on first use, show a loading indicator and, on success, store a
 * path-specific FIRST_LOGIN_SUCCEED value, return RESULT_OK and finish. On failure they hide the
 * indicator and toast the returned message.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.R;

public class AccountInvitationCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    /** 返回按钮 */
    private Button btnBack;
    /** 标题 */
    private TextView txt_title;
    /** 邀请码 */
    private EditText edit_code;
    /** 手机号码 */
    private EditText edit_mobile;
    /** 密码 */
    private EditText edit_pwd;
    /** 邀请码登录 */
    private Button btn_invitation;
    /** 第三方登陆 */
    private Button btn_third;
    /** 登陆 */
    private Button btn_code_login;
    /** 邀请码登陆layout */
    private RelativeLayout rl_invitation;
    /** 第三方登陆layout */
    private LinearLayout li_third;

    /**
     * Starts true to match the invitation tab preselected in prepareView; the two tab cases in
     * onClick keep it in step with which form is shown.
     */
    private boolean isInvitation = true;
    /**
     * Created on the first login attempt and then reused by both login paths.
     */
    private AccountService accountService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_invitationcode_login_activity);
        prepareView();
    }

    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("第三方登录");

        btn_invitation = (Button) findViewById(R.id.btn_invitation);
        btn_invitation.setOnClickListener(this);
        // Only the selection state is set here; the two forms keep the visibility the layout gives
        // them until a tab is tapped.
        btn_invitation.setSelected(true);

        rl_invitation = (RelativeLayout) findViewById(R.id.rl_invitation);
        edit_code = (EditText) findViewById(R.id.edit_code);

        btn_third = (Button) findViewById(R.id.btn_third);
        btn_third.setOnClickListener(this);

        li_third = (LinearLayout) findViewById(R.id.li_third);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);

        btn_code_login = (Button) findViewById(R.id.btn_code_login);
        btn_code_login.setOnClickListener(this);
    }

    /**
     * 邀请码登陆
     */
    private void doInvitationCodeLogin() {
        String str_code = edit_code.getText().toString();

        // Rejects any code whose length is not exactly six, e.g. "12345" or "1234567", before any
        // request is made; which characters it contains is not checked.
        if (StringUtils.isEmpty(str_code) || str_code.length() != 6) {
            ToastHelper.showMsg(this, "请输入有效邀请码", false);
            return;
        }

        // 登陆邀请码
        if (accountService == null) {
            accountService = new AccountService(getApplicationContext());
        }
        showLoading("登录中...");
        accountService.invitationCodeLogin(str_code, new PostRecordResponseListener() {
            @Override
            public void onFinish(String succString) {
                hideLoading();

                // Writes 2 for the invitation-code path; colorLogin writes 3 and
                // AccountLoginActivity writes 1 for its own login.
                SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 2);
                // AccountLoginActivity treats RESULT_OK from this screen as a finished login and
                // closes itself with it.
                AccountInvitationCodeLoginActivity.this.setResult(Activity.RESULT_OK);
                AccountInvitationCodeLoginActivity.this.finish();
            }

            @Override
            public void onFailed(String failString) {
                hideLoading();
                ToastHelper.showMsg(AccountInvitationCodeLoginActivity.this, failString, false);
            }
        });
    }

    /**
     * 第三方登陆
     */
    private void colorLogin() {
        String username = edit_mobile.getText().toString();
        String password = edit_pwd.getText().toString();
        // The checks run in order, so only the first empty field is reported; both values are sent
        // untrimmed.
        if (StringUtils.isEmpty(username)) {
            ToastHelper.showMsg(this, "请输入账号", false);
        } else if (StringUtils.isEmpty(password)) {
            ToastHelper.showMsg(this, "请输入密码", false);
        } else {
            if (accountService == null) {
                accountService = new AccountService(getApplicationContext());
            }
            showLoading("登录中...");
            accountService.colorLogin(username, password, new PostRecordResponseListener() {
                @Override
                public void onFinish(String succString) {
                    hideLoading();

                    // Writes 3 for the account-and-password path.
                    SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 3);
                    AccountInvitationCodeLoginActivity.this.setResult(Activity.RESULT_OK);
                    AccountInvitationCodeLoginActivity.this.finish();
                }

                @Override
                public void onFailed(String failString) {
                    hideLoading();
                    ToastHelper.showMsg(AccountInvitationCodeLoginActivity.this, failString, false);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The two tab cases only swap selection, visibility and the confirm button's label; only
        // btn_code_login starts a request, chosen by isInvitation.
        switch (v.getId()) {
            case R.id.btn_invitation:// 邀请码登陆
                isInvitation = true;
                btn_invitation.setSelected(true);
                btn_third.setSelected(false);
                rl_invitation.setVisibility(View.VISIBLE);
                li_third.setVisibility(View.GONE);
                btn_code_login.setText("确定");
                break;
            case R.id.btn_third:// 第三方登陆
                isInvitation = false;
                btn_invitation.setSelected(false);
                btn_third.setSelected(true);
                rl_invitation.setVisibility(View.GONE);
                li_third.setVisibility(View.VISIBLE);
                btn_code_login.setText("登陆");
                break;
            case R.id.btn_code_login:
                if (isInvitation) {
                    doInvitationCodeLogin();
                } else {
                    colorLogin();
                }
                break;
            case R.id.btnBack:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    void backClicked() {
        // A back press while loading only hides the indicator, and nothing here cancels the
        // pending request, so its callback can still finish the screen.
        if (isShowingLoading()) {
            hideLoading();
        } else {
            isBackAllowed = true;
        }
    }
}
