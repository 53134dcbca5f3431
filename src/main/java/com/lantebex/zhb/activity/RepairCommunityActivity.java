/*
 * Shows every community fetched from HomeService and returns the one the user taps to the calling
 * screen. onCreate builds the views first, binding the adapter to the shared datas list, and then
 * starts the fetch. The fetch callback fills that same list and notifies the adapter. A tap puts
 * the chosen CommunityAllResp into the result Intent under "communityAllResp", sets RESULT_OK and
 * finishes.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.RepairCommunityAdapter;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.HomeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：选择小区
 * 
 */
public class RepairCommunityActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RepairCommunityActivity.class.getSimpleName();

	private Button btnBack;// 返回
	private TextView txt_title;// 标题

	private ListView listView;
	private RepairCommunityAdapter adapter;
	/**
	 * Backing list shared with the adapter by reference; the fetch callback fills it in place, so
	 * it must stay the same list object for the adapter to see the rows.
	 */
	private ArrayList<CommunityAllResp> datas = new ArrayList<CommunityAllResp>();

	// 首页服务
	private HomeService homeService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_community_activity);
		prepareView();
		// Must come after prepareView, because the callback writes through the adapter created
		// there.
		getAllCommuitList();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("选择小区");

		listView = (ListView) findViewById(R.id.listview);
		adapter = new RepairCommunityAdapter(this, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The tapped position indexes datas directly, which matches the rows because the
				// adapter was built on this same list.
				CommunityAllResp communityAllResp = datas.get(position);
				Intent intent = new Intent();
				intent.putExtra("communityAllResp", communityAllResp);
				setResult(RESULT_OK, intent);// 结果返回
				finish();
			}
		});
	}

	/**
	 * 获取所有小区
	 */
	private void getAllCommuitList() {
		// The service is created once and reused on later calls; the application context is passed
		// so the service holds no reference to this activity.
		if (homeService == null)
			homeService = new HomeService(this.getApplicationContext());
		showLoading(getString(R.string.loading_data));
		homeService.getCommunityAllList(new GetOneRecordListener<List<CommunityAllResp>>() {

			@Override
			public void onFinish(List<CommunityAllResp> data) {
				hideLoading();
				if (data != null) {
					// Rows are appended rather than replaced, which is enough because onCreate
					// calls this only once; a null response leaves the list empty.
					datas.addAll(data);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// On failure the server message is shown in a toast and the list stays as it was.
				ToastHelper.showMsg(RepairCommunityActivity.this, Message, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// Sets isBackAllowed only while no loading indicator is showing, so a back press during
		// the fetch leaves the flag unchanged.
		if (!this.isShowingLoading()) {
			isBackAllowed = true;
		}
	}
}
