/*
 * Shows one door-access authorization record and lets the user either approve or reject it, or
 * grant it again, depending on the "isApprove" intent extra. onCreate reads the extras, binds the
 * views, then fills the screen from the saved account's community list and the passed record. Two
 * pieces of state are shared by the handlers: usertype, the duration code that setTypeView keeps
 * in step with the highlighted duration button, and communityResp/whichCommunitySel, the chosen
 * community. approve and authorize turn that state into start and stop times and call
 * DoorControlService. On success the screen returns RESULT_OK and finishes; on failure it shows a
 * toast.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.SelectCommunityAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.weitown.ui.SelectCommunityDialog;
import com.lantebex.zhb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批、授权再次授权
 */
public class DoorControlAuthorizationApproveActivity  extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "DoorControlAuthorizationApproveActivity";

	private TextView txt_title ;
	private Button btnBack ;
	
	private boolean isApprove = true;
	
	private TextView tv_name,tv_community;
	private ImageView iv_left_arrow;
	private Button btn_forever,btn_1_year,btn_7_day,btn_1_day,btn_2_hour;
	
	private LinearLayout li_approve; 
	
	private TextView tv_memo;
	private Button btn_pass,btn_reject,btn_ensure;
	
	/**
	 * Starts as "4" so it matches btn_2_hour, which prepareView pre-selects; change both together
	 * or the highlight and the submitted value disagree.
	 */
	private String usertype = "4";//1:永久；2:7天;3:1天;4:2小时;5:1年
	
	private AuthorizationListResp authorizationListResp;
	
	private Account account;
	private List<CommunityAllResp> communityList = new ArrayList<CommunityAllResp>();
	private CommunityAllResp communityResp;

	private DoorControlService doorControlService;

	/**
	 * Index into communityList of the chosen community, passed to the dialog adapter to mark the
	 * current row; -1 means nothing is chosen yet.
	 */
	private int whichCommunitySel = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_control_authorization_approve_activity);
		
		getIntentData();
		prepareView();
		prepareData();
	}
	
	private void getIntentData(){
		Intent intent = this.getIntent();
		// The default here is false, so a missing extra opens the re-authorize mode even though
		// the field starts as true.
		isApprove = intent.getBooleanExtra("isApprove", false);
		authorizationListResp = (AuthorizationListResp)intent.getSerializableExtra("authorizationListResp");
	}
	
	
	private void prepareView() {
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_community = (TextView)findViewById(R.id.tv_community);
		tv_community.setOnClickListener(this);
		iv_left_arrow = (ImageView)findViewById(R.id.iv_left_arrow);
		iv_left_arrow.setOnClickListener(this);
		
		btn_forever = (Button)findViewById(R.id.btn_forever);
		btn_forever.setOnClickListener(this);
		btn_1_year = (Button)findViewById(R.id.btn_1_year);
		btn_1_year.setOnClickListener(this);
		btn_7_day = (Button)findViewById(R.id.btn_7_day);
		btn_7_day.setOnClickListener(this);
		btn_1_day = (Button)findViewById(R.id.btn_1_day);
		btn_1_day.setOnClickListener(this);
		btn_2_hour = (Button)findViewById(R.id.btn_2_hour);
		btn_2_hour.setOnClickListener(this);
		btn_2_hour.setSelected(true);
		
		li_approve = (LinearLayout)findViewById(R.id.li_approve);
		
		tv_memo = (TextView)findViewById(R.id.tv_memo);
		btn_pass = (Button)findViewById(R.id.btn_pass);
		btn_pass.setOnClickListener(this);
		btn_reject = (Button)findViewById(R.id.btn_reject);
		btn_reject.setOnClickListener(this);
		
		btn_ensure = (Button)findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(this);
		
	}

	/**
	 * Must run after prepareView, because it writes into the bound views.
	 */
	private void prepareData(){
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		
		if(account!=null){
			List<CommunityAllResp> list = SharePreferenceHelper.getAuthorizationCommunityList(
					getApplicationContext(), account.getCid());
			if(list!=null && list.size()>0){
				communityList.addAll(list);
			}
		}
		
		// Approve mode shows the pass/reject row, while re-authorize mode shows only the single
		// confirm button.
		if(isApprove){
			txt_title.setText("批复");
			li_approve.setVisibility(View.VISIBLE);
			btn_ensure.setVisibility(View.GONE);
		}else{
			txt_title.setText("再次授权");
			li_approve.setVisibility(View.GONE);
			btn_ensure.setVisibility(View.VISIBLE);
		}
		
		if(authorizationListResp!=null){
			tv_name.setText(authorizationListResp.getToname());
			
			// Re-authorize preselects the community whose bid matches the record; if none matches,
			// communityResp stays null and submitting shows the "请选择小区" toast.
			if(!isApprove){
				for(int i = 0;i < communityList.size();i++){
					CommunityAllResp cResp = communityList.get(i);
					if(cResp.getBid().equals(authorizationListResp.getBid())){
						communityResp = cResp;
						whichCommunitySel = i;
						break;
					}
				}
			}else{
				// Approve mode defaults to the first stored community, and it leaves the selection
				// empty when the list is empty.
				if(communityList.size()>0){
					communityResp = communityList.get(0);
					whichCommunitySel = 0;
				}
			}
			
			if(communityResp!=null){
				tv_community.setText(communityResp.getName());
			}
			// The arrow appears only when there is a real choice; onClick applies the same size>1
			// test, so a single community can never open the picker.
			if(communityList.size()>1){
				iv_left_arrow.setVisibility(View.VISIBLE);
			}else{
				iv_left_arrow.setVisibility(View.INVISIBLE);
			}
			
			if(communityResp!=null){
				Log.i(TAG, "communityResp.getName = " + communityResp.getName());
			}
			
			// Codes outside "1" to "5" leave the default two-hour selection in place.
			String auType = authorizationListResp.getUsertype();
			if("1".equals(auType)){
				setTypeView(1);
			}else if("2".equals(auType)){
				setTypeView(2);
			}else if("3".equals(auType)){
				setTypeView(3);
			}else if("4".equals(auType)){
				setTypeView(4);
			}else if("5".equals(auType)){
				setTypeView(5);
			}
			tv_memo.setText(authorizationListResp.getMemo());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_arrow:
		case R.id.tv_community:
			if(communityList.size()>1){
				selectCommunity();
			}
			break;
		case R.id.btn_ensure:
			authorize();
			break;
		case R.id.btn_2_hour:
			setTypeView(4);
			break;
		case R.id.btn_1_day:
			setTypeView(3);
			break;
		case R.id.btn_7_day:
			setTypeView(2);
			break;
		case R.id.btn_1_year:
			setTypeView(5);
			break;
		case R.id.btn_forever:
			setTypeView(1);
			break;
		// The approve argument is "1" for pass and "2" for reject.
		case R.id.btn_pass:
			approve("1");
			break;
		case R.id.btn_reject:
			approve("2");
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets usertype and highlights exactly one of the five duration buttons. For example, which =
	 * 3 stores "3" and selects only btn_1_day; values outside 1 to 5 change nothing.
	 */
	public void setTypeView(int which){
		Log.i(TAG, "which = " + which);
		switch (which) {
		case 1:
			usertype = "1";
			btn_forever.setSelected(true);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		case 2:
			usertype = "2";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(true);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		case 3:
			usertype = "3";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(true);
			btn_2_hour.setSelected(false);
			break;
		case 4:
			usertype = "4";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(true);
			break;
		case 5:
			usertype = "5";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(true);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		}
	}
	
	private void selectCommunity(){
		final SelectCommunityDialog dialog = new SelectCommunityDialog(this, R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// The dialog's views are looked up after show(), because a Dialog builds its content when
		// it is first shown.
		TextView tv_title = (TextView)dialog.findViewById(R.id.tv_title);
		tv_title.setText("选择小区");
		ListView listView = (ListView)dialog.findViewById(R.id.listview);
		final SelectCommunityAdapter adapter = new SelectCommunityAdapter(this, communityList,whichCommunitySel);
		listView.setAdapter(adapter);
		// With more than three communities the list is capped to three rows tall, so the dialog
		// does not grow with the data.
		if(communityList != null && communityList.size() > 3){
			setListViewHeightBasedOnChildren(listView);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Updates the shared selection and the adapter's marker before dismissing, so
				// reopening the picker highlights the new row.
				CommunityAllResp data = communityList.get(position);
				if(data!=null){
					communityResp = data;
					whichCommunitySel = position;
					adapter.setWhichCommunitySel(whichCommunitySel);
					tv_community.setText(communityResp.getName());
				}
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Measures only the first row with an unspecified (0) spec and takes three times its height,
	 * which assumes rows of equal height. For example, a 120px row gives params.height = 360.
	 */
	private  void setListViewHeightBasedOnChildren(ListView absListView) {
		ListAdapter listAdapter = absListView.getAdapter();
		if (listAdapter == null || listAdapter.getCount() <=0) {  
	        return; // 没有数据的时候不用继续  
	    } 
		
		View view = listAdapter.getView(0, null, absListView);
		view.measure(0, 0);
		int totalHeight = view.getMeasuredHeight() * 3;
		
		Log.i(TAG, "totalHeight = " + totalHeight);
		
		ViewGroup.LayoutParams params = absListView.getLayoutParams();
		params.height = totalHeight;
		absListView.setLayoutParams(params);
	}
	
	// 批复请求
	private void approve(String approve) {

		// Returns without any message when no record was passed in.
		if(authorizationListResp!=null){
			String id = authorizationListResp.getId();
			if(communityResp!=null){
				String bid = communityResp.getBid();
				
				String starttime = "";
				String stoptime = "";
				String auType = "" ;
				String granttype = "";
				
				// The offsets added below are second counts, so currentTime is used as seconds.
				// Two hours adds 7200, and one year adds 365*24*60*60 = 31,536,000. This is
				// computed in int and still fits before widening to long.
				long currentTime = DateUtils.getCurrentDate();
				String strStartTime = currentTime + "";
				long stopDate = 0;
				
				// A permanent grant sends auType "2", granttype "1" and "0" for both times. Every
				// timed grant sends auType "1", granttype "0" and formatted start and stop
				// strings.
				if("1".equals(usertype)){//永久
					auType = "2";
					starttime = "0";
					stoptime = "0";
					granttype = "1";
				}else{//其它
					auType = "1";
					granttype = "0";
					
					if("2".equals(usertype)){//7天
						stopDate = currentTime + 7*24*60*60;
					}else if("3".equals(usertype)){//1天
						stopDate = currentTime + 24*60*60;
					}else if("4".equals(usertype)){//2小时
						stopDate = currentTime + 2*60*60;
					}else if("5".equals(usertype)){//1年
						stopDate = currentTime + 365*24*60*60;
					}
					starttime = DateUtils.phpToTimeString(currentTime + "");
					stoptime = DateUtils.phpToTimeString(stopDate + "");
				}
				String memo = "";
				// The service is created lazily once and reused by both approve and authorize.
				if (doorControlService == null) {
					doorControlService = new DoorControlService(getApplicationContext());
				}
				showLoading(getString(R.string.processing));
				// The record's getId() identifies the request being answered, and usertype is sent
				// as well as the derived fields.
				doorControlService.approveNew(id, bid, approve, usertype,  auType, granttype, starttime, stoptime, memo,new GetOneRecordListener<String>() {
					@Override
					public void onFinish(String data) {
						// Both callbacks hide the loading indicator first; only success closes the
						// screen, so after a failure the user can retry.
						hideLoading();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(DoorControlAuthorizationApproveActivity.this, Message, false);
					}
				});
			}else{
				ToastHelper.showMsg(this, "请选择小区", false);
			}
		}
	}

	
	// 再次授权
	private void authorize() {
		
		if(authorizationListResp!=null){
			String id = authorizationListResp.getToid();
			if(communityResp!=null){
				String bid = communityResp.getBid();

				String starttime = "";
				String stoptime = "";
				String auType = "" ;
				String granttype = "";
				
				long currentTime = DateUtils.getCurrentDate();
				String strStartTime = currentTime + "";
				long stopDate = 0;
				if("1".equals(usertype)){//永久
					auType = "2";
					starttime = "0";
					stoptime = "0";
					granttype = "1";
				}else{//其它
					auType = "1";
					granttype = "0";
					
					if("2".equals(usertype)){//7天
						stopDate = currentTime + 7*24*60*60;
					}else if("3".equals(usertype)){//1天
						stopDate = currentTime + 24*60*60;
					}else if("4".equals(usertype)){//2小时
						stopDate = currentTime + 2*60*60;
					}else if("5".equals(usertype)){//1年
						stopDate = currentTime + 365*24*60*60;
					}
					starttime = DateUtils.phpToTimeString(currentTime + "");
					stoptime = DateUtils.phpToTimeString(stopDate + "");
				}
				String memo = "";
				if (doorControlService == null) {
					doorControlService = new DoorControlService(getApplicationContext());
				}
				showLoading(getString(R.string.processing));
				// reAuthorize takes granttype before auType, which is the reverse of the order in
				// approveNew.
				doorControlService.reAuthorize(id, bid, usertype,  granttype, auType, starttime, stoptime, memo,new GetOneRecordListener<String>() {
					@Override
					public void onFinish(String data) {
						hideLoading();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(DoorControlAuthorizationApproveActivity.this, Message, false);
					}
				});
			}else{
				ToastHelper.showMsg(this, "请选择小区", false);
			}
		}
	}
	
	
	@Override
	void backClicked() {
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
	

}
