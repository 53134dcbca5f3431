/*
 * Shows a single feedback entry with the submitter's name, time, phone, content and any shop
 * reply, and can dial that phone. A non-empty "tid" extra makes FeedbackService fetch the entry
 * and a mobile number. Otherwise a serialized FeedbackResp under "feedback" and a "tel" extra are
 * read from the intent and marked read locally. prepareData fills the views from feedbackResp and
 * tel on both paths. When the entry was fetched by tid and loaded, leaving returns result code 7
 * with tid and isread.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.entity.UserInfo;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.FeedbackService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

public class FeedBackDetailsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "FeedbackActivity";
	private TextView lblName;
	private TextView lblMobile;
	private TextView txtContent;
	private Button btnBack;
	private TextView tv_date;
	private TextView txt_title;
	private LinearLayout layout_shopcontent;
	private TextView textShopContent;
	private Button btn_shop_tel;

	private FeedbackResp feedbackResp;
	private FeedbackService feedbackService;
	/**
	 * Null or empty means the entry was passed in the intent rather than fetched.
	 */
	private String tid =null;
	private boolean isread = false;
	
	private String tel =null;
	/**
	 * Set just before dialing so that onResume can recognise the return from the phone app.
	 */
	private boolean isJumpOutOfThirdApp = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_details_activity);
		prepareView();
		initDate();
	}
	
	private void initDate() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		// An empty tid counts as absent and takes the intent path.
		if(StringUtils.isNotEmpty(tid)){
			getDetailinfoMsgCenter();
		}else{
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				feedbackResp = (FeedbackResp) bundle.getSerializable("feedback");
				 // When the extras are missing, tel stays null, and callMember later reports that
				 // there is no number.
				 tel = intent.getStringExtra("tel");//网点电话
			}
			prepareData();
			System.out.println("--------------------------->>>>" + feedbackResp.getId());
			MessageCenterReadHelper.setisRead(this,	feedbackResp.getId(), "7");
		}
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.feedback_details_title));

		lblName = (TextView) findViewById(R.id.txt_contact_person);
		tv_date = (TextView) findViewById(R.id.tv_date);//反馈时间
		
		lblMobile = (TextView) findViewById(R.id.txt_mobile);
		txtContent = (TextView) findViewById(R.id.txt_content);

		btn_shop_tel = (Button) findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);

		layout_shopcontent = (LinearLayout) findViewById(R.id.layout_shopcontent);
		textShopContent = (TextView) findViewById(R.id.txt_shopcontent);
	}

	private void prepareData() {
		if (null != feedbackResp) {
			UserInfo userInfo = feedbackResp.getUserinfo();
			// The name shows the login name, followed by the real name in parentheses when that is
			// non-empty, e.g. login "u1" with real name "Li" gives "u1(Li)".
			String nameString = userInfo != null ? userInfo.getLoginname() : null;
			if (userInfo != null && StringUtils.isNotEmpty(userInfo.getRealname())) {
				nameString += "(" + userInfo.getRealname() + ")";
			}
			String dateTime = DateUtils.phpToTimeString(feedbackResp.getCreationtime());
			lblName.setText(nameString);
			tv_date.setText(dateTime);
			// A null tel leaves the mobile label as the layout defines it.
			if(tel != null){
				lblMobile.setText(tel);
			}
			txtContent.setText(feedbackResp.getContent());
			
			// The reply section is shown only when a non-empty reply exists, and is hidden
			// otherwise.
			if(feedbackResp.getReplycontent() !=null && feedbackResp.getReplycontent().length()>0 ){
				layout_shopcontent.setVisibility(View.VISIBLE);
				textShopContent.setText(feedbackResp.getReplycontent());
			}else{
				layout_shopcontent.setVisibility(View.GONE);
			}
		}
	}
	
	private void getDetailinfoMsgCenter() {
		if (feedbackService == null) {
			feedbackService = new FeedbackService(getApplicationContext());
		}
		showLoading("加载中...");
		// If data is null, nothing is filled and isread stays false; a failure shows a toast and
		// closes the screen.
		feedbackService.DetailinfoMsgCenter(tid, new GetTwoRecordListener<FeedbackResp, String>() {
			@Override
			public void onFinish(FeedbackResp data, String moblie) {
				hideLoading();
				if(data != null){
				isread = true;
				feedbackResp = data;
				tel = moblie;
				prepareData();
				}
			}
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
				finish();
			}
		});
	}
	
	private void callMember() {
		if (feedbackResp != null) {
			// Nothing happens while feedbackResp is null; a null tel shows a toast instead of
			// dialing.
			if (tel == null) {
				ToastHelper.showMsg(this, getResources().getString(R.string.book_info_no_mobile), false);
			} else {
				isJumpOutOfThirdApp = true;
				PhoneCallHelper.makePhoneCall(tel, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shop_tel://电话 网点
			callMember();
			break;
		case R.id.btnBack:
			if(tid != null && isread ){//带回网络请求的消息 回刷消息
			Intent intent = new Intent();
			intent.putExtra("tid", tid);
			intent.putExtra("isread", isread);
			// Result code 7 is set only when the entry was fetched by tid and loaded.
			FeedBackDetailsActivity.this.setResult(7, intent);
			}
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// When returning from the phone call, this clears the inherited isBackIntoTheFrontDesk
		// flag and resets the local marker before the base onResume runs.
		if(isJumpOutOfThirdApp){
			isJumpOutOfThirdApp = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	void backClicked() {
		if(tid != null && isread ){//带回网络请求的消息 回刷消息
			Intent intent = new Intent();
			intent.putExtra("tid", tid);
			intent.putExtra("isread", isread);
			FeedBackDetailsActivity.this.setResult(7, intent);
			}
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
