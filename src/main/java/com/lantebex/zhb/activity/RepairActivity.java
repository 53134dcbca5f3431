/*
 * Shows the repair screen: a list of past repair requests, two entries for filing a public or a
 * personal repair, and a call-back row for the current community's phone number. onCreate binds
 * the views and then loads data: the community comes from the launching intent, and if it has no
 * phone number it is fetched again by its bid before the row is shown. The history list is loaded
 * through RepairService into the shared datas list. Any child screen opened with
 * INTENT_ACTION_TO_REPAIR that returns RESULT_OK makes the history reload.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.RepairHistoryAdapter;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.HomeService;
import com.lantebex.app.wcf.RepairService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

public class RepairActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RepairActivity";
	
	private Button btnBack;
	private TextView txt_title;
	private LinearLayout lin_tel; 	//电话回拨布局
	private TextView tv_tel; 		//回拨电话
	private RelativeLayout rl_public;
	private RelativeLayout rl_personal;
	private ListView listView;
	
	/**
	 * This is the same list instance handed to the adapter, so it is only ever cleared and
	 * refilled in place, never reassigned.
	 */
	private ArrayList<RepairHistoryResp> datas = new ArrayList<RepairHistoryResp>();
	private RepairHistoryAdapter adapter;
	private RepairService repairService;
	/**
	 * May stay null if the launching intent carried no "currentCommunity" extra; onClick passes it
	 * on as is, and the phone row then stays in its layout state.
	 */
	private CommunityAllResp currentCommunity;	//当前小区
	
	/**
	 * Shared by the detail screen and both add screens, so a RESULT_OK from any of them triggers
	 * the same history reload.
	 */
	private static final int INTENT_ACTION_TO_REPAIR = 1;
	/**
	 * Set just before the dialer is launched and consumed in onResume.
	 */
	private boolean isJumpOutOfThirdApp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_activity);
		
		prepareView();
		prepareData();
	}
	
	private void prepareView(){
		//标题栏
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("维修");
		
		//电话回拨
		lin_tel = (LinearLayout)findViewById(R.id.lin_tel);
		lin_tel.setOnClickListener(this);
		tv_tel = (TextView)findViewById(R.id.tv_tel);
		
		//公共维修
		rl_public = (RelativeLayout)findViewById(R.id.rl_public);
		rl_public.setOnClickListener(this);
		
		//个人维修
		rl_personal = (RelativeLayout)findViewById(R.id.rl_personal);
		rl_personal.setOnClickListener(this);
		
		//维修历史
		listView = (ListView)findViewById(R.id.listview);
		adapter = new RepairHistoryAdapter(this, datas);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes datas directly, so it relies on the adapter showing datas
				// in the same order.
				RepairHistoryResp repairHistoryResp = datas.get(position);
				Intent intent = new Intent(RepairActivity.this,RepairDetailActivity.class);
				intent.putExtra("repairHistoryResp", repairHistoryResp);
				startActivityForResult(intent, INTENT_ACTION_TO_REPAIR);
			}
		});
		
	}
	
	private void prepareData(){
		currentCommunity = (CommunityAllResp)this.getIntent().getSerializableExtra("currentCommunity");
		// With no phone number in the passed community, it is looked up again by bid; the row is
		// then shown from the callback, only if the fetched record has a number.
		if (currentCommunity != null && StringUtils.isEmpty(currentCommunity.getTel())){
			getCurrentCommuity(currentCommunity.getBid());
		}
		else if (currentCommunity != null) {
			lin_tel.setVisibility(View.VISIBLE);
			tv_tel.setText("立即拨打" + currentCommunity.getTel());
		}
		
		// The loading indicator is shown only for this first load; the reload from
		// onActivityResult calls getRepairHistory without it.
		showLoading(getString(R.string.loading_data));
		getRepairHistory();
	}
		
	
	
	/**
	 * The service is created lazily on first use and reused for reloads.
	 */
	private void getRepairHistory() {

		if (repairService == null) {
			repairService = new RepairService(getApplicationContext());
		}

		repairService.getRepairHistory(new GetOneRecordListener<List<RepairHistoryResp>>() {

			@Override
			public void onFinish(List<RepairHistoryResp> data) {

				hideLoading();
				// Clearing happens before the null check, so a null result empties the list rather
				// than keeping old rows.
				datas.clear();
				if (data != null)
					datas.addAll(data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// On failure the list keeps whatever it showed before.
				Log.e(TAG, Message);
			}
		});
	}
	
	/**
	 * 获取当前小区
	 * @param communityid
	 */
	public void getCurrentCommuity(String communityid){
		HomeService homeService = new HomeService(getApplicationContext());
		homeService.getSearchCommunityList(communityid, new GetOneRecordListener<List<CommunityAllResp>>() {

			@Override
			public void onFinish(List<CommunityAllResp> data) {
				
				// Only the first match is used; an empty or null result, or a failure, leaves
				// currentCommunity and the phone row unchanged.
				if (data != null && data.size() > 0){
					currentCommunity = data.get(0);
					if (StringUtils.isNotEmpty(currentCommunity.getTel())){
						tv_tel.setText("立即拨打" + currentCommunity.getTel());
						lin_tel.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailed(String Message) {
				
			}
		});
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			//电话回拨
			case R.id.lin_tel:
				// Guards against a tap while the number is still unknown, for example when the
				// lookup has not returned yet.
				if (currentCommunity != null && StringUtils.isNotEmpty(currentCommunity.getTel())){
					isJumpOutOfThirdApp = true; 
					PhoneCallHelper.makePhoneCall(currentCommunity.getTel(), this);
				}
				break;
				
			case R.id.btnBack:
				finish();
				break;
				
			case R.id.rl_public:
				Intent publicIntent = new Intent(this, RepairAddActivity.class);
				// "1" selects public repair, matching the maintype check in RepairAddActivity; "2"
				// below selects personal.
				publicIntent.putExtra("maintype", "1");
				publicIntent.putExtra("currentCommunity", currentCommunity);
				startActivityForResult(publicIntent, INTENT_ACTION_TO_REPAIR);
				break;
				
			case R.id.rl_personal:
				Intent personalIntent = new Intent(this, RepairAddActivity.class);
				personalIntent.putExtra("maintype", "2");
				personalIntent.putExtra("currentCommunity", currentCommunity);
				startActivityForResult(personalIntent, INTENT_ACTION_TO_REPAIR);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results with other request codes or non-OK result codes are ignored, so backing out of a
		// child screen does not reload.
		if (requestCode == INTENT_ACTION_TO_REPAIR && resultCode == RESULT_OK){
			//刷新报修历史
			getRepairHistory();
		}
	}

	
	@Override
	protected void onResume() {
		
		// Both flags are reset before super.onResume() is called, so the inherited flag is already
		// false whenever the base implementation runs after a return from the dialer.
		if (isJumpOutOfThirdApp){
			isJumpOutOfThirdApp = false;
			isBackIntoTheFrontDesk = false; 	
		}
		super.onResume();
	}
	
	
	@Override
	void backClicked() {
		// isBackAllowed is set only while no loading indicator is showing; otherwise it is left
		// untouched.
		if(!this.isShowingLoading()){
			isBackAllowed = true;
		}
		
	}
	
	
}
