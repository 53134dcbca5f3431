/*
 * Shows a pull-to-refresh list of notices for a community, loaded 20 at a time from
 * AdCustomService.getNoticeList by owner id. The owner id comes first from the static currentBid,
 * which is used once and then cleared. Otherwise it comes from the "currentCommunity" extra. When
 * opened without that extra, the activity broadcasts ACTION_OPENDOOR_CHANGE_COMMUNITY if
 * currentBid is non-empty and differs from the account's stored community. Pull-down resets the
 * offset and replaces the list, while pull-up appends the next page from the current offset. A
 * phone number from a row starts a call.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.NoticeListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AdCustomService;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表
 * 
 */
public class NoticeListActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "NoticeListActivity";

	private Button btnBack;
	private TextView txt_title;

	private PullToRefreshListView mPullRefreshListView;// 刷新对象
	private ListView listView;// 显示列表对象

	private NoticeListAdapter adapter;
	private ArrayList<AllNewBulletin> datas = new ArrayList<AllNewBulletin>();

	private AdCustomService adCustomService;
	/**
	 * Paging offset kept as a string; "0" means the next result replaces the list instead of
	 * extending it.
	 */
	private String skip = "0";

	private boolean isJumpOutOfThirdApp = false;

	/**
	 * Public and static, so other classes can set it; onCreate resets it to false.
	 */
	public static boolean needShow = false;
	/**
	 * One-shot owner id; getNoticeList reads it once and then clears it.
	 */
	public static String currentBid = "";
	private LocalBroadcastManager mLocalBroadcastManager;// 广播
	private CommunityAllResp currentCommunity;// 当前小区

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_activity);

		needShow = false;
		initData();
		prepareView();
		prepareData(true);

	}

	private void initData() {

		currentCommunity = (CommunityAllResp) getIntent().getSerializableExtra(
				"currentCommunity");
		// Without a community extra the static bid drives the request and may trigger the
		// broadcast; with one, the static bid is cleared so a stale value cannot override the
		// extra.
		if (currentCommunity == null) {
			sendNotification(currentBid);
		} else {
			currentBid = "";
		}
	}

	private void sendNotification(String bid) {
		// An empty bid sends nothing.
		if (!StringUtils.isEmpty(bid)) {
			// 判断发送的小区id与当前定位的小区ID是否相同
			Account account = SharePreferenceHelper
					.GetAccount(getApplicationContext());
			if (account != null) {// 获取当前账号所在小区
				CommunityAllResp currentCommunity = SharePreferenceHelper
						.getCurrentCommunityResp(getApplicationContext(),
								account.getCid());
				if (currentCommunity != null
						&& bid.equals(currentCommunity.getBid())) {
					// No broadcast when the bid already matches the account's current community.
					return;
				}
			}

			if (mLocalBroadcastManager == null) {
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			}
			Intent data = new Intent();
			data.setAction("ACTION_OPENDOOR_CHANGE_COMMUNITY");
			data.putExtra("communityid", bid);
			mLocalBroadcastManager.sendBroadcast(data);
		}
	}

	/**
	 * 初始化界面
	 */
	private void prepareView() {

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("公告列表");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		// 设置可下拉刷新、上提刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets skip through prepareData, without the loading dialog.
						prepareData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps the current skip, so the next page is appended.
						getNoticeList();
					}
				});
		// 2、加载空视图
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("目前没有公告信息哦！");
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		// The empty view shows when the adapter has no rows, including after a failed first load.
		mPullRefreshListView.setEmptyView(tv);

		// 3、创建Adapter,转载数据
		adapter = new NoticeListAdapter(this, datas);
		adapter.setListener(new BtnOnClickListener<String>() {

			@Override
			public void onClick(String data) {
				// Rows pass a phone number string, which is dialled through PhoneCallHelper.
				PhoneCallHelper.makePhoneCall(data, NoticeListActivity.this);
			}
		});
		// 4、设置Adapter
		listView.setAdapter(adapter);

	}

	/**
	 * 填充数据
	 */
	private void prepareData(boolean showLoading) {
		// Resetting to "0" makes the next successful result clear the list first.
		skip = "0";
		if (showLoading) {
			showLoading("正在加載...");
		}

		getNoticeList();
	}

	public void getNoticeList() {
		if (adCustomService == null) {
			adCustomService = new AdCustomService(getApplicationContext());
		}
		String ownerid = "";
		// Only the first request after currentBid is set uses it; later pages fall back to the
		// community bid, or to an empty owner id when there is no community.
		if (StringUtils.isNotEmpty(currentBid)) {
			ownerid = currentBid;
			currentBid = "";
		} else if (currentCommunity != null) {
			ownerid = currentCommunity.getBid();
		}
		adCustomService.getNoticeList(ownerid, skip, "20",
				new GetOneRecordListener<List<AllNewBulletin>>() {

					@Override
					public void onFinish(List<AllNewBulletin> data) {

						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						// A null or empty result leaves both the list and skip unchanged.
						if (data != null && data.size() > 0) {
							// Example: skip "0" with 20 rows returned clears the list and sets
							// skip to "20"; a following pull-up returning 5 rows appends them and
							// sets skip to "25".
							if (skip.equalsIgnoreCase("0")) {
								datas.clear();
							}
							// 偏移量按已加载条数累加
							skip = String.valueOf(Integer.parseInt(skip) + data.size());
							datas.addAll(data);
						}
						// The adapter is refreshed even when nothing changed, so an empty list
						// still shows the empty view.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(String Message) {
						mPullRefreshListView.onRefreshComplete();
						hideLoading();
						ToastHelper.showMsg(NoticeListActivity.this, Message,
								false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Both flags are cleared before super.onResume runs, so the base class sees them reset.
		if (isJumpOutOfThirdApp) {
			isJumpOutOfThirdApp = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		// 根据isShowLoading判断是否需要结束当前页面
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
