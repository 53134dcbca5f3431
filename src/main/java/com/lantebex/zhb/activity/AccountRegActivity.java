/*
 * Runs the first registration step: the user enters a mobile number, asks for an SMS code through
 * AccountService, then submits the number and code for server verification. onClick routes taps to
 * sendCheckCode, getSMSVerfyCode or doReg. The send path locks the code button and number field
 * until the request fails or the 60-second CountDownTimer finishes. A content observer on the SMS
 * provider is registered in onCreate and released in onDestroy together with the timer. Once
 * verification succeeds, the number goes to AccountRegNextActivity, and an OK result from it
 * closes this screen as well.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.helper.SmsContent;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountRegActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AccountRegNextActivity; onActivityResult matches on it to recognise that
     * the second step has returned.
     */
    private final static int INTENT_REGNEXT = 1;

    private Button btn_reg;
    private Button btnBack;
    private Button btn_code;
    private AccountService accountService;
    private EditText edit_mobile;
    private EditText edit_code;
    private TextView txt_title;
    private TextView txt_code_hint;
    private RelativeLayout rl_code_hint;
    private CountDownTimer countDownTimer;
    /**
     * Kept so that onDestroy can unregister the exact observer instance that smsContent
     * registered.
     */
    private SmsContent smsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_reg_activity);
        prepareView();
        // Runs after prepareView because the observer is built with edit_code, which is only
        // assigned there.
        smsContent();
    }

    /**
     * 监听短信，自动填写验证码
     */
    private void smsContent() {
        SmsContent content = new SmsContent(AccountRegActivity.this,
                new Handler(), edit_code);
        smsObserver = content;
        // Passing true also delivers changes on descendant URIs under the SMS root, so this one
        // registration covers newly arriving messages.
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
    }

    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("注册");

        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_reg.setOnClickListener(this);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_code.setOnClickListener(this);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_code = (EditText) findViewById(R.id.edit_code);

        txt_code_hint = (TextView) findViewById(R.id.txt_code_hint);
        txt_code_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        txt_code_hint.setOnClickListener(this);
        rl_code_hint = (RelativeLayout) findViewById(R.id.rl_code_hint);
        rl_code_hint.setOnClickListener(this);

        // Counts 60 seconds in 1-second ticks. It is started only from the success callback of
        // getSMSCode, so the resend lock lasts a full minute after the server accepts the request.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns the remaining milliseconds into whole seconds; for
                // example, 58,900 ms shows as 58.
                btn_code.setText(millisUntilFinished / 1000 + "秒后重新发送");
            }

            @Override
            public void onFinish() {
                // Undoes the lock that sendCheckCode applied, so the number can be edited and a
                // new code requested.
                btn_code.setEnabled(true);
                edit_mobile.setEnabled(true);
                btn_code.setText("验证码");
                btn_code.setBackgroundResource(R.drawable.registration_verification);
                rl_code_hint.setVisibility(View.GONE);
            }
        };
    }

    /**
     * 发送验证码
     */
    private void sendCheckCode() {
        final String mobile = edit_mobile.getText().toString();
        rl_code_hint.setVisibility(View.GONE);

        // Only emptiness is checked here; unlike getSMSVerfyCode and doReg, this path applies no
        // 11-digit length rule before sending.
        if (StringUtils.isEmpty(mobile)) {
            ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
        } else {
            // AccountService is created on first use and then shared by all three request paths in
            // this activity.
            if (accountService == null) {
                accountService = new AccountService(getApplicationContext());
            }
            // The button and number are locked before the request so repeated taps cannot send
            // several codes. onFailed unlocks them, while onFinish leaves them locked until the
            // timer ends.
            btn_code.setEnabled(false);
            edit_mobile.setEnabled(false);
            btn_code.setBackgroundResource(R.drawable.registration_verification_pre);
            accountService.getSMSCode(mobile, new PostRecordResponseListener() {
                @Override
                public void onFinish(String succString) {
                    hideLoading();
                    countDownTimer.start();
                    rl_code_hint.setVisibility(View.GONE);
                }

                @Override
                public void onFailed(String failString) {
                    hideLoading();
                    ToastHelper.showMsg(AccountRegActivity.this, failString,
                            false);
                    btn_code.setEnabled(true);
                    edit_mobile.setEnabled(true);
                    btn_code.setBackgroundResource(R.drawable.registration_verification);
                }
            });
        }
    }

    /**
     * 获取验证码
     */
    private void getSMSVerfyCode() {
        final String mobile = edit_mobile.getText().toString();

        if (StringUtils.isEmpty(mobile)) {
            ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
        } else if (mobile.length() != 11) {
            ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码", false);
        } else {
            if (accountService == null) {
                accountService = new AccountService(getApplicationContext());
            }

            // Called from the hint row. On success it only hides the hint and leaves the timer and
            // button state unchanged.
            accountService.getSMSVerfyCode(mobile, new PostRecordResponseListener() {
                @Override
                public void onFinish(String succString) {
                    rl_code_hint.setVisibility(View.GONE);
                }

                @Override
                public void onFailed(String failString) {

                }
            });
        }
    }

    /**
     * 下一步注册
     */
    private void doReg() {
        final String code = edit_code.getText().toString();
        final String mobile = edit_mobile.getText().toString();

        // The checks run in order and stop at the first failure. For example, a 10-digit number
        // reports the 11-digit message even when the code is also empty.
        if (StringUtils.isEmpty(mobile)) {
            ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
        } else if (mobile.length() != 11) {
            ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码", false);
        } else if (StringUtils.isEmpty(code)) {
            ToastHelper.showMsg(getApplicationContext(), "请输入验证码", false);
        } else if (code.length() != 4) {
            ToastHelper.showMsg(getApplicationContext(), "请输入4位数字", false);
        } else {
            if (accountService == null) {
                accountService = new AccountService(getApplicationContext());
            }
            accountService.getCheckSMSCheckCode(mobile, code, new PostRecordResponseListener() {
                @Override
                public void onFinish(String succString) {
                    // Only the mobile number is forwarded; the verified code stays in this
                    // activity.
                    Intent intent = new Intent(AccountRegActivity.this, AccountRegNextActivity.class);
                    intent.putExtra("mobile", mobile);// 电话
                    startActivityForResult(intent, INTENT_REGNEXT);
                }

                @Override
                public void onFailed(String failString) {
                    ToastHelper.showMsg(getApplicationContext(), failString,
                            false);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_code:
                sendCheckCode();
                break;
            // The hint text and the row that contains it trigger the same request.
            case R.id.txt_code_hint:
            case R.id.rl_code_hint:
                getSMSVerfyCode();
                break;
            case R.id.btn_reg:
                doReg();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from updating views of a destroyed
        // activity. Unregistering stops the SMS observer from outliving the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The next step's result code and data are first passed on to this activity's caller. On
        // RESULT_OK they are replaced by a plain RESULT_OK and this screen finishes, so both
        // registration screens close together.
        setResult(resultCode, data);

        if (requestCode == INTENT_REGNEXT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    void backClicked() {
        // While the loading dialog is up, a back press only hides it. Otherwise isBackAllowed is
        // set, so BaseActivity.onBackPressed carries out the default back.
        if (isShowingLoading()) {
            hideLoading();
        } else {
            isBackAllowed = true;
        }
    }
}
