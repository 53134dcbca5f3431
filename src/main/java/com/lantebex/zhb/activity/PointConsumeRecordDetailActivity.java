/*
 * Shows the details of one point record. The record comes either from the extras, as the list
 * screen passes it, or, when only a "tid" extra arrives, from MessageCenterService. prepareData
 * fills the views and runs once in onCreate and again after a successful fetch.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

public class PointConsumeRecordDetailActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "PointConsumeRecordDetailActivity";
	private Button btnBack;
	private TextView txtTransactionId;
	private TextView txtTransactionTime;
	private TextView txtTransactionStatus;
	private TextView txt_suc_fail_icon;
	private TextView txt_shop_name;
	private TextView txt_amount;
	private TextView is_expense_txt;
	private TextView tv_consume_title;
	private TransactionService transactionService;
	private String tid;
	private PointConsumeListResp pointConsumeListResp;
	private MessageCenterService messageCenterService;
	private String shop_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.consume_record_details_activity);

		initData();
		prepareView();
		prepareData();
		// The fetch runs only when no record arrived and a tid did; otherwise prepareData has
		// already filled the views from the extras.
		if (pointConsumeListResp == null && tid != null) {
			messagePointsDetail();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent carries no extras, and then the record stays
		// null.
		if (bundle != null) {
			pointConsumeListResp = (PointConsumeListResp) bundle.getSerializable("pointConsumeListResp");
		}
		shop_name = intent.getStringExtra("shop_name");
	}

	private void prepareView() {
		tv_consume_title = (TextView) findViewById(R.id.tv_consume_title);
		txtTransactionId = (TextView) findViewById(R.id.transaction_id);
		txtTransactionTime = (TextView) findViewById(R.id.transaction_time);
		txtTransactionStatus = (TextView) findViewById(R.id.transaction_status);
		txt_suc_fail_icon = (TextView) findViewById(R.id.txt_suc_fail_icon);
		txt_shop_name = (TextView) findViewById(R.id.biz_name);
		txt_amount = (TextView) findViewById(R.id.member_details_expense);
		is_expense_txt = (TextView) findViewById(R.id.is_expense_txt);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	private void messagePointsDetail() {

		if (messageCenterService == null) {
			messageCenterService = new MessageCenterService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.loading_data));

		messageCenterService.messagePointsDetail(tid, new GetOneRecordListener<PointConsumeListResp>() {

			@Override
			public void onFinish(PointConsumeListResp data) {
				hideLoading();
				if (data != null) {
					pointConsumeListResp = data;
					// For a fetched record, the shop name comes from the record itself, since no
					// "shop_name" extra accompanies a tid launch.
					shop_name = data.getName();
					prepareData();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});

	}

	private void prepareData() {
		// The default title is set before the null check, so with no record only the title changes
		// and the other views keep their layout content.
		tv_consume_title.setText(getResources().getString(R.string.consume_point_record_detail_title));
		if (null != pointConsumeListResp) {
			String dateTime = DateUtils.phpToString(pointConsumeListResp.getCreationtime(),
					DateUtils.DATE_FORMAT_TIME);
			txt_shop_name.setText(shop_name);
			txt_amount.setText(pointConsumeListResp.getPoints());
			// cptypes "1" shows the recharge text and "2" shows the consume text; any other value
			// keeps the default title. The subtype check below runs afterwards, so it replaces
			// both texts whenever subtype is not "4". Example: cptypes "2" with subtype "3" ends
			// with the gain text.
			if("1".equalsIgnoreCase(pointConsumeListResp.getCptypes())){
				tv_consume_title.setText(getResources().getString(R.string.recharge_point_txt));
				is_expense_txt.setText(getResources().getString(R.string.recharge_point_txt));
			} else if("2".equalsIgnoreCase(pointConsumeListResp.getCptypes())){
				is_expense_txt.setText(getResources().getString(R.string.consume_point_txt));
				tv_consume_title.setText(getResources().getString(R.string.consume_point_txt));
			} 
			if(!"4".equalsIgnoreCase(pointConsumeListResp.getSubtype())){
				is_expense_txt.setText(getResources().getString(R.string.gain_point_txt));
				tv_consume_title.setText(getResources().getString(R.string.gain_point_txt));
			}
			txtTransactionId.setText(pointConsumeListResp.getClientpointsid());
			txtTransactionTime.setText(dateTime);

			// Only status "100" shows the failure icon and the cancelled text; every other status
			// shows the completed state.
			if (pointConsumeListResp.getStatus().equalsIgnoreCase("100")) {
				txt_suc_fail_icon.setBackgroundResource(R.drawable.failure_icon);
				txtTransactionStatus.setText(getResources().getString(
						R.string.consume_record_details_activity_transaction_has_been_cancel));
			} else {
				txt_suc_fail_icon.setBackgroundResource(R.drawable.success_icon);
				txtTransactionStatus.setText(getResources().getString(
						R.string.consume_record_details_activity_transaction_has_been_completed));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The result is set before onBackPressed so that the caller receives RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		if (!isShowingLoading()) {
			setResult(RESULT_CANCELED);
			// With no loading dialog, the result is set and isBackAllowed becomes true; with the
			// dialog showing, back only hides it.
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}

}
