/*
 * Shows one door-access record passed in as "applyListResp": a header view with its fields, and
 * below it a history list filled from DoorControlService. A record of type "1" is treated as an
 * application and loads application history by fromid; any other value loads authorization history
 * by bid, toid and fromid. prepareView must run before getIntentData and prepareData, since both
 * write into header views it looks up. The header button re-applies and, on success, returns
 * RESULT_OK and finishes. The phone row dials the other party.
 */
package com.lantebex.zhb.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.AuthorizationHistoryListAdapter;
import com.lantebex.app.entity.AuthorizationHistoryListResp;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

public class DoorControlApplyforDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "DoorControlApplyforDetailActivity";
	private Button btnBack;
	private LinearLayout li_community,li_time;
	private TextView tv_community, tv_status, tv_type, 
			tv_authorization_time,tv_memo,txt_title,txt_auth_time,txt_certigier;
	private RelativeLayout rl_tel;
	private TextView tv_name;
	private Button btn_cancel;
	private AuthorizationHistoryListAdapter adapter;
	private ListView listview;
	/**
	 * Shared with the adapter; the load callbacks append to it and then notify the adapter.
	 */
	private ArrayList<AuthorizationHistoryListResp> datas=new ArrayList<AuthorizationHistoryListResp>();
	private AuthorizationListResp authorizationListResp;
	private DoorControlService doorControlService;
	/**
	 * Set just before dialing out; onResume consumes it once on return.
	 */
	private boolean isJumpOutOfThirdApp=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_control_authorization_detail_activity);
		prepareView();
		getIntentData();
		prepareData();
	}

	private void getIntentData() {
		// With no extra, the else branch still sets the authorization title, but
		// loadAuthorizaHistoryList does nothing because the record is null.
		authorizationListResp=(AuthorizationListResp) getIntent().getSerializableExtra("applyListResp");
		//类型为1时加载申请记录详情，不然加载授权记录详情
		if(authorizationListResp != null && "1".equals(authorizationListResp.getType())) {
			loadApplyforHistoryList();
			txt_title.setText("申请详情");
			txt_auth_time.setText("申请时间：");
			li_community.setVisibility(View.GONE);
			li_time.setVisibility(View.GONE);
		}else {
			loadAuthorizaHistoryList();
			txt_title.setText("授权详情");
			txt_auth_time.setText("授权时间：");
		}
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title=(TextView) findViewById(R.id.txt_title);
		// Inflated without a parent and added as a list header, so the detail fields scroll
		// together with the history rows.
		View headerView=LayoutInflater.from(this).inflate(R.layout.door_control_authorization_detail_header, null);
		btn_cancel = (Button) headerView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		li_community=(LinearLayout) headerView.findViewById(R.id.li_community);
		li_time=(LinearLayout) headerView.findViewById(R.id.li_time);
		txt_auth_time=(TextView) headerView.findViewById(R.id.txt_auth_time);
		txt_certigier = (TextView) headerView.findViewById(R.id.txt_certigier);
		txt_certigier.setText("授  权  人：");
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		rl_tel = (RelativeLayout) headerView.findViewById(R.id.rl_tel);
		rl_tel.setOnClickListener(this);
		tv_community=(TextView) headerView.findViewById(R.id.tv_community);
		tv_status=(TextView) headerView.findViewById(R.id.tv_status);
		tv_type=(TextView) headerView.findViewById(R.id.tv_type);
		tv_authorization_time=(TextView) headerView.findViewById(R.id.tv_authorization_time);
		tv_memo=(TextView) headerView.findViewById(R.id.tv_memo);
		adapter=new AuthorizationHistoryListAdapter(DoorControlApplyforDetailActivity.this, true,datas);
		listview=(ListView) findViewById(R.id.listview);
		// The header is added before setAdapter so it is part of the list from the first layout.
		listview.addHeaderView(headerView);
		listview.setAdapter(adapter);
	}

	private void loadApplyforHistoryList() {
		if(authorizationListResp != null) {
			// Application history is keyed by the record's fromid only.
			String cid=authorizationListResp.getFromid();
			
			if(doorControlService == null ) {
				doorControlService=new DoorControlService(getApplicationContext());
			}
			showLoading(getString(R.string.loading_data));
			doorControlService.getAppForHistoryList(cid, 
					new GetMutilResultListener<AuthorizationHistoryListResp>() {
				
				@Override
				public void onFinish(List<AuthorizationHistoryListResp> data,
						String succString) {
					hideLoading();
					// Null or empty results leave the list unchanged; results are appended, not
					// replacing earlier rows.
					if (data != null && data.size() > 0) {
						datas.addAll(data);
						adapter.notifyDataSetChanged();
					}
					
				}
				
				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(DoorControlApplyforDetailActivity.this, failString, false);
					
				}
			});
		}
		
	}

	private void loadAuthorizaHistoryList() {
		if(authorizationListResp != null) {
			String toid=authorizationListResp.getToid();
			String bid=authorizationListResp.getBid();
			String fromid=authorizationListResp.getFromid();
			if(doorControlService == null ) {
				doorControlService=new DoorControlService(getApplicationContext());
			}
			showLoading(getString(R.string.loading_data));
			doorControlService.getAuthorizationHistoryList(bid,toid,fromid,new GetMutilResultListener<AuthorizationHistoryListResp>() {

				@Override
				public void onFinish(List<AuthorizationHistoryListResp> data,
						String succString) {
					hideLoading();
					if (data != null && data.size() > 0) {
						datas.addAll(data);
						adapter.notifyDataSetChanged();
					}
					
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(DoorControlApplyforDetailActivity.this, failString, false);
					
				}
			});
		}
		
	}

	/**
	 * Maps the record's codes to header text. For type "1", isdeleted "1" shows a rejected status
	 * and relabels the button; "0" shows pending and hides it; any other value leaves the status
	 * unset. For type "2", isdeleted "1" shows expired, and any other value shows passed and hides
	 * the button.
	 */
	private void prepareData() {
		if(authorizationListResp != null) {
			tv_name.setText(authorizationListResp.getFromname());
			
			String type=authorizationListResp.getType();
			String isdelete=authorizationListResp.getIsdeleted();//状态 1-失效 0 -未失效
			if("1".equals(type)) {//类型为1为申请详情界面
				if("1".equals(isdelete)) {
					tv_status.setText("拒绝");
					btn_cancel.setText("再次申请");
				}else if("0".equals(isdelete)){
					tv_status.setText("未批复");
					btn_cancel.setVisibility(View.GONE);
				}
			} else if("2".equals(type)){//类型为2为授权详情界面 
				if("1".equals(isdelete)) {
					tv_status.setText("已失效");
					btn_cancel.setText("再次申请");
				}else {
					tv_status.setText("通过");
					btn_cancel.setVisibility(View.GONE);
				}
				// usertype codes "1" to "5" map to durations, e.g. "4" gives "2小时"; any other code
				// leaves the type blank.
				String userType=authorizationListResp.getUsertype();
				if("1".equals(userType)) {
					tv_type.setText("永久");
				}else if("2".equals(userType)) {
					tv_type.setText("7天");
				}else if("3".equals(userType)) {
					tv_type.setText("1天");
				}else if("4".equals(userType)) {
					tv_type.setText("2小时");
				}else if("5".equals(userType)) {
					tv_type.setText("1年");
				}
			}
			// creationtime is converted to display text by DateUtils.phpToTimeString; time, memo
			// and community are set for every type.
			tv_authorization_time.setText(DateUtils.phpToTimeString(authorizationListResp.getCreationtime()));
			tv_memo.setText(authorizationListResp.getMemo());
			tv_community.setText(authorizationListResp.getName());
		}
	}

	/**
	 * Sends a cancel request for the given id; on success it reports RESULT_OK to the caller and
	 * closes, and on failure it shows the server message and stays.
	 */
	private void cancelAuthorize(String id) {
		if (doorControlService == null) {
			doorControlService = new DoorControlService(getApplicationContext());
		}
		showLoading(getString(R.string.processing));
		doorControlService.cancelAuthorize(id, new GetOneRecordListener<String>() {

			@Override
			public void onFinish(String data) {
				hideLoading();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(DoorControlApplyforDetailActivity.this,
						Message, false);
			}
		});

	}

	/**
	 * Kept across clicks; if the record is null, the number from an earlier tap (initially null)
	 * is used.
	 */
	private String tel;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tel:
			if(authorizationListResp != null) {
				tel=authorizationListResp.getMobile();
				
			}
			if (StringUtils.isNotEmpty(tel)) {
				// Flagged before leaving for the dialer, so onResume can reset
				// isBackIntoTheFrontDesk when the user comes back.
				isJumpOutOfThirdApp=true;
				PhoneCallHelper.makePhoneCall(tel,
						DoorControlApplyforDetailActivity.this);
			}
			break;
		case R.id.btn_cancel:
			if(authorizationListResp != null) {
				String cid=authorizationListResp.getCid();
				// Falls back to fromid when cid is empty or "0", e.g. cid "0" with fromid "12"
				// re-applies with "12".
				if(StringUtils.isEmpty(cid) || cid.equalsIgnoreCase("0")) {
					cid=authorizationListResp.getFromid();
				}
				// The button always calls reapply, whatever its label.
				reapply(cid,authorizationListResp.getMemo());
			}
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * 再次申请
	 */
	private void reapply(String cid, String memo) {
		if (doorControlService == null) {
			doorControlService = new DoorControlService(getApplicationContext());
		}
		showLoading(getString(R.string.processing));
		doorControlService.reapply(cid, memo, new GetOneRecordListener<String>() {

			@Override
			public void onFinish(String data) {
				hideLoading();
				// A successful re-apply closes the detail screen with RESULT_OK and no data.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(DoorControlApplyforDetailActivity.this, Message, false);
			}
		});
		
	}
	@Override
	protected void onResume() {
		// Resets isBackIntoTheFrontDesk only on the resume that follows a phone call, and clears
		// the flag so later resumes are unaffected; both happen before super.onResume().
		if(isJumpOutOfThirdApp) {
			isBackIntoTheFrontDesk=false;
			isJumpOutOfThirdApp=false;
		}
		super.onResume();
	}
	@Override
	void backClicked() {
		// While loading, a back press only dismisses the loading indicator; otherwise it sets the
		// inherited isBackAllowed flag.
		if(isShowingLoading()) {
			hideLoading();
		}else {
			isBackAllowed=true;
		}
		
	}
	
}
