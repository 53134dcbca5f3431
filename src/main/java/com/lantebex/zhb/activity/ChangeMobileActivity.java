/*
 * Changes the signed-in account's mobile number. sendCheckCode checks the new number's length,
 * locks the button and the new-number field, starts a 60-second countdown and requests an SMS
 * code. An SmsContent observer on the SMS provider is given edit_code. updateMobile checks the old
 * number against the stored Account, the new number's length and a non-empty code before calling
 * AccountService.updateMobile. On success it stores the new number in the remembered entity and
 * returns it to the caller. onDestroy cancels the timer and unregisters the observer.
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

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.SmsContent;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 
* @ClassName: ChangeMobileActivity 
* @Description: 更改手机号
*
 */
public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener
{
	private Button btnBack;
	private TextView txt_title;
	//验证码按钮
	private Button btn_code;
	//提交按钮
	private Button btn_tel_submit;
	//原来的手机号
	private EditText edit_old_mobile;
	//新的手机号
    private EditText edit_new_mobile;
    //验证码
    private EditText edit_code;
    
    private AccountService accountService;
    //倒计时
    private CountDownTimer countDownTimer;
    private SmsContent smsObserver;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_activity);
		prepareView();
		// Runs after prepareView because the observer is given edit_code, which must already be
		// bound.
		smsContent();
	}
	
	private void prepareView()
	{
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("修改手机号");
		edit_old_mobile=(EditText)findViewById(R.id.edit_old_mobile);
		edit_new_mobile=(EditText)findViewById(R.id.edit_new_mobile);
		edit_code=(EditText)findViewById(R.id.edit_code);
		btn_code=(Button)findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		btn_tel_submit=(Button)findViewById(R.id.btn_tel_submit);
		btn_tel_submit.setOnClickListener(this);
		// Counts 60 seconds in 1-second ticks. The button shows whole seconds left, so 59500 ms
		// becomes "59秒" by integer division. onFinish unlocks the button and the field.
		countDownTimer=new CountDownTimer(60000, 1000)
		{
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				btn_code.setText(millisUntilFinished / 1000+"秒");
			}
			
			@Override
			public void onFinish()
			{

				btn_code.setEnabled(true);
				edit_new_mobile.setEnabled(true);
				btn_code.setText("获取验证码");
				btn_code.setBackgroundResource(R.drawable.registration_verification);
			}
		};
		
	}
	
	/**
	 * 监听短信内容
	 * @Title: smsContent  
	 */
	private void smsContent()
	{
		smsObserver = new SmsContent(this, new Handler(),edit_code);
        //注册短信变化监听
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}
	
	/**
	 * 获取验证码
	 * @Title: sendCheckCode  
	 */
	private void sendCheckCode()
	{
		String mobile = edit_new_mobile.getText().toString();
		if(StringUtils.isEmpty(mobile))
		{
			ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
			return;
		}
		
		// Only the length is checked here, so any 11 characters pass to the service.
		if(mobile.length() != 11)
		{
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码", false);
			return;
		}
		
		if(accountService == null)
		{
			accountService = new AccountService(getApplicationContext());
		}
		// Locking the new-number field keeps the number the code was sent to fixed during the
		// countdown. onFailed and the timer's onFinish unlock it.
		btn_code.setEnabled(false);
		edit_new_mobile.setEnabled(false);
		btn_code.setBackgroundResource(R.drawable.registration_verification_pre);
		countDownTimer.start();
		
		accountService.getSMSCode(mobile, new PostRecordResponseListener()
		{
			
			@Override
			public void onFinish(String succString)
			{
				hideLoading();
			}
			
			@Override
			public void onFailed(String failString)
			{
				hideLoading();
				ToastHelper.showMsg(ChangeMobileActivity.this, failString, false);
				btn_code.setEnabled(true);
				edit_new_mobile.setEnabled(true);
				btn_code.setText("获取验证码");
				btn_code.setBackgroundResource(R.drawable.registration_verification);
			}
		});
		
	}
	/**
	 * 更新手机号
	 * @Title: updateMobile  
	 */
	private void updateMobile()
	{
		Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
		// With no stored account, submitting does nothing and shows no message.
		if (account != null)
		{
			final String oldmobile=edit_old_mobile.getText().toString();
			final String newmobile = edit_new_mobile.getText().toString();
			String code = edit_code.getText().toString();
			// The old number must match the stored mobile ignoring case. It is only checked
			// locally and is not sent.
			if(!oldmobile.equalsIgnoreCase(account.getMobile()))
			{
				ToastHelper.showMsg(getApplicationContext(), "原手机号码输入错误，请重新输入", false);
				return;
			}
			// A new number that is empty or not exactly 11 characters is rejected.
			if(StringUtils.isEmpty(newmobile)||newmobile.length() != 11)
			{
				ToastHelper.showMsg(getApplicationContext(), "请输入11位新手机号码", false);
				return;
			}
			
			if(StringUtils.isEmpty(code))
			{
				ToastHelper.showMsg(getApplicationContext(), "请输入验证码", false);
				return;
			}
			
            if (accountService == null)
            {
            	accountService = new AccountService(getApplicationContext());
            }
            showLoading("提交中...");
            // Only the new number and the SMS code go to the service.
            accountService.updateMobile(newmobile, code, new PostRecordResponseListener()
            {
				
				@Override
				public void onFinish(String succString)
				{
					hideLoading();
					ToastHelper.showMsg(getApplicationContext(), succString, false);
					RememberEntity entity = SharePreferenceHelper.GetRememberEntity(getApplicationContext());
					// The new number becomes the admin value of the remembered entity, which is
					// saved back immediately.
					entity.setAdmin(newmobile);
					SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), entity);
					Intent intent=new Intent();
					intent.putExtra("mobile", newmobile);
					// The caller receives the new number under "mobile" with RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();
				}
				
				@Override
				public void onFailed(String failString)
				{
					hideLoading();
					ToastHelper.showMsg(getApplicationContext(), failString, false);
					
				}
			});
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_code://获取验证码
				sendCheckCode();
				break;
			case R.id.btn_tel_submit://提交
				updateMobile();
			    break;
			case R.id.btnBack:
				finish();
				break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick calls from writing to the button after the activity is
		// destroyed.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		if (smsObserver != null) {
			this.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	@Override
    void backClicked() {
        // Back during loading only dismisses the indicator. Otherwise the base class may finish.
        if (isShowingLoading())
        {
            hideLoading();
        }
        else
        {
            isBackAllowed = true;
        }
        
    }
}
