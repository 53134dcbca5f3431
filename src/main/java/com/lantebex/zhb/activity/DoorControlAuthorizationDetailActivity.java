package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

/**
 * 我授出的一条门禁授权的详情(授权列表中类型为 "2" 的记录，放在 "authorizationListResp" 里)。
 * 有效的授权可以取消，已失效的可以再次授权；两者成功后都返回 RESULT_OK，授权列表随之刷新。
 */
public class DoorControlAuthorizationDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final int INTENT_ACTION_RE_AUTHORIZE = 1;
	private Button btnBack;
	private TextView txt_title, txt_auth_time, txt_certigier;
	private TextView tv_name, tv_community, tv_status, tv_type, tv_authorization_time, tv_memo;
	private RelativeLayout rl_tel;
	private Button btn_cancel;
	private ListView listview;
	private AuthorizationHistoryListAdapter adapter;
	private ArrayList<AuthorizationHistoryListResp> datas = new ArrayList<AuthorizationHistoryListResp>();
	private AuthorizationListResp authorizationListResp;
	private DoorControlService doorControlService;
	/** 授权是否已失效(isdeleted 为 "1") */
	private boolean isExpired = false;
	private boolean isJumpOutOfThirdApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_control_authorization_detail_activity);
		authorizationListResp = (AuthorizationListResp) getIntent().getSerializableExtra("authorizationListResp");
		prepareView();
		prepareData();
		loadAuthorizaHistoryList();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("授权详情");
		View headerView = LayoutInflater.from(this).inflate(R.layout.door_control_authorization_detail_header, null);
		btn_cancel = (Button) headerView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		txt_auth_time = (TextView) headerView.findViewById(R.id.txt_auth_time);
		txt_auth_time.setText("授权时间：");
		txt_certigier = (TextView) headerView.findViewById(R.id.txt_certigier);
		txt_certigier.setText("被授权人：");
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		rl_tel = (RelativeLayout) headerView.findViewById(R.id.rl_tel);
		rl_tel.setOnClickListener(this);
		tv_community = (TextView) headerView.findViewById(R.id.tv_community);
		tv_status = (TextView) headerView.findViewById(R.id.tv_status);
		tv_type = (TextView) headerView.findViewById(R.id.tv_type);
		tv_authorization_time = (TextView) headerView.findViewById(R.id.tv_authorization_time);
		tv_memo = (TextView) headerView.findViewById(R.id.tv_memo);
		adapter = new AuthorizationHistoryListAdapter(this, false, datas);
		listview = (ListView) findViewById(R.id.listview);
		listview.addHeaderView(headerView);
		listview.setAdapter(adapter);
	}

	private void prepareData() {
		if (authorizationListResp == null) {
			return;
		}
		tv_name.setText(authorizationListResp.getToname());
		tv_community.setText(authorizationListResp.getName());
		isExpired = "1".equals(authorizationListResp.getIsdeleted());//状态 1-失效 0 -未失效
		if (isExpired) {
			tv_status.setText("已失效");
			btn_cancel.setText("再次授权");
		} else {
			tv_status.setText("通过");
			btn_cancel.setText("取消授权");
		}
		String userType = authorizationListResp.getUsertype();
		if ("1".equals(userType)) {
			tv_type.setText("永久");
		} else if ("2".equals(userType)) {
			tv_type.setText("7天");
		} else if ("3".equals(userType)) {
			tv_type.setText("1天");
		} else if ("4".equals(userType)) {
			tv_type.setText("2小时");
		} else if ("5".equals(userType)) {
			tv_type.setText("1年");
		}
		tv_authorization_time.setText(DateUtils.phpToTimeString(authorizationListResp.getCreationtime()));
		tv_memo.setText(authorizationListResp.getMemo());
	}

	/** 这条授权的历史记录 */
	private void loadAuthorizaHistoryList() {
		if (authorizationListResp == null) {
			return;
		}
		if (doorControlService == null) {
			doorControlService = new DoorControlService(getApplicationContext());
		}
		showLoading(getString(R.string.loading_data));
		doorControlService.getAuthorizationHistoryList(authorizationListResp.getBid(), authorizationListResp.getToid(),
				authorizationListResp.getFromid(), new GetMutilResultListener<AuthorizationHistoryListResp>() {

					@Override
					public void onFinish(List<AuthorizationHistoryListResp> data, String succString) {
						hideLoading();
						if (data != null && data.size() > 0) {
							datas.clear();
							datas.addAll(data);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						ToastHelper.showMsg(DoorControlAuthorizationDetailActivity.this, failString, false);
					}
				});
	}

	/** 取消授权 */
	private void cancelAuthorize() {
		if (doorControlService == null) {
			doorControlService = new DoorControlService(getApplicationContext());
		}
		showLoading(getString(R.string.processing));
		doorControlService.cancelAuthorize(authorizationListResp.getId(), new GetOneRecordListener<String>() {

			@Override
			public void onFinish(String data) {
				hideLoading();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(DoorControlAuthorizationDetailActivity.this, Message, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (authorizationListResp == null) {
				break;
			}
			if (isExpired) {
				// 再次授权：授权界面的非批复模式
				Intent intent = new Intent(this, DoorControlAuthorizationApproveActivity.class);
				intent.putExtra("authorizationListResp", authorizationListResp);
				intent.putExtra("isApprove", false);
				startActivityForResult(intent, INTENT_ACTION_RE_AUTHORIZE);
			} else {
				cancelAuthorize();
			}
			break;
		case R.id.rl_tel:
			String tel = authorizationListResp != null ? authorizationListResp.getMobile() : null;
			if (StringUtils.isNotEmpty(tel)) {
				isJumpOutOfThirdApp = true;
				PhoneCallHelper.makePhoneCall(tel, this);
			}
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_ACTION_RE_AUTHORIZE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		if (isJumpOutOfThirdApp) {
			// 从拨号界面回来，不算从后台回到前台
			isBackIntoTheFrontDesk = false;
			isJumpOutOfThirdApp = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
