/*
 * Runs the second registration step: it collects name, password, gender, birthday and acceptance
 * of the user protocol, then submits them with the mobile number handed over by
 * AccountRegActivity. prepareView sets the defaults, male selected and protocol accepted. onClick
 * routes taps to the two toggles, the birthday picker and doReg. On a successful
 * AccountService.Reg call, the mobile and password are saved as a RememberEntity, a first-login
 * flag is stored, and RESULT_OK is returned so the caller closes too. backClicked first dismisses
 * any loading dialog before letting back through.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.GetDateTimeListener;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.DateTimePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 注册
 *
 */
public class AccountRegNextActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private TextView txtBirthday;
    private EditText edit_name;
    private EditText edit_pwd;
    private Button btn_submit;
    private Button btn_sex_man;
    private Button btn_sex_women;
    private RelativeLayout protocols_layout;
    private TextView txt_title;
    private TextView txt_user_protocols;// 用户协议
    private AccountService accountService;
    private Button btnProtocols;
    /**
     * Filled from the "mobile" extra in initDate; it is null if the activity was started without
     * that extra.
     */
    private String mobile;// 电话号码
    /**
     * Set in doReg and read again by the Reg success callback, which stores it in the
     * RememberEntity.
     */
    private String Psw;// 密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_regnext_activity);
        prepareView();
        initDate();
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        mobile = getIntent().getStringExtra("mobile");
    }

    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("注册");

        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
        txtBirthday.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setClickable(true);

        // 默认为男
        btn_sex_man = (Button) findViewById(R.id.btn_sex_man);
        btn_sex_man.setOnClickListener(this);
        // The two gender buttons start in opposite selected states, and onClick always flips both
        // together, so exactly one stays selected.
        btn_sex_man.setSelected(true);
        btn_sex_women = (Button) findViewById(R.id.btn_sex_women);
        btn_sex_women.setOnClickListener(this);
        btn_sex_women.setSelected(false);

        // 默认为选中协议
        btnProtocols = (Button) findViewById(R.id.btnProtocols);
        btnProtocols.setOnClickListener(this);
        btnProtocols.setSelected(true);
        protocols_layout = (RelativeLayout) findViewById(R.id.protocols_layout);
        protocols_layout.setOnClickListener(this);

        txt_user_protocols = (TextView) findViewById(R.id.txt_user_protocols);
        txt_user_protocols.setOnClickListener(this);
    }

    /**
     * 注册
     */
    private void doReg() {
        // Name and password are trimmed before the checks, so " abc12 " counts as 5 characters and
        // fails the 6-character minimum.
        Psw = edit_pwd.getText().toString().trim();
        String realname = edit_name.getText().toString().trim();
        // Birthday has no check of its own, so whatever text the view holds is sent, including an
        // empty string.
        String birthday = txtBirthday.getText().toString().trim();
        // Gender code defaults to "1" and changes to "2" only when the women button is selected.
        String gendar = "1";

        // Checks run as name, then password, then protocol. The first failure shows its toast and
        // nothing is sent to the server.
        if (realname.length() == 0) {
            ToastHelper.showMsg(getApplicationContext(), "请输入姓名", false);
        } else if (Psw.length() < 6) {
            ToastHelper.showMsg(getApplicationContext(), "请输入6位数以上密码", false);
        } else if (!btnProtocols.isSelected()) {
            ToastHelper.showMsg(getApplicationContext(), "只有接受用户协议才可以注册", false);
        } else {
            if (btn_sex_women.isSelected()) {
                gendar = "2";// 性别为女
            }
            // The loading dialog stays up until one of the callbacks hides it, and backClicked can
            // also dismiss it early.
            showLoading("提交中...");
            if (accountService == null) {
                accountService = new AccountService(getApplicationContext());
            }
            accountService.Reg(Psw, mobile, realname, gendar, birthday, new PostRecordResponseListener() {
                @Override
                public void onFinish(String succString) {
                    hideLoading();
                    RememberEntity entity = new RememberEntity();
                    entity.setAdmin(mobile);
                    entity.setPsw(Psw);
                    // 登陆成功
                    SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 1);
                    SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), entity);

                    // RESULT_OK makes AccountRegActivity.onActivityResult finish as well, closing
                    // the whole registration flow.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(String failString) {
                    hideLoading();
                    ToastHelper.showMsg(getApplicationContext(), failString,
                            false);
                }
            });
        }
    }

    /**
     * Opens a picker bounded by 1900 at the start and the current moment at the end. It starts on
     * the date already shown in txtBirthday if there is one, otherwise on today. The chosen date
     * is written back in DATE_FORMAT_DAY, the same format parsed here, so reopening the picker
     * starts on it.
     */
    private void setBirthdayDate() {
        Calendar startCalendar = Calendar.getInstance();// 当前日期
        Calendar showCalendar = Calendar.getInstance();// 设置日期
        Calendar endCalendar = Calendar.getInstance();// 当前日期

        // Only year, month and day are set; the time of day stays the value getInstance returned.
        startCalendar.set(1900, 1, 1);// 开始日期
        // 设置日期
        String dateString = txtBirthday.getText().toString();
        if (StringUtils.isNotEmpty(dateString)) {
            Date date = DateUtils.getDateString(dateString, DateUtils.DATE_FORMAT_DAY);
            showCalendar.setTime(date);
        }

        DateTimePickerDialog dialog = new DateTimePickerDialog(this, false, startCalendar, showCalendar, endCalendar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setGetDateTimeListener(new GetDateTimeListener() {
            @Override
            public void getDateTime(Calendar calendar) {
                txtBirthday.setText(DateUtils.getStringDate(calendar.getTime(), DateUtils.DATE_FORMAT_DAY));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_sex_man:
                // Tapping the already selected button does nothing. Tapping the other one flips
                // both; for example, with man selected, tapping women selects women and clears
                // man.
                if (!btn_sex_man.isSelected()) {
                    btn_sex_man.setSelected(!btn_sex_man.isSelected());
                    btn_sex_women.setSelected(!btn_sex_women.isSelected());
                }
                break;
            case R.id.btn_sex_women:
                if (!btn_sex_women.isSelected()) {
                    btn_sex_man.setSelected(!btn_sex_man.isSelected());
                    btn_sex_women.setSelected(!btn_sex_women.isSelected());
                }
                break;
			case R.id.btn_submit:
			    doReg();
            	break;
            case R.id.txt_user_protocols:
                // 服务协议
                Intent policeIntent = new Intent(getApplicationContext(), SettingPolicyActivity.class);
                startActivity(policeIntent);
                break;
            case R.id.btnProtocols:
            case R.id.protocols_layout:
                // The button and its surrounding layout toggle the same state, and doReg refuses
                // to submit while it is cleared.
                btnProtocols.setSelected(!btnProtocols.isSelected());
                break;
            case R.id.txtBirthday:
                setBirthdayDate();
                break;
        }
    }

    @Override
    void backClicked() {
        // While loading, the first back press only closes the dialog; a later press sets
        // isBackAllowed so the screen can close.
        if (isShowingLoading()){
            hideLoading();
        }
        else{
            isBackAllowed = true;
        }
    }
}
