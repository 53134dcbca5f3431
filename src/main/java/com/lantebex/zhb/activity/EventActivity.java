/*
 * Shows one promotion message and lets the user join or decline it. The data comes from one of two
 * extras. A "tid" extra makes MessagePopularizeService fetch the message. Otherwise a serialized
 * SalesPromotionListResp under "resp" is shown at once and marked read locally. setDate copies
 * content, time, join state and info id into fields and views, and isJoin turns the join state
 * into a label and the visibility of the button layout. Joining sends at once, while declining
 * asks for confirmation first; both go through sendEnent, which hands the new state back to the
 * caller with RESULT_OK.
 */
package com.lantebex.zhb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.EventService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.MessagePopularizeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class EventActivity extends BaseActivity implements View.OnClickListener {
	private Button btnBack;
	private TextView txt_title;
	private Button eventConfirm;
	private Button eventNotJoin;
	private LinearLayout eventLayout;
	private TextView isJoin;
	private TextView txtEvent;
	private TextView txtEventCreationtime;

	/**
	 * Filled from the message in setDate, then overwritten by onClick just before sendEnent posts
	 * it.
	 */
	private String is_join = "0";// 是否参与 1为参与 ，0为为参与,3已截止
	private EventService eventService;
	/**
	 * Promotion info id taken from msg_extinfo in setDate; sendEnent posts it together with
	 * is_join.
	 */
	private String id ="";
	/**
	 * Chosen in onClick before sending, so the shared success callback toasts the message that
	 * matches the choice.
	 */
	private String succEevent = "";
	
	private SalesPromotionListResp resp;
	
	private MessagePopularizeService service;
	private MessageCenterService messageCenterService;
	private String MsgId;
	/**
	 * Becomes true only after a fetch by tid returns data; together with a non-null MsgId it
	 * decides whether back returns result code 9.
	 */
	private boolean isread = false;//消息是否已读  未网络消息做准备
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);
		prepareView();
		getIntentEvent();	
	}
	
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.event_activity_title));
		
		eventConfirm = (Button) findViewById(R.id.event_confirm);
		eventConfirm.setOnClickListener(this);
		eventNotJoin = (Button) findViewById(R.id.event_notjoin);
		eventNotJoin.setOnClickListener(this);
		eventLayout = (LinearLayout) findViewById(R.id.layout);
		isJoin = (TextView) findViewById(R.id.isjoin);
		txtEvent = (TextView) findViewById(R.id.txt_event);
		txtEventCreationtime = (TextView) findViewById(R.id.txt_event_creationtime);
	}
	
	/**
	 * A non-null "tid" takes priority; otherwise "resp" must be present, because setDate and the
	 * read helper both dereference it.
	 */
	private void getIntentEvent() {
		Intent intent = getIntent();
		MsgId = intent.getStringExtra("tid");
		if(MsgId != null){
			getMsg();
		}else{
			resp = (SalesPromotionListResp) intent.getSerializableExtra("resp");
			setDate();
			MessageCenterReadHelper.setisRead(this,resp.getTid(), "10");
		}
	}

	/**
	 * Needs resp, its msg_extinfo and that object's info to be non-null, since each is
	 * dereferenced here.
	 */
	private void setDate(){
		txtEvent.setText(resp.getContent());
		txtEventCreationtime.setText(DateUtils.phpToTimeString(resp.getCreationtime()));
		
		is_join = resp.getMsg_extinfo().getIs_join();
		id = resp.getMsg_extinfo().getInfo().getId();
		
		isJoin();
		isJoinNum(0);
	}
	
	private void getMsg(){
		if (service == null) {
			service = new MessagePopularizeService(getApplicationContext());
		}
		showLoading("加载中...");
		// If data comes back null, the views stay empty and isread stays false, so going back
		// returns no refresh result.
		service.getMsgInfo(MsgId, new GetOneRecordListener<SalesPromotionListResp>() {
			@Override
			public void onFinish(SalesPromotionListResp data) {
				hideLoading();
				if(data != null){
					resp = data;
					isread = true;
					setDate();
				}
			}
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}
	
	private void isJoinNum(int flag){
		int joinsIn = Integer.parseInt(resp.getMsg_extinfo().getInfo().getJoinmembers());
		if(joinsIn == 0){
			joinsIn = 0;
			joinsIn = joinsIn + flag;
			String join =joinsIn + "";
			}
		else
			{
			joinsIn = joinsIn + flag;
			String join =joinsIn + "";
			}
	}

	/**
	 * Only "1", "3" and "0" change anything, and only "3" shows the join/decline layout; any other
	 * value leaves the label and layout as they were.
	 */
	private void isJoin(){
		if(is_join.equalsIgnoreCase("1")){
			isJoin.setText(getResources().getString(R.string.discount_coupon_details_activity_alredy_participate_in));
			eventLayout.setVisibility(View.GONE);
		}else if(is_join.equalsIgnoreCase("3")){
			eventLayout.setVisibility(View.VISIBLE);
			isJoin.setText(getResources().getString(R.string.discount_coupon_details_activity_non_participate_in));
		}else if(is_join.equalsIgnoreCase("0")){
			eventLayout.setVisibility(View.GONE);
			isJoin.setText(getResources().getString(R.string.discount_coupon_details_activity_not_participate_in));
		}
	}
	
	private void sendEnent(){
		if(eventService == null){
			eventService = new EventService(getApplicationContext());
		}
		// On success the label is redrawn from the is_join value that was just sent. On failure
		// only a toast is shown, and is_join keeps the value the click gave it.
		eventService.sendEvent(id, is_join, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				isJoin();
				isJoinNum(1);
				ToastHelper.showMsg(getApplicationContext(), succEevent, false);
				Intent intent = new Intent();
				intent.putExtra("is_join", is_join);
				// setResult does not close the activity; the caller gets the intent once the
				// activity finishes later.
				EventActivity.this.setResult(RESULT_OK, intent);
			}
			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_confirm: // 参加
			is_join = "1";
			succEevent = getResources().getString(R.string.discount_coupon_details_activity_complate_submit_joinin);
			sendEnent();
			break;
		// Declining sends nothing here; the request goes out only from the dialog's positive
		// button, and Cancel just dismisses it.
		case R.id.event_notjoin: // 不参加
			is_join = "0";
			succEevent = getResources().getString(R.string.discount_coupon_details_activity_complate_submit_non_joinin);
			notJoinDialog();
			isJoinNum(0);
			break;
		case R.id.btnBack:
			// Result code 9 with tid and isread is set only for a message that was fetched by tid
			// and loaded, so the caller can refresh that entry.
			if(MsgId != null && isread){
				Intent intent = new Intent();
				intent.putExtra("tid", MsgId);
				intent.putExtra("isread", isread);
				EventActivity.this.setResult(9, intent);
			}
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void notJoinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.discount_coupon_details_activity_if_you_sure_non_joinin))
		.setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
		.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				sendEnent();
				
			}
		}).setNegativeButton(getResources().getString(R.string.btn_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	void backClicked() {
		if(MsgId != null && isread){
		Intent intent = new Intent();
		intent.putExtra("tid", MsgId);
		intent.putExtra("isread", isread);
		EventActivity.this.setResult(9, intent);
		}
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
