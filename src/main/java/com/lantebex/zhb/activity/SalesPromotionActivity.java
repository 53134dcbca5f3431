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
import com.lantebex.app.adapter.SalesPromotionAdapter;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.VoteItem;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销活动列表界面
 */
public class SalesPromotionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Pagination cursor: last_id and last_datetime both hold "0" for the first page. onFinish
	 * clears the list only while last_id is still "0".
	 */
	private static final String TAG = "SalesPromotionActivity";
	private CardResp cardResp;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private Button btnBack;
	private TextView txt_title;
	private SalesPromotionAdapter adapter;
	private List<SalesPromotionListResp> salesPromotionResps;
	private String bid;
	private String name;
	private CardService cardService;
	private String last_id = "0";// :上一页最后一条记录的ID，如果是第一页，传0
	private String last_datetime = "0";// :上一页最后一条记录的时间，如果是第一页，传0
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;// 实例化本地广播
	private CheckMsgService checkMsgService;
	private BadgeHelper badgeHelper;
	private SalesPromotionListResp resp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salespromotion_activity);
		initData();
		prepareView();
		prepareData();
		// The receiver reads cardResp.getCardid(), so it is registered only when a card was passed
		// in.
		if (cardResp != null) {
			registerNotice();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		cardResp = (CardResp) intent.getSerializableExtra("cardResp");
		name = intent.getStringExtra("name");
	}

	private void prepareView() {

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("卡信息");
		salesPromotionResps = new ArrayList<>();
		// 实例化适配器
		adapter = new SalesPromotionAdapter(getApplicationContext(), salesPromotionResps);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				last_id = "0";
				last_datetime = "0";
				prepareSalsePromotion();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				prepareSalsePromotion();
			}

		});
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor((getResources().getColor(R.color.form_text)));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The refreshable list puts a header row at position 0, so list positions are
				// shifted by one against salesPromotionResps.
				resp = salesPromotionResps.get(arg2 - 1);
				// Items of any other msg_type do nothing when tapped. All three detail screens use
				// request code 2, which onActivityResult relies on.
				if (resp.getMsg_type().equals("msg")) {
					Intent intent = new Intent(SalesPromotionActivity.this, MsgDetailActivity.class);
					intent.putExtra("resp", resp);
					intent.putExtra("name", name);
					startActivityForResult(intent, 2);
				} else if (resp.getMsg_type().equals("vote")) {
					Intent intent = new Intent(SalesPromotionActivity.this, VoteActivity.class);
					intent.putExtra("resp", resp);
					startActivityForResult(intent, 2);
				} else if (resp.getMsg_type().equals("events")) {

					Intent intent = new Intent(SalesPromotionActivity.this, EventActivity.class);
					intent.putExtra("resp", resp);
					startActivityForResult(intent, 2);
				}
			}
		});

	}

	private void prepareData() {

		if (cardResp != null) {
			bid = cardResp.getBid();
		}
		if (bid != null && bid.length() > 0) {
			// The loading dialog is shown only for this first load. Both listener callbacks hide
			// it.
			showLoading(getResources().getString(R.string.loading_data));
			prepareSalsePromotion();
		}
	}

	/**
	 * Applies one page of results. A reset cursor ("0") means the list is replaced rather than
	 * appended to.
	 */
	private class GetBidListResponseListenerImpl implements GetListListener<SalesPromotionListResp> {
		@Override
		public void onFinish(List<SalesPromotionListResp> data, String lastTime, String lastID) {
			hideLoading();
			// This checks the cursor before it is advanced, so a page requested with "0" replaces
			// the old rows.
			if ("0".equals(last_id)) {
				salesPromotionResps.clear();
				Log.e(TAG, "onHeaderRefreshComplete");
			}
			// An empty page leaves the cursor unchanged, so the next pull-up repeats the same
			// request.
			if ((data != null) && (data.size() > 0)) {
				last_id = lastID;
				last_datetime = lastTime;
				salesPromotionResps.addAll(data);
			}

			adapter.notifyDataSetChanged();
			// The refresh indicator must be stopped on both success and failure, or the list stays
			// in the refreshing state.
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFailed(String Message) {
			hideLoading();
			mPullRefreshListView.onRefreshComplete();
			ToastHelper.showMsg(getApplicationContext(), Message, false);
		}

	}

	/**
	 * 促销消息接口
	 */
	public void prepareSalsePromotion() {
		// Requires a non-null cardResp. bid is re-read from it on every call, and each page asks
		// for at most 20 records.
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		bid = cardResp.getBid();
		cardService.getSalesPromotionList(bid, last_datetime, last_id, "20", new GetBidListResponseListenerImpl());

	}

	private void registerNotice() {
		// 获取本地广播实例
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// 创建一个意图过滤器
		IntentFilter filter = new IntentFilter();
		// 添加活动的动作
		filter.addAction("com.lantebex.weitown.notice.ACTION_C1");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C14");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C15");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C1")) {
					// A notice refreshes the list only when this screen is the current activity
					// and the notice's cardid matches this card. The list then reloads from the
					// first page.
					if (SalesPromotionActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
						Bundle bundle = intent.getExtras();
						String cardid = bundle.getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							last_id = "0";
							last_datetime = "0";
							prepareSalsePromotion();
							Log.e(TAG, "ACTION_C1");
						}
					}

				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C14")) {
					if (SalesPromotionActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
						Bundle bundle = intent.getExtras();
						String cardid = bundle.getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							last_id = "0";
							last_datetime = "0";
							prepareSalsePromotion();
							Log.e(TAG, "ACTION_C14");
						}
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C15")) {
					if (SalesPromotionActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
						Bundle bundle = intent.getExtras();
						String cardid = bundle.getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							last_id = "0";
							last_datetime = "0";
							prepareSalsePromotion();
							Log.e(TAG, "ACTION_C15");
						}
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	/**
	 * Runs on back. When the badge has unread C1, C14 or C15 counts, they are reported for this
	 * card before leaving. The screen always closes with RESULT_OK, whether or not the report
	 * succeeds.
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}

		final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
		if (badge != null) {
			if (badge.getC1() > 0 || badge.getC14() > 0 || badge.getC15() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardResp.getCardid());
				msgResp.setC1(badge.getC1());
				msgResp.setC14(badge.getC14());
				msgResp.setC15(badge.getC15());
				String msgs = "{" + msgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
						// Only the three counters handled here are zeroed. The badge is kept if
						// other counters still make its total positive, and removed otherwise.
						badge.setC1(0);
						badge.setC14(0);
						badge.setC15(0);
						if (badge.getTotal() > 0) {
							badgeHelper.updateBadge(cardResp.getCardid(), badge);
						} else {
							badgeHelper.clearBadge(cardResp.getCardid());
						}
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String failString) {
						Log.i(TAG, failString);
						setResult(RESULT_OK);
						finish();
					}
				});

			} else {
				setResult(RESULT_OK);
				finish();
			}

		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			checkMsgUpdate();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// While loading is shown, back only dismisses the loading dialog.
		if (!isShowingLoading()) {
			checkMsgUpdate();
		} else {
			hideLoading();
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	// 重写onActivityResult方法
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resp is the item last tapped. It is updated in place so the list reflects the detail
		// screen's changes without reloading. RESULT_OK carries only is_join. Result code 1
		// carries the full vote state.
		if ((requestCode == 2) && (resultCode == RESULT_OK)) {
			String is_join = data.getStringExtra("is_join");
			resp.getMsg_extinfo().setIs_join(is_join);
			adapter.notifyDataSetChanged();
		} else if ((requestCode == 2) && (resultCode == 1)) {
			List<VoteItem> voteItems = (List<VoteItem>) data.getSerializableExtra("votes");
			String is_join = data.getStringExtra("is_join");
			List<String> voted_item = data.getStringArrayListExtra("voted_item");
			String voted_users = data.getStringExtra("voted_users");
			resp.getMsg_extinfo().getInfo().setVoted_users(voted_users);
			resp.getMsg_extinfo().setVoted_item(voted_item);
			resp.getMsg_extinfo().setIs_join(is_join);
			resp.getMsg_extinfo().setItem(voteItems);
			adapter.notifyDataSetChanged();
		}
	}

}
