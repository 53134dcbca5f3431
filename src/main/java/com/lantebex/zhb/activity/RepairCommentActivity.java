/*
 * Lets the user rate a finished repair as satisfied or unsatisfied and submit the rating through
 * RepairService for the record whose "id" came in the intent. Two text views act as a mutually
 * exclusive choice backed by isSatisfy, and a reason is required only for an unsatisfied rating.
 * On success the screen returns RESULT_OK and closes.
 */
package com.lantebex.zhb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.RepairService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

public class RepairCommentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RepairCommentActivity";
	
	private Button btnBack;
	private TextView txt_title;
	private Button btn_submit;
	private TextView tv_satisfy;
	private TextView tv_unsatisfy;
	private EditText et_comment; 	//不满意原因
	
	/**
	 * Starts true to match the initial selection of tv_satisfy set in prepareView.
	 */
	private boolean isSatisfy = true;
	private String id;
	
	private RepairService repairService;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_comment_activity);
		
		prepareView();
		
		this.id = this.getIntent().getStringExtra("id");
	}
	
	private void prepareView(){
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("维修评价");
		
		tv_satisfy = (TextView)findViewById(R.id.tv_satisfy);
		tv_satisfy.setOnClickListener(this);
		tv_satisfy.setSelected(true);
		tv_unsatisfy = (TextView)findViewById(R.id.tv_unsatisfy);
		tv_unsatisfy.setOnClickListener(this);
		tv_unsatisfy.setSelected(false);
		
		et_comment = (EditText)findViewById(R.id.et_comment);
	
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
	}
	
	private void submitComment(){
		
		// Sent as the string "1" for satisfied or "2" for unsatisfied.
		int isSatisfied = 1;
		
		String comment = et_comment.getText().toString();
		if (isSatisfy == false){
			// An empty reason is allowed for a satisfied rating, and whatever text is present is
			// still sent.
			if (StringUtils.isEmpty(comment)){
				ToastHelper.showMsg(this, "请说明不满意原因", false);
				return;
			}
			isSatisfied = 2;
		}
		
		if (repairService == null){
			repairService = new RepairService(this.getApplicationContext());
		}
		
		showLoading("正在提交...");
		repairService.submitComment(this.id, isSatisfied+"", comment, new GetOneRecordListener<String>() {
			@Override
			public void onFinish(String data) {
				hideLoading();
				ToastHelper.showMsg(RepairCommentActivity.this, data, false);
				
				// The caller can use RESULT_OK to refresh the rated record.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(RepairCommentActivity.this, Message, false);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:{
				submitComment();
			}
			break;
			
			case R.id.tv_satisfy:{
				// Each toggle acts only when the choice changes, so exactly one of the two views
				// stays selected.
				if (isSatisfy == false){
					isSatisfy = true;
					tv_satisfy.setSelected(true);
					tv_unsatisfy.setSelected(false);
				}
			}
			break;
			
			case R.id.tv_unsatisfy:{
				if (isSatisfy == true){
					isSatisfy = false;
					tv_satisfy.setSelected(false);
					tv_unsatisfy.setSelected(true);
				}
			}
			break;
			
			case R.id.btnBack:{
				finish();
			}
			break;
			
			default:
				break;
		}
	}

	
	@Override
	void backClicked() {
		// isBackAllowed is set only while no submit is showing its loading indicator.
		if(!this.isShowingLoading()){
			isBackAllowed = true;
		}
		
	}
		

}
