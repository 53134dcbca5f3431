/*
 * Lists a card's orders page by page with pull-to-refresh, opens the detail screen for a tapped
 * order, and on leaving clears the card's C16 badge on the server. cardResp from the intent
 * supplies bid for listing and cardid for badges and broadcasts. last_id is the paging cursor: "0"
 * means first page, which replaces the rows, while later pages append. A local broadcast for the
 * same card reloads from the first page, and a RESULT_OK carrying a position from the detail
 * screen marks that row -2 without reloading.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.OrderListAdapter;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.OrderService;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderListActivity";
	private final static int INTENT_ACTION_FOR_ORDER_DETAIL = 1;
	private Button btnBack;
	private PullToRefreshListView mPullRefreshListView;
	private TextView txt_title;
	private ListView listView;
	/**
	 * Paging cursor sent to getOrderList; "0" requests the first page and also tells onFinish to
	 * clear the old rows.
	 */
	private String last_id = "0";
	private List<OrderListResp> orderListDatas;
	private OrderListAdapter adapter;
	private CardResp cardResp;
	private BadgeHelper badgeHelper;
	private CheckMsgService checkMsgService;
	private OrderService orderService;
	private String bid;
	/**
	 * Becomes true after the first list response that reaches onFinish; until then back does not
	 * send the badge update.
	 */
	private boolean clearCheckmsg = false;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager; // 定义本地广播的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		initData();
		prepareView();
		prepareData();
		// The broadcast receiver is only registered when a card was passed in; onDestroy
		// unregisters it.
		if(cardResp!=null){
			registerNotice();
		}
	}

	private void initData() {
		cardResp=(CardResp)getIntent().getSerializableExtra("cardResp");
		bid = cardResp.getBid();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title=(TextView)findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.order_list_title));
		
		// 为消费列表设置下拉刷新
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		// The refreshable view is the inner ListView that receives the adapter and the item click
		// listener.
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						reloadConsumeList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉刷新
						prepareConsumeList();

					}
				});

		// 数据为空
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		orderListDatas = new ArrayList<OrderListResp>();
		adapter = new OrderListAdapter(getApplicationContext(), orderListDatas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderListResp orderListResp = (OrderListResp) listView
						.getItemAtPosition(position);
				if (orderListResp != null) {
					Intent intent = new Intent(OrderListActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("id", orderListResp.getId());
					// Subtracts one to turn the ListView position into an index into
					// orderListDatas, because the detail screen hands it back for
					// orderListDatas.get in onActivityResult.
					intent.putExtra("position", position - 1);
					Log.i(TAG, "position = " + position);
					OrderListActivity.this.startActivityForResult(intent,
							INTENT_ACTION_FOR_ORDER_DETAIL);
				}
			}
		});
	}

	private void prepareData() {
		// 获取消费列表
		if (StringUtils.isNotEmpty(bid)) {
			// The loading dialog is shown only for the first load; pull refreshes rely on the
			// list's own indicator.
			showLoading(getResources().getString(R.string.loading_data));
			prepareConsumeList();
		}
	}

	public void prepareConsumeList() {
		if (orderService == null) {
			orderService = new OrderService(getApplicationContext());
		}

		// Asks for pages of "20" orders after the current last_id cursor.
		orderService.getOrderList(bid, last_id, "20",
				new GetMutilResultListener<OrderListResp>() {

					@Override
					public void onFinish(List<OrderListResp> data,
							String lastID) {
						hideLoading();
						clearCheckmsg = true;
						// An empty or null page keeps last_id and the rows, so repeated pull-ups
						// at the end send the same cursor again.
						if (data != null && data.size() > 0) {
							// Checks the old cursor before it is replaced. Example: a reload sets
							// "0", a response with lastID "57" clears and refills the list, and
							// the next pull-up sends "57" and appends.
							if (last_id.equalsIgnoreCase("0")) {
								orderListDatas.clear();
							}
							last_id = lastID;
							orderListDatas.addAll(data);
						}
						adapter.notifyDataSetChanged();
						// onRefreshComplete runs on both success and failure so the pull indicator
						// always stops.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(OrderListActivity.this, Message,
								false);
					}
				});
	}

	private void reloadConsumeList() {
		last_id = "0";
		prepareConsumeList();
	}

	/**
	 * Every path finishes the screen with RESULT_OK. When the stored badge for this card has a
	 * positive C16 count, that count is first posted to the server and the finish happens in the
	 * callback, with the local badge cleared only on success.
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
		if (badge != null) {
			if (badge.getC16() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				CheckMsgResp checkMsgResp = new CheckMsgResp();
				checkMsgResp.setCardid(cardResp.getCardid());
				checkMsgResp.setC16(badge.getC16());
				// The payload is checkMsgResp.toString() wrapped in braces.
				String msgs = "{" + checkMsgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msgs,
						new PostRecordResponseListener() {

							@Override
							public void onFinish(String succString) {
								Log.i(TAG, succString);
								badge.setC16(0);
								System.out.println("-------------???"+badge.getC16());
								badgeHelper.clearBadge(cardResp.getCardid());
								OrderListActivity.this.setResult(RESULT_OK);
								OrderListActivity.this.finish();
								
							}

							@Override
							public void onFailed(String failString) {
								// On failure the screen still closes, but the badge is left as it
								// was.
								Log.i(TAG, failString);
								OrderListActivity.this.setResult(RESULT_OK);
								OrderListActivity.this.finish();
							}
						});
			} else {
				this.setResult(RESULT_OK);
				this.finish();
			}
		} else {
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C16");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reacts only while this activity is the current screen in ScreenManager, and only
				// when the broadcast's cardid matches this card.
				if (intent.getAction().equals(
						"com.lantebex.weitown.notice.ACTION_C16")
						&& OrderListActivity.this
								.equals(ScreenManager.getScreenManager()
										.currentActivity())) {
					Bundle b = intent.getExtras();
					String cardid = b.getString("cardid");
					if (cardResp.getCardid().equals(cardid)) {
						reloadConsumeList();
						Log.e(TAG, "ACTION_C3");
					}
				}

			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// The null checks cover the case where registerNotice never ran.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The on-screen back button only leaves through checkMsgUpdate, so before the first
			// list response it does nothing.
			if (clearCheckmsg) {
				checkMsgUpdate();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					// The position comes back from the detail screen already shifted to a list
					// index; the row is set to the cancelled code -2 locally.
					orderListDatas.get(position).setStatus(-2);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	void backClicked() {
		// While loading, back only hides the dialog; after a list response it goes through
		// checkMsgUpdate, otherwise it sets isBackAllowed.
		if (!isShowingLoading()) {
			if (clearCheckmsg) {
				checkMsgUpdate();
			} else {
				isBackAllowed = true;
			}
		} else {
			hideLoading();
		}

	}
}
