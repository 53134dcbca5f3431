/*
 * Shows the details of one transaction, either fetched by the "tid" extra through
 * MessageCenterService or taken from a ConsumeListResp passed in the bundle. Both paths end in
 * prepareData, which fills the merchant name, transaction number, formatted time, amount and
 * status, plus an item section and a receipt button that appear only when there is content for
 * them. The receipt button opens the receipt address in SettingPolicyActivity.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.app.entity.MessageDetailsResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.zhb.R;

 public class ConsumeRecordDetailActivity extends BaseActivity implements
	 View.OnClickListener {
	 private static final String TAG = "ConsumeRecordDetailActivity";

	 private ConsumeListResp consumeListResp;

	 private TextView biz_name;

	 private TextView txtTransactionId;

	 private TextView txtTransactionTime;

	 private TextView txtTransactionStatus;

	 private TextView txt_suc_fail_icon;

	 private LinearLayout app_layout;

	 private TextView txt_app_details;

	 private Button btnBack;

	 private Button btn_receipt;

	 private TextView rechage_amount;

	 private TextView tv_consume_title;
	 /**
	  * 该消息是否被阅读
	  */
	 private  boolean isread = false;
	 private String tid = "";
	 private MessageCenterService service;
	 private TransactionService transactionService;
	 private CardService cardService;

	 /**
	  * prepareView must run before initData because both data paths write into the views it looks
	  * up.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.consume_record_details_activity);
		 prepareView();
		 initData();
	 }

	 private void initData() {
		 Intent intent = this.getIntent();
		 tid = intent.getStringExtra("tid");
		 // A non-empty tid takes priority over the bundle. Only the bundle path marks the record
		 // read, with "2"; with neither a tid nor extras, nothing is filled in.
		 if (StringUtils.isNotEmpty(tid)) {
			 getTrsinfo();
		 }else {
			 Bundle bundle = intent.getExtras();
			 if (bundle != null) {
				 consumeListResp = (ConsumeListResp) bundle.getSerializable("consumeListResp");
				 prepareData();
				 MessageCenterReadHelper.setisRead(ConsumeRecordDetailActivity.this, consumeListResp.getTid(), "2");
			 }
		 }

	 }

	 private void prepareView() {
		 btn_receipt = (Button) this.findViewById(R.id.btn_receipt);
		 btn_receipt.setOnClickListener(this);

		 tv_consume_title = (TextView) this.findViewById(R.id.tv_consume_title);

		 txtTransactionId = (TextView) this.findViewById(R.id.transaction_id);
		 txtTransactionTime = (TextView) this
				 .findViewById(R.id.transaction_time);
		 txtTransactionStatus = (TextView) this
				 .findViewById(R.id.transaction_status);

		 txt_suc_fail_icon = (TextView) this.findViewById(R.id.txt_suc_fail_icon);

		 app_layout = (LinearLayout) this.findViewById(R.id.app_layout);
		 txt_app_details = (TextView) this.findViewById(R.id.txt_app_details);

		 btnBack = (Button) this.findViewById(R.id.btn_back);
		 btnBack.setOnClickListener(this);

		 rechage_amount = (TextView) this
				 .findViewById(R.id.member_details_expense);

		 biz_name = (TextView) this.findViewById(R.id.biz_name);

	 }

	 private void getTrsinfo(){
		 if (service == null) {
			 service = new MessageCenterService(getApplicationContext());
		 }
		 showLoading("加载中...");
		 // The response fields are copied onto consumeListResp, which is created here when null;
		 // the item list is not among the copied fields. A null response only hides the loading
		 // dialog.
		 service.getTrsinfo(tid, new GetOneRecordListener<MessageDetailsResp>() {

			 @Override
			 public void onFinish(MessageDetailsResp data) {
				 hideLoading();
				 if (data != null) {
					 isread = true;
					 if (consumeListResp ==null) {
						 consumeListResp = new ConsumeListResp();
					 }
					 consumeListResp.setTnum(data.getTnum());
					 consumeListResp.setCreationtime(data.getCreationtime());
					 consumeListResp.setTstatus(data.getTstatus());
					 consumeListResp.setTmemo(data.getTmemo());
					 consumeListResp.setContent(data.getContent());
					 consumeListResp.setName(data.getName());
					 consumeListResp.setAmount(data.getAmount());
					 consumeListResp.setReceipt(data.getReceipt());
					 prepareData();
				 }
			 }

			 @Override
			 public void onFailed(String Message) {
				 hideLoading();
				 ToastHelper.showMsg(
						 ConsumeRecordDetailActivity.this.getApplicationContext(), Message,
						 false);
			 }
		 });
	 }

	 private void prepareData() {
		 tv_consume_title
		 .setText(getResources()
				 .getString(
						 R.string.consume_record_details_activity_recharge));
		 // The title is set even when there is no record; the detail fields are filled only when
		 // one exists.
		 if (consumeListResp != null) {
			 String dateTime = DateUtils.phpToString(
					 consumeListResp.getCreationtime(),
					 DateUtils.DATE_FORMAT_TIME);
			 biz_name.setText(consumeListResp.getName());
			 txtTransactionId.setText(consumeListResp.getTnum());
			 txtTransactionTime.setText(dateTime);
			 rechage_amount.setText(consumeListResp.getAmount());
			 // tstatus "100" shows the failure icon and cancelled text; any other value shows
			 // completed. A null tstatus would throw here.
			 if (consumeListResp.getTstatus().equalsIgnoreCase(
					 "100")) {
				 txt_suc_fail_icon.setBackgroundResource(R.drawable.failure_icon);
				 txtTransactionStatus
				 .setText(getResources()
						 .getString(
								 R.string.consume_record_details_activity_transaction_has_been_cancel));
			 }else {
				 txt_suc_fail_icon.setBackgroundResource(R.drawable.success_icon);
				 txtTransactionStatus
				 .setText(getResources()
						 .getString(
								 R.string.consume_record_details_activity_transaction_has_been_completed));
			 }

			 // The item section and the receipt button are each shown only when their text is
			 // non-empty, and hidden otherwise.
			 if (StringUtils.isNotEmpty(consumeListResp.getItemlist())) {
				 app_layout.setVisibility(View.VISIBLE);
				 txt_app_details.setText(consumeListResp.getItemlist());
			 }else {
				 app_layout.setVisibility(View.GONE);
			 }

			 if (StringUtils.isNotEmpty(consumeListResp.getReceipt())) {
				 btn_receipt.setVisibility(View.VISIBLE);
			 }else {
				 btn_receipt.setVisibility(View.GONE);
			 }
		 }
	 }

	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.btn_back:
			 ConsumeRecordDetailActivity.this.setResult(Activity.RESULT_CANCELED);
			 // RESULT_CANCELED is set before leaving so the caller sees it when this screen
			 // closes.
			 ConsumeRecordDetailActivity.this.onBackPressed();
			 break;
		 case R.id.btn_receipt:
			 openWebsite(consumeListResp.getReceipt());
			 break;
		 }
	 }

	 private void openWebsite(String addr) {
		 String name = "小票";
		 if (!StringUtils.isEmpty(addr)) {
			 if (!addr.contains("http://") && !addr.contains("https://")) {
				 addr = "http://" + addr;
			 }
			 Intent intent = new Intent(this, SettingPolicyActivity.class);
			 intent.putExtra("addr", addr);
			 intent.putExtra("title", name);
			 intent.putExtra("isshop", "true");
			 startActivity(intent);
		 }
	 }

	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
	 }

	 @Override
	 void backClicked() {
		 // Back first dismisses a showing loading dialog; only when none is shown does it set the
		 // inherited isBackAllowed flag.
		 if (isShowingLoading()) {
			 hideLoading();
		 }else {
			 isBackAllowed = true;
		 }
	 }

 }
