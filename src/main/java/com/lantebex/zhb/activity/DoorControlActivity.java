/*
 * Shows the door-access requests the user has sent and, for users the server reports as allowed to
 * grant, an authorization list they can act on. It also slides in a form to request access from,
 * or grant access to, a phone number. onCreate binds the views, loads the account, asks the server
 * whether the user may grant, loads the request list and registers a local broadcast receiver that
 * reloads lists on two notice actions. Both lists are cached in applyDatas and authorizationDatas,
 * and the visible one is copied into datas, the adapter's list, according to isApplyListShow.
 * Every server call goes through one lazily created DoorControlService, and its listeners hide the
 * loading indicator and end any pull-to-refresh.
 */
package com.lantebex.zhb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.DoorControlListAdapter;
import com.lantebex.app.adapter.SelectCommunityAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.weitown.ui.SelectCommunityDialog;

import java.util.ArrayList;
import java.util.List;

public class DoorControlActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "DoorControlActivity";
	/**
	 * Request codes for startActivityForResult, which onActivityResult tells apart: code 1 reloads
	 * the authorization list, code 3 reloads the request list, and code 2 puts a picked phone
	 * number into the form.
	 */
	private static final int INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL = 1;
	private static int INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS = 2;
	private static final int INTENT_ACTION_APPLY_FOR_DETAIL = 3;
	/**
	 * Last permission answer from isGranted(). It gates btn_authorization and decides whether the
	 * authorization tab button is shown.
	 */
	private boolean isGranted = false;

	private RelativeLayout rl_titlebar;
	private Button btn_back;
	private Button btn_apply_for;
	private Button btn_authorization;
	private Button btn_apply_lsit;
	private Button btn_authorization_list;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private DoorControlListAdapter adapter;
	/**
	 * List handed to the adapter. The code refills it in place from one of the two caches below
	 * and then calls notifyDataSetChanged.
	 */
	private ArrayList<AuthorizationListResp> datas = new ArrayList<AuthorizationListResp>();
	private ArrayList<AuthorizationListResp> applyDatas = new ArrayList<AuthorizationListResp>();
	private ArrayList<AuthorizationListResp> authorizationDatas = new ArrayList<AuthorizationListResp>();
	private Account account;
	private DoorControlService doorControlService;
	/**
	 * True while the request tab is showing. Pull-to-refresh, item clicks and both list callbacks
	 * branch on it.
	 */
	private boolean isApplyListShow = true;
	
	/**
	 * Community the authorization form targets. authorize refuses to send while it is null, which
	 * holds until getCommunityList or its cached fallback supplies one.
	 */
	private CommunityAllResp communityResp;
	/**
	 * Duration code sent with an authorization and set by setTypeView: 1 forever, 2 seven days, 3
	 * one day, 4 two hours, 5 one year, following the button that selects each. It defaults to "4"
	 * to match btn_2_hour being preselected in prepareView.
	 */
	private String usertype = "4";
	/**
	 * Index into communityList of the chosen community, passed to the selector adapter so it can
	 * mark the current row.
	 */
	private int whichCommunitySel = 0;
	
	private EditText et_content;
	private EditText et_memo;
	private Button btn_ensure;
	private ImageView iv_masking;
	private LinearLayout linearlayout_popup;
	private LinearLayout linearlayout_view;
	private LinearLayout linearlayout_space;
	
	private Button btn_contact;
	private TextView tv_community;
	private ImageView iv_left_arrow;
	private Button btn_forever;
	private Button btn_1_year;
	private Button btn_7_day;
	private Button btn_1_day;
	private Button btn_2_hour;
	private Button btn_help;
	
	private TextView tv_title;
	private LinearLayout li_auth_type_view;
	private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
	
    /**
     * Which form the sliding popup currently holds. btn_ensure, the mask click and backClicked use
     * these to choose between apply and authorize, and hideApplyView clears the matching one.
     */
    private boolean isApplyShow = false;
    private boolean isAuthorizationShow = false;
	
	private ArrayList<CommunityAllResp> communityList = new ArrayList<CommunityAllResp>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_control_activity);
		prepareView();
		prepareData();
		
		registerNotice();
	}

	private void prepareView() {
		rl_titlebar = (RelativeLayout)findViewById(R.id.relativeLayout);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		linearlayout_popup = (LinearLayout)findViewById(R.id.linearlayout_popup);
		linearlayout_view = (LinearLayout)findViewById(R.id.linearlayout_view);
		linearlayout_view.setOnClickListener(this);
		btn_contact = (Button)findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		et_memo = (EditText) findViewById(R.id.et_memo);
		btn_ensure = (Button)findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(this);
		linearlayout_space = (LinearLayout)findViewById(R.id.linearlayout_space);
		li_auth_type_view = (LinearLayout)findViewById(R.id.li_auth_type_view);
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
		// Two hours is the starting duration, matching usertype "4".
		btn_2_hour.setSelected(true);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_help = (Button)findViewById(R.id.btn_help);
		btn_help.setOnClickListener(this);
		btn_apply_for = (Button)findViewById(R.id.btn_apply_for);
		btn_apply_for.setOnClickListener(this);
		btn_authorization = (Button)findViewById(R.id.btn_authorization);
		btn_authorization.setOnClickListener(this);
		btn_authorization.setSelected(false);
		
		btn_apply_lsit = (Button)findViewById(R.id.btn_apply_lsit);
		btn_apply_lsit.setOnClickListener(this);
		btn_apply_lsit.setSelected(true);
		btn_authorization_list = (Button)findViewById(R.id.btn_authorization_list);
		btn_authorization_list.setOnClickListener(this);
		// Stays hidden until isGranted gets a "1" from the server.
		btn_authorization_list.setVisibility(View.GONE);
		
		iv_masking = (ImageView)findViewById(R.id.iv_masking);
		iv_masking.setOnClickListener(this);
		// The mask is shown only while a form is open, and clicking it closes that form.
		iv_masking.setVisibility(View.GONE);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		
		// Both pull directions reload the whole current tab. The LastTime value the listeners
		// receive is not used, so there is no paging.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(isApplyListShow){
					getApplyHistoryList();
				}else{
					getAuthorizationList();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(isApplyListShow){
					getApplyHistoryList();
				}else{
					getAuthorizationList();
				}
			}

		});
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.no_data_txt_color));
		tv.setTextSize(20);
		// Shown by the pull-to-refresh list whenever datas is empty, including while a first fetch
		// is still running.
		mPullRefreshListView.setEmptyView(tv);
		
		adapter = new DoorControlListAdapter(this, datas);
		// The adapter is told which tab is showing so it can render rows for that list.
		adapter.setApplyListShow(isApplyListShow);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "position = " + position);
				AuthorizationListResp authorizationListResp = (AuthorizationListResp)listView.getItemAtPosition(position);
				
				// On the authorization tab, type "1" opens the approve screen with isApprove set
				// and type "2" opens the detail screen; any other type does nothing. Both use
				// request code 1, so a RESULT_OK reloads the authorization list. On the request
				// tab, the apply detail screen opens with code 3.
				if(!isApplyListShow){
					if("1".equals(authorizationListResp.getType())){
						Intent intent = new Intent(DoorControlActivity.this,DoorControlAuthorizationApproveActivity.class);
						intent.putExtra("authorizationListResp", authorizationListResp);
						intent.putExtra("isApprove", true);
						startActivityForResult(intent, INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL);
					}else if("2".equals(authorizationListResp.getType())){
						Intent intent = new Intent(DoorControlActivity.this,DoorControlAuthorizationDetailActivity.class);
						intent.putExtra("authorizationListResp", authorizationListResp);
						startActivityForResult(intent, INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL);
					}
				}else{
					Intent intent = new Intent(DoorControlActivity.this,DoorControlApplyforDetailActivity.class);
					intent.putExtra("applyListResp", authorizationListResp);
					startActivityForResult(intent, INTENT_ACTION_APPLY_FOR_DETAIL);
				}
			}
			
		});
		
		
	}
	
	
	private void prepareData() {
		// The account's cid is later used as the key for the cached community list.
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		// isGranted shows the loading indicator. Whichever of it and getApplyHistoryList finishes
		// first calls hideLoading, so the indicator can close before the permission answer
		// arrives.
		isGranted();
		getApplyHistoryList();

	}
	
	
	private void getCommunityList(){
		if(doorControlService == null){
			doorControlService = new DoorControlService(getApplicationContext());
		}
		
		doorControlService.getCommunityList(new GetOneRecordListener<List<CommunityAllResp>>() {

			@Override
			public void onFinish(List<CommunityAllResp> data) {
				// The response is saved under the account's cid before the null check, so onFailed
				// can fall back to the last saved list. A null or empty result is still saved, but
				// it leaves communityList and the current selection untouched.
				SharePreferenceHelper.saveAuthorizationCommunityList(getApplicationContext(), data,account.getCid());
				if(data != null && data.size() > 0){
					communityList.clear();
					communityList.addAll(data);
					// The first community is preselected for the authorization form.
					communityResp = communityList.get(0);
					tv_community.setText(communityResp.getName());
					
					// The arrow appears only when there is a choice to make, matching onClick,
					// which opens the selector only when the list has more than one entry.
					if(communityList.size() > 1){
						iv_left_arrow.setVisibility(View.VISIBLE);
					}else{
						iv_left_arrow.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onFailed(String Message) {
				// When the request fails, the same selection logic runs on the list cached for
				// this account, so the form still works offline if a list was saved earlier.
				if(account != null){
					List<CommunityAllResp> list = SharePreferenceHelper.getAuthorizationCommunityList(getApplicationContext(), account.getCid());
					if(list != null && list.size() > 0){
						communityList.clear();
						communityList.addAll(list);
						communityResp = communityList.get(0);
						tv_community.setText(communityResp.getName());
						if(communityList.size() > 1){
							iv_left_arrow.setVisibility(View.VISIBLE);
						}else{
							iv_left_arrow.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
		});
	}
	
	
    private void registerNotice() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lantebex.weitown.notice.ACTION_W90");
        filter.addAction("com.lantebex.weitown.notice.ACTION_W91");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One action re-checks grant permission and reloads the request list. The other
                // reloads only the authorization list.
                if(intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W91")) {
                	isGranted();
                	getApplyHistoryList();
                }else if(intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W90")) {
                	getAuthorizationList();
                }
            }
        };
        // The receiver is removed again in onDestroy.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }
    
    
	private void isGranted(){
		if(doorControlService == null){
			doorControlService = new DoorControlService(getApplicationContext());
		}
		showLoading(getString(R.string.loading_data));
		doorControlService.isGranted(new GetOneRecordListener<String>() {

			@Override
			public void onFinish(String isgranted) {
				hideLoading();
				
				// Only the exact string "1" counts as granted. Any other value, including null,
				// takes the revoke branch.
				if(isgranted != null && "1".equals(isgranted)){
					// The check only avoids re-applying the same UI state. Every granted answer
					// still refreshes the community list.
					if(!isGranted){
						isGranted = true;
						btn_authorization.setSelected(true);
						btn_authorization_list.setVisibility(View.VISIBLE);
					}
					getCommunityList();
				}else{
					isGranted = false;
					btn_authorization.setSelected(false);
					btn_authorization_list.setVisibility(View.GONE);
					
					// If permission is lost while the authorization tab is showing, the screen
					// falls back to the request tab and its cached rows, since the tab button has
					// just been hidden.
					if(!isApplyListShow){
						isApplyListShow = true;
						btn_apply_lsit.setSelected(true);
						btn_authorization_list.setSelected(false);
						adapter.setApplyListShow(isApplyListShow);
						datas.clear();
						datas.addAll(applyDatas);
						adapter.notifyDataSetChanged();
					}
				}
				
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(DoorControlActivity.this, failString, false);
			}
			
		});
	}
	
	
	
	private void getApplyHistoryList(){
		if(doorControlService == null){
			doorControlService = new DoorControlService(getApplicationContext());
		}
		doorControlService.getApplyHistoryList(new GetMutilResultListener<AuthorizationListResp>() {

			@Override
			public void onFinish(List<AuthorizationListResp> data, String LastTime) {
				hideLoading();
				// The cache is replaced even with an empty result, unlike getAuthorizationList.
				// Visible rows change only while the request tab is showing.
				applyDatas.clear();
				applyDatas.addAll(data);
				if(isApplyListShow){
					datas.clear();
					datas.addAll(applyDatas);
					adapter.notifyDataSetChanged();
				}
				
				// Called on both outcomes so a pull-to-refresh spinner never stays open.
				mPullRefreshListView.onRefreshComplete();
				
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(DoorControlActivity.this, failString, false);
			}
			
		});
	}
	
	private void getAuthorizationList(){
		if(doorControlService == null){
			doorControlService = new DoorControlService(getApplicationContext());
		}
		doorControlService.getAuthorizationList(new GetMutilResultListener<AuthorizationListResp>() {

			@Override
			public void onFinish(List<AuthorizationListResp> data, String LastTime) {
				hideLoading();
				
				// A null or empty result leaves authorizationDatas and the visible rows as they
				// were.
				if(data != null && data.size() > 0){
					authorizationDatas.clear();
					authorizationDatas.addAll(data);

					if(!isApplyListShow){
						datas.clear();
						datas.addAll(authorizationDatas);
						adapter.notifyDataSetChanged();
					}
				}
				
				mPullRefreshListView.onRefreshComplete();
				
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(DoorControlActivity.this, failString, false);
			}
			
		});
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_community:
		case R.id.iv_left_arrow:
			if(communityList.size() > 1){
				selectCommunity();
			}
			break;
		case R.id.btn_ensure:
			String keyString = et_content.getText().toString();
			// The phone field must hold at least 11 characters; for example, a 10-character entry
			// only shows the reminder toast. If neither form flag is set, nothing is sent.
			if(StringUtils.isNotEmpty(keyString) && keyString.length() >= 11){
				if(isApplyShow){
					apply(keyString);
				}else if(isAuthorizationShow){
					authorize(keyString);
				}
			}else{
				ToastHelper.showMsg(this, getString(R.string.apply_search_bite_remind), false);
			}
			
			break;
		case R.id.btn_contact:
			Intent contactIntent = new Intent(this, ContactsActivity.class);
			startActivityForResult(contactIntent,INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS);
			break;
			
		case R.id.btn_apply_for:
			showApplyView(true);
			break;
		case R.id.btn_authorization:
			//授权开门
			if(isGranted){
				showApplyView(false);
			}else{
				ToastHelper.showMsg(this, "您不具有授权权限", false);
			}
			break;
		case R.id.btn_apply_lsit:
			//申请列表
			isApplyListShow = true;
			adapter.setApplyListShow(isApplyListShow);
			btn_apply_lsit.setSelected(true);
			btn_authorization_list.setSelected(false);
			datas.clear();
			datas.addAll(applyDatas);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_authorization_list:
			//授权列表
			isApplyListShow = false;
			adapter.setApplyListShow(isApplyListShow);
			btn_apply_lsit.setSelected(false);
			btn_authorization_list.setSelected(true);
			datas.clear();
			if(authorizationDatas.size() > 0){
				datas.addAll(authorizationDatas);
			}else{
				getAuthorizationList();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_masking:
			if(isApplyShow){
				hideApplyView(true);
			}else if(isAuthorizationShow){
				hideApplyView(false);
			}
			break;
		// Each duration button maps to the usertype code that setTypeView stores.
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
		case R.id.btn_help:
			Intent helpIntent = new Intent(this, SettingPolicyActivity.class);
			// The help page is a bundled asset opened in SettingPolicyActivity.
			helpIntent.putExtra("addr", "file:///android_asset/doorcontrol_help.html");
			helpIntent.putExtra("title", "帮助");
			helpIntent.putExtra("isloading", 1);
			startActivity(helpIntent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Stores the duration code and selects exactly one of the five buttons. Values outside 1–5
	 * change nothing.
	 */
	public void setTypeView(int which){
		Log.i(TAG, "which = " + which);
		switch(which){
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
	
		default:
			break;
		}
	}
	
	private void authorize(String tel){
		if(communityResp != null){

			// The selected community's bid is sent as the target of the grant.
			String bid  = communityResp.getBid();
			
			String autype = "1";
			long currentTime = DateUtils.getCurrentDate();
			long stop = 0;
			String endStoptime = currentTime + "";
			String grantType = "0";
			String starttime = "";
			String stoptime = "";
			// Code "1" (forever) sends "0" for both start and stop, with grantType "1" and autype
			// "2". Every other code sends autype "1" and grantType "0" with formatted times.
			if("1".equals(usertype)){
				starttime = "0";
				stoptime = "0";
				grantType = "1";
				autype = "2";
			}else{
				// Offsets are added as seconds: 7 days is 604800, 1 day 86400, 2 hours 7200 and
				// 365 days 31536000. For example, currentTime 1000000 with code "4" gives stop
				// 1007200, and both values are then formatted by phpToTimeString.
				if("2".equals(usertype)){
					stop = currentTime + 24*60*60 * 7;
				}else if("3".equals(usertype)){
					stop = currentTime + 24*60*60 * 1;
				}else if("4".equals(usertype)){
					stop = currentTime + 2* 60*60;
				}else if("5".equals(usertype)){
					stop = currentTime + 24*60*60 * 365;
				}
				starttime = DateUtils.phpToTimeString(currentTime + "");
				stoptime = DateUtils.phpToTimeString(stop + "");
			}
			
			// Authorizations always send an empty memo, and et_memo is hidden in this form.
			String memo="";
			
			if(doorControlService == null){
				doorControlService = new DoorControlService(getApplicationContext());
			}
			
			showLoading(getString(R.string.processing));
			doorControlService.authorizeNew(tel,bid,usertype,grantType,autype,starttime,stoptime,memo, new GetOneRecordListener<String>() {

				@Override
				public void onFinish(String data) {
					hideLoading();
					// On success the form closes and the authorization list reloads. On failure
					// the form stays open with its input, so the user can retry.
					hideApplyView(false);
					getAuthorizationList();
				}

				@Override
				public void onFailed(String Message) {
					hideLoading();
					ToastHelper.showMsg(DoorControlActivity.this, Message, false);
				}
			});
		}else{
			ToastHelper.showMsg(this, "请选择小区", false);
		}
	}
	
	private void apply(String tel){
		// Only the request form shows et_memo, so this is the only path that reads it.
		String memo = et_memo.getText().toString();
		
		if(doorControlService == null){
			doorControlService = new DoorControlService(getApplicationContext());
		}
		
		showLoading(getString(R.string.processing));
		doorControlService.apply(tel,memo, new GetOneRecordListener<String>() {

			@Override
			public void onFinish(String data) {
				hideLoading();
				// Closes the request form and reloads the request list so the new request appears.
				hideApplyView(true);
				getApplyHistoryList();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(DoorControlActivity.this, Message, false);
			}
		});
	}
	
	
	
	/**
	 * Clears the form's fields and, for the authorization form, restores the defaults: the first
	 * community when there is more than one, and the two-hour duration. It then hides the mask and
	 * slides the popup up by its own height.
	 */
	private void hideApplyView(boolean isApply){
		tv_title.setText(getString(R.string.doorcontrol));
		if(isApply){
			et_content.setText("");
			et_memo.setText("");
			isApplyShow = false;
		}else{
			et_content.setText("");
			if(communityList.size() > 1){
				communityResp = communityList.get(0);
				whichCommunitySel = 0;
				tv_community.setText(communityResp.getName());
			}
			setTypeView(4);
			isAuthorizationShow = false;
		}
		
		inputMethodHelper helper = new inputMethodHelper();
		helper.inputMethod(this);
		iv_masking.setVisibility(View.GONE);
		
		// Both heights are read before the animation starts and captured for the end callback.
		int titleHeight = rl_titlebar.getHeight();
		final int viewHeight = linearlayout_popup.getHeight();
		int endY = -viewHeight;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, endY);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The final top margin puts the popup one popup-height above the bottom of the
				// title bar, which is where the upward slide ended.
				ll.setMargins(0, titleHeight - viewHeight, 0, 0);
				// The translation only moves what is drawn. Clearing it and then setting the
				// margin makes the popup's real position match the end of the slide.
				linearlayout_popup.clearAnimation();
				linearlayout_popup.setLayoutParams(ll);
			}
		});
		anim.setDuration(500);
		linearlayout_popup.startAnimation(anim);
	}
	
	
	/**
	 * Sets up the popup for the request form (memo shown, duration row hidden) or for the
	 * authorization form (the reverse). It then shows the mask and slides the popup down by its
	 * own height.
	 */
	private void showApplyView(boolean isApply){
		if(isApply){
			et_content.setHint("请输入授权人手机号");
			tv_title.setText(getString(R.string.apply));
			et_memo.setVisibility(View.VISIBLE);
			linearlayout_space.setVisibility(View.VISIBLE);
			li_auth_type_view.setVisibility(View.GONE);
			isApplyShow = true;
		}else{
			et_content.setHint("请输入被授权人手机号");
			tv_title.setText(getString(R.string.authorization));
			et_memo.setVisibility(View.GONE);
			linearlayout_space.setVisibility(View.GONE);
			li_auth_type_view.setVisibility(View.VISIBLE);
			isAuthorizationShow = true;
		}
		iv_masking.setVisibility(View.VISIBLE);
		
		int titleHeight = rl_titlebar.getHeight();
		int viewHeight = linearlayout_popup.getHeight();
		// The popup starts at a margin of titleHeight - viewHeight, which is what hideApplyView
		// leaves. Sliding down by viewHeight ends at titleHeight, the margin set below.
		int endY = viewHeight;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, endY);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll.setMargins(0, titleHeight, 0, 0);
				linearlayout_popup.clearAnimation();
				linearlayout_popup.setLayoutParams(ll);
			}
		});
		anim.setDuration(500);
		linearlayout_popup.startAnimation(anim);
	}
	
	private void selectCommunity(){
		SelectCommunityDialog dialog = new SelectCommunityDialog(this, R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);	
		dialog.show();
		
		((TextView)dialog.findViewById(R.id.tv_title)).setText("选择小区");
		// The listView and adapter here are locals that shadow the fields of the same names, so
		// the click listener updates the dialog's adapter, not the main list's.
		ListView listView = (ListView)dialog.findViewById(R.id.listview);
		SelectCommunityAdapter adapter = new SelectCommunityAdapter(this, communityList, whichCommunitySel);
		listView.setAdapter(adapter);
		// With more than three communities, the dialog list is capped at three rows' height so it
		// scrolls.
		if(communityList != null && communityList.size() > 3){
			setListViewHeightBasedOnChildren(listView);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommunityAllResp data = communityList.get(position);
				if(data != null){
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
	 * Sets the list height to three times the height of the first row, measured with unspecified
	 * size specs. Rows taller than the first would be partly cut off.
	 */
	private void setListViewHeightBasedOnChildren(ListView absListView) {
		// 获取ListView对应的Adapter
		ListAdapter mylistAdapter = absListView.getAdapter();
		if (mylistAdapter!= null&&mylistAdapter.getCount()>0) {
			// 固定显示3个item的高度
			View view = mylistAdapter.getView(0, null, absListView);
			// 计算子项View的宽高
			view.measure(0, 0);
			// For example, a first row measuring 48 px gives a list height of 144 px.
			int totalHeight2 = view.getMeasuredHeight()*3;
			Log.i(TAG, "totalHeight = " + totalHeight2);
			ViewGroup.LayoutParams params = absListView.getLayoutParams();
			params.height=totalHeight2;
			//设置listview的布局参数
			absListView.setLayoutParams(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL){
			if(resultCode == RESULT_OK){
				Log.i(TAG, "authorization detail back");
				getAuthorizationList();
			}
		}else if(requestCode == INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS){
			if(resultCode == RESULT_OK){
				if(data != null){
					String tel = data.getStringExtra("tel");
					// The picked number only fills the phone field. The user still has to press
					// btn_ensure to send.
					et_content.setText(tel);
				}
			}
		}else if(requestCode == INTENT_ACTION_APPLY_FOR_DETAIL){
			if(resultCode == RESULT_OK){
				getApplyHistoryList();
			}
		}
	}


	@Override
	public void backClicked() {
		// While loading is shown, back only hides the indicator. Otherwise it first closes an open
		// form, and only with no form open does it set the inherited isBackAllowed flag.
		if(!isShowingLoading()){
			if(isApplyShow){
				hideApplyView(true);
			}else if(isAuthorizationShow){
				hideApplyView(false);
			}else{
				isBackAllowed = true;
			}
		}else{
			hideLoading();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerNotice so the receiver no longer refers to this activity after it is
		// destroyed.
		if(mLocalBroadcastManager != null) {
            if (mReceiver != null)
                mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
	}
}
