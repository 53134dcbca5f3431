/*
 * Lets the user rate a handled complaint or suggestion, whose id comes from the "id" intent extra.
 * Two mutually exclusive options keep isSatisfy and their selected states in step, and
 * submitComment sends "1" for satisfied or "2" for unsatisfied, along with the typed reason,
 * through ComplaintService. On success it returns RESULT_OK and closes.
 */
package com.lantebex.zhb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.ComplaintService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

public class ComplaintCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ComplaintCommentActivity";

	private Button btnBack;
	private TextView txt_title;

	private TextView tv_satisfy;

	private TextView tv_unsatisfy;

	private EditText et_comment;

	private Button btn_submit;
	
	private ComplaintService complaintService;

	private String id;
	
	/**
	 * Starts as satisfied, matching the selected states set in prepareView.
	 */
	private boolean isSatisfy = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_comment_activity);
		prepareView();
		
		// Read after prepareView; if the extra is missing, id is null and is passed on to the
		// service as it is.
		id = getIntent().getStringExtra("id");
		
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("投诉建议评价");

		tv_satisfy = (TextView) findViewById(R.id.tv_satisfy);
		tv_satisfy.setOnClickListener(this);
		tv_satisfy.setSelected(true);

		tv_unsatisfy = (TextView) findViewById(R.id.tv_unsatisfy);
		tv_unsatisfy.setOnClickListener(this);
		tv_unsatisfy.setSelected(false);
		
		et_comment = (EditText) findViewById(R.id.et_comment);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void submitComment() {
		String stastisfied;
		String reason;
		
		stastisfied = "1";
		reason = et_comment.getText().toString();
		// A reason is required only for "unsatisfied"; a satisfied rating is sent even when the
		// comment is empty.
		if(!isSatisfy){
			stastisfied = "2";
			if(StringUtils.isEmpty(reason)){
				ToastHelper.showMsg(this, "请说明不满意原因", false);
				return;
			}
		}

		// Created on the first submit and reused on retries after a failure.
		if (complaintService == null) {
			complaintService = new ComplaintService(getApplicationContext());
		}
		showLoading("正在提交...");
		complaintService.submitComment(id, stastisfied, reason, new GetOneRecordListener<String>() {
					
			@Override
			public void onFinish(String data) {
				hideLoading();
				ToastHelper.showMsg(ComplaintCommentActivity.this, data, false);
				// RESULT_OK lets ComplaintDetailActivity close itself as well once the rating
				// succeeds.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ComplaintCommentActivity.this, Message, false);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submitComment();
			break;
		case R.id.tv_satisfy:
			// Tapping the option that is already selected changes nothing; otherwise the flag and
			// both selected states switch together so they never disagree.
			if(!isSatisfy){
				isSatisfy = true;
				tv_satisfy.setSelected(true);
				tv_unsatisfy.setSelected(false);
			}
			break;
		case R.id.tv_unsatisfy:
			if(isSatisfy){
				isSatisfy = false;
				tv_satisfy.setSelected(false);
				tv_unsatisfy.setSelected(true);
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// Back is refused while the submit's loading indicator is showing.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		}
	}
}
