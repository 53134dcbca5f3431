/*
 * Lists the user's complaint history and links to filing a new complaint or suggestion and to
 * calling the community's phone. The community comes from the launching intent; if it has no phone
 * number, getCurrentCommuity fetches it by bid and reveals the call row on success. History is
 * loaded into datas, which the adapter reads, so it is cleared and refilled in place before
 * notifyDataSetChanged. Every screen opened from here uses the same request code, so any RESULT_OK
 * return reloads the history.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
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

import com.lantebex.app.adapter.ComplaintHistoryAdapter;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.ComplaintHistoryResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.ComplaintService;
import com.lantebex.app.wcf.HomeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ComplaintSuggestionActivity";
	/**
	 * Shared by the detail screen and both add screens, so onActivityResult cannot tell which one
	 * returned.
	 */
	private static final int INTENT_ACTION_TO_COMPLAINT = 1;
	private Button btnBack;
	private TextView txt_title;
	private RelativeLayout rl_suggestion, rl_complaint;
	private LinearLayout lin_tel;
	private TextView tv_tel;
	private ListView listView;
	private ComplaintHistoryAdapter adapter;
	/**
	 * Backing list read by adapter; it must be changed in place, never replaced.
	 */
	private ArrayList<ComplaintHistoryResp> datas = new ArrayList<ComplaintHistoryResp>();
	private ComplaintService complaintService;
	private CommunityAllResp currentCommunity;
	// 跳转到第三方应用之标志
	private boolean isJumpOutOfThirdApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_activity);
		prepareView();
		prepareData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("投诉建议");
		lin_tel = (LinearLayout) findViewById(R.id.lin_tel);
		lin_tel.setOnClickListener(this);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		rl_complaint = (RelativeLayout) findViewById(R.id.rl_complaint);
		rl_complaint.setOnClickListener(this);
		rl_suggestion = (RelativeLayout) findViewById(R.id.rl_suggestion);
		rl_suggestion.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ComplaintHistoryAdapter(this, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, used directly as the index into datas.
				ComplaintHistoryResp complaintHistoryResp = datas.get(arg2);
				Intent intent = new Intent(ComplaintActivity.this, ComplaintDetailActivity.class);
				intent.putExtra("complaintHistoryResp", complaintHistoryResp);
				startActivityForResult(intent, INTENT_ACTION_TO_COMPLAINT);
			}
		});
	}

	private void prepareData() {
		currentCommunity = (CommunityAllResp) getIntent().getSerializableExtra("currentCommunity");
		// With no community in the intent the call row stays as the layout defines it, but history
		// still loads.
		if (currentCommunity != null && StringUtils.isEmpty(currentCommunity.getTel()))
			getCurrentCommuity(currentCommunity.getBid());
		else if (currentCommunity != null) {
			lin_tel.setVisibility(View.VISIBLE);
			tv_tel.setText("立即拨打" + currentCommunity.getTel());
		}
		// Both callbacks of getComplaintHistory hide this indicator.
		showLoading(getString(R.string.loading_data));
		getComplaintHistory();
	}

	private void getComplaintHistory() {
		if (complaintService == null) {
			complaintService = new ComplaintService(getApplicationContext());
		}
		complaintService.getComplaintHistory(new GetOneRecordListener<List<ComplaintHistoryResp>>() {

			@Override
			public void onFinish(List<ComplaintHistoryResp> data) {
				hideLoading();
				// A null result empties the list, while a failure keeps the old rows.
				datas.clear();
				if (data != null)
					datas.addAll(data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				Log.e(TAG, Message);
			}
		});
	}

	public void getCurrentCommuity(String communityid) {
		HomeService homeService = new HomeService(getApplicationContext());
		// Only the first community returned is used, and only if it has a phone number; failures
		// are ignored.
		homeService.getSearchCommunityList(communityid, new GetOneRecordListener<List<CommunityAllResp>>() {

			@Override
			public void onFinish(List<CommunityAllResp> data) {
				if (data != null && data.size() > 0) {
					currentCommunity = data.get(0);
					if (StringUtils.isNotEmpty(currentCommunity.getTel())) {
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
		case R.id.lin_tel:
			if (currentCommunity != null && StringUtils.isNotEmpty(currentCommunity.getTel())) {
				// Marks that the dialer is being opened so onResume can reset the base class flag
				// isBackIntoTheFrontDesk on return.
				isJumpOutOfThirdApp = true;
				PhoneCallHelper.makePhoneCall(currentCommunity.getTel(), this);
			}
			break;
		case R.id.rl_complaint:
			Intent complaintIntent = new Intent(this, ComplaintAddActivity.class);
			// Type "1" goes with the complaint row and "2" below with the suggestion row;
			// currentCommunity may be null here.
			complaintIntent.putExtra("type", "1");
			complaintIntent.putExtra("currentCommunity", currentCommunity);
			startActivityForResult(complaintIntent, INTENT_ACTION_TO_COMPLAINT);
			break;
		case R.id.rl_suggestion:
			Intent suggestionIntent = new Intent(this, ComplaintAddActivity.class);
			suggestionIntent.putExtra("type", "2");
			suggestionIntent.putExtra("currentCommunity", currentCommunity);
			startActivityForResult(suggestionIntent, INTENT_ACTION_TO_COMPLAINT);
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_ACTION_TO_COMPLAINT && resultCode == Activity.RESULT_OK) {
			getComplaintHistory();
		}
	}

	@Override
	protected void onResume() {
		// Clearing the flag first makes the reset happen once per call, before the base class
		// onResume runs.
		if (isJumpOutOfThirdApp) {
			isJumpOutOfThirdApp = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		// Back is allowed only when no loading indicator is showing; unlike
		// ChooseLoactionActivity, it does not dismiss one.
		if (!isShowingLoading())
			isBackAllowed = true;
	}
}
