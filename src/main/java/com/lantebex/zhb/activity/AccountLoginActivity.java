/*
 * Signs the user in with a mobile number and password, and leads to registration, password
 * recovery and the invitation-code screen, each started for a result. Two TextWatchers keep the
 * shared mobile and pwd fields current and enable the login button only while both hold non-blank
 * text. A successful login, a successful registration or a successful invitation/third-party login
 * all return RESULT_OK with an isNewRegLogin extra and finish. To cancel, back must be pressed
 * twice within two seconds. The ISLOGINACTIVITY preference flag is set in onResume and cleared in
 * onPause and onDestroy; an instance that resumes while the flag is already 1 finishes itself.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.R;

/**
 * 登录
 */
public class AccountLoginActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final static int INTENT_REG = 1;
    private final static int INTENT_FORGET_PSW = 2;
    private final static int INTENT_INVITATION_PSW = 3;

    private Button btnRemember, btn_login;
    private TextView txt_reg, txt_forget_pwd, txt_code;

    private EditText edit_mobile, edit_pwd;
    /**
     * Copies of the field text, written by the TextWatchers and overwritten with trimmed values in
     * doLogin; both stay null until their field first changes.
     */
    private String mobile, pwd;

    private Intent intent;

    private LinearLayout reg_layout;
    private AccountService accountService;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Set by the first back press and cleared by mHandler 2000 ms later or in onResume.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_activity);
        prepareView();
        prepareData();
    }

    private void prepareView() {
        // Resets login_error to 0 each time the screen is created; doLogin sets it to 1 on
        // success.
        SharePreferenceHelper.setIntValue(getApplicationContext(), "login_error", 0);

        txt_code = (TextView) findViewById(R.id.txt_code);
        txt_code.setOnTouchListener(this);
        txt_reg = (TextView) findViewById(R.id.txt_reg);
        txt_reg.setOnTouchListener(this);
        txt_forget_pwd = (TextView) findViewById(R.id.txt_forget_pwd);
        txt_forget_pwd.setOnTouchListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnTouchListener(this);
        btn_login.setSelected(false);
        // A disabled view does not pass touches to its OnTouchListener, so doLogin cannot run
        // until the watchers enable the button.
        btn_login.setEnabled(false);
        btnRemember = (Button) findViewById(R.id.btnRemember);
        btnRemember.setOnTouchListener(this);

        reg_layout = (LinearLayout) findViewById(R.id.reg_layout);

        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobile = s.toString();
                txt_reg.setSelected(false);
                txt_code.setSelected(false);
                // pwd is null until the password field first changes, so typing only a mobile
                // number, e.g. "138", keeps the button disabled.
                if (pwd != null) {
                    if (mobile.trim().length() >= 1 && pwd.trim().length() >= 1) {
                        btn_login.setEnabled(true);
                        btn_login.setSelected(true);
                    } else {
                        btn_login.setSelected(false);
                        btn_login.setEnabled(false);
                    }
                } else {
                    btn_login.setSelected(false);
                    btn_login.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                pwd = s.toString();

                txt_reg.setSelected(false);
                txt_code.setSelected(false);

                if (mobile != null) {
                    if (mobile.length() >= 1 && pwd.trim().length() >= 1) {
                        btn_login.setSelected(true);
                        btn_login.setEnabled(true);
                        txt_reg.setSelected(false);
                        txt_code.setSelected(false);
                    } else {
                        btn_login.setSelected(false);
                        btn_login.setEnabled(false);
                    }
                } else {
                    btn_login.setSelected(false);
                    btn_login.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void prepareData() {
        // Restored values go through setText, which fires both TextWatchers, so saved non-blank
        // values enable the login button straight away.
        if (SharePreferenceHelper.getRememberMe(getApplicationContext())) {
            btnRemember.setSelected(true);
            RememberEntity entity = SharePreferenceHelper.GetRememberEntity(getApplicationContext());
            if (entity != null) {
                edit_mobile.setText(entity.getAdmin());
                edit_pwd.setText(entity.getPsw());
            }
        } else {
            btnRemember.setSelected(false);
        }
    }

    private void doLogin() {
        if (accountService == null) {
            accountService = new AccountService(getApplicationContext());
        }

        // The trimmed values are what is sent and what is saved in the RememberEntity on success.
        mobile = edit_mobile.getText().toString().trim();
        pwd = edit_pwd.getText().toString().trim();

        showLoading("登录中...");
        accountService.Login(mobile, pwd, new PostRecordResponseListener() {
            @Override
            public void onFinish(String succString) {
                SharePreferenceHelper.setIntValue(getApplicationContext(), "login_error", 1);
                hideLoading();
                RememberEntity entity = new RememberEntity();
                entity.setAdmin(mobile);
                // The mobile number is always saved; the password only when remember-me is
                // selected, otherwise an empty string.
                entity.setPsw(btnRemember.isSelected() ? pwd : "");
                // Writes 1 for this screen's own login; the invitation-code screen writes 2 or 3.
                SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 1);
                SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), entity);

                Intent intent = new Intent();
                // false separates an ordinary login from the registration path, which sends true.
                intent.putExtra("isNewRegLogin", false);
                setResult(Activity.RESULT_OK, intent);
                AccountLoginActivity.this.finish();
            }

            @Override
            public void onFailed(String failString) {
                hideLoading();
                // Re-enables the button after a failure; an empty failure message shows no toast.
                btn_login.setSelected(true);
                btn_login.setEnabled(true);
                if (!StringUtils.isEmpty(failString)) {
                    ToastHelper.showMsg(getApplicationContext(), failString, false);
                }
            }
        });
    }

    private void rememberMe() {
        // Flips and persists the choice; turning it off also clears any saved entity by saving
        // null.
        btnRemember.setSelected(!btnRemember.isSelected());
        SharePreferenceHelper.updateRememberMe(btnRemember.isSelected(), getApplicationContext());
        if (!btnRemember.isSelected()) {
            SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Actions fire on ACTION_UP rather than through click listeners, and the two links also
        // switch reg_layout's background on ACTION_DOWN to show which one is pressed.
        switch (v.getId()) {
            case R.id.btn_login:// 登录
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doLogin();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.txt_reg:// 注册
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        reg_layout.setBackgroundResource(R.drawable.login_registration_preb);
                        txt_reg.setSelected(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        reg_layout.setBackgroundResource(R.drawable.login_registration);
                        // 这里一定要初始化为false 否则会一直存在选择效果
                        txt_reg.setSelected(false);
                        txt_code.setSelected(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        reg_layout.setBackgroundResource(R.drawable.login_registration);
                        // 这里一定要初始化为false 否则会一直存在选择效果
                        txt_reg.setSelected(false);
                        txt_code.setSelected(false);
                        intent = new Intent(this, AccountRegActivity.class);
                        startActivityForResult(intent, INTENT_REG);
                        break;
                    default:
                        break;
                }
                break;
            // This case has no default branch; other actions simply fall through to the break.
            case R.id.txt_code:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        reg_layout.setBackgroundResource(R.drawable.login_registration_prea);
                        txt_code.setSelected(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        reg_layout.setBackgroundResource(R.drawable.login_registration);
                        // 这里一定要初始化为false 否则会一直存在选择效果
                        txt_reg.setSelected(false);
                        txt_code.setSelected(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        reg_layout.setBackgroundResource(R.drawable.login_registration);
                        // 这里一定要初始化为false 否则会一直存在选择效果
                        txt_reg.setSelected(false);
                        txt_code.setSelected(false);
                        intent = new Intent(this, AccountInvitationCodeLoginActivity.class);
                        startActivityForResult(intent, INTENT_INVITATION_PSW);

                        break;
                }

                break;
            case R.id.btnRemember:// 记住密码
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        rememberMe();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.txt_forget_pwd:// 忘记密码
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        intent = new Intent(this, AccountForgetPswActivity.class);
                        startActivityForResult(intent, INTENT_FORGET_PSW);
                        break;
                    default:
                        break;
                }
                break;
        }
        // Returning true consumes every event for these views, so no default click or press
        // handling runs on them.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REG) {
            // A successful registration closes this screen as logged in, with isNewRegLogin true.
            if (resultCode == Activity.RESULT_OK) {
                // 注册成功后直接返回
                Intent intent = new Intent();
                intent.putExtra("isNewRegLogin", true);
                setResult(Activity.RESULT_OK, intent);
                AccountLoginActivity.this.finish();
            }
        } else if (requestCode == INTENT_FORGET_PSW) {
            // The recovery screen's result code is not checked; any mobile or psw it returns is
            // filled in, and setText fires the watchers so the button state follows.
            if (data != null) {
                String mobile = data.getExtras().getString("mobile");
                String psw = data.getExtras().getString("psw");

                if (mobile != null) {
                    edit_mobile.setText(mobile);
                }
                if (psw != null) {
                    edit_pwd.setText(psw);
                }

            }
        } else if (requestCode == INTENT_INVITATION_PSW && resultCode == Activity.RESULT_OK) {// 邀请码或第三方登录成功
            // Invitation-code or third-party success is passed on to the caller as an ordinary
            // login.
            Intent intent = new Intent();
            intent.putExtra("isNewRegLogin", false);
            setResult(Activity.RESULT_OK, intent);
            AccountLoginActivity.this.finish();
        }
    }

    // 为了实现连续点击两次back退出的功能
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doubleBackToExitPressedOnce = false;
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // 登录页已在前台则关闭本页，否则做标记
        int isloginactivity = SharePreferenceHelper.getIntValue(getApplicationContext(), "ISLOGINACTIVITY");

        // A value of 1 here means another instance was marked as showing and not yet cleared, so
        // this one closes.
        if (isloginactivity == 1) {
            finish();
        } else {
            SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 1);
        }
        // Clears a pending first press so that returning to the screen starts a fresh double-back
        // window.
        doubleBackToExitPressedOnce = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开页面时，清除登录页标记
        SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面结束的时候，清除登录页标记
        SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 0);
    }

    @Override
    void backClicked() {
        if (!isShowingLoading()) {
            // A second press within the window allows the back, with RESULT_CANCELED as this
            // screen's result.
            if (doubleBackToExitPressedOnce) {
                isBackAllowed = true;
                setResult(Activity.RESULT_CANCELED);
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            // After 2000 ms mHandler clears the flag, so a second press after that only starts the
            // window again.
            mHandler.sendEmptyMessageDelayed(0, 2000);
            ToastHelper.showMsg(AccountLoginActivity.this, getString(R.string.exit_press_back_twice_message), false);
        } else {
            // While loading, back only hides the indicator and does not start the double-press
            // window.
            hideLoading();
        }

    }
}
