/*
 * Shows a paged list of point-consume records for the card passed in the launching intent, pulling
 * pages of 20 from CardService. The cursor pair last_id and last_datetime drives paging: pull-down
 * resets it to "0" and reloads, while pull-up continues from it. Tapping a row opens
 * PointConsumeRecordDetailActivity with that record and the shop name. Local broadcasts for three
 * notice actions carrying this card's id trigger a reload. Leaving by the back button or back key
 * first reports the card's C9, C10 and C12 badge counts through CheckMsgService, then finishes
 * with RESULT_OK.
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
import com.lantebex.app.adapter.PointConsumeRecordAdapter;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PointConsumeRecordActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "ConsumeRecordActivity";
	private TextView tv_page_title;
	private Button btn_back;
	private PullToRefreshListView mPullRefreshListView;
	private List<PointConsumeListResp> pointConsumeListDatas;
	private PointConsumeRecordAdapter adapter;
	private ListView listView;
	private CheckMsgService checkMsgService;
	private String bid;
	private String cid;
	private CardService cardService;
	private String shop_name;
	private CardResp cardResp;
	private String entityCardId;
	private BadgeHelper badgeHelper;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * The value "0" in both cursor fields marks a first-page request, and prepareConsumeList
	 * checks last_id for it to decide whether to replace the list or append to it.
	 */
	private String last_id = "0";
	private String last_datetime = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record);
		// Order matters: initData must fill cardResp before prepareData reads the ids from it, and
		// prepareView must create the adapter and list before any load result arrives.
		initData();
		prepareView();
		prepareData();

		// The receiver compares broadcasts with entityCardId, which is only set from cardResp, so
		// it is registered only when a card was passed.
		if (cardResp != null)
			registerNotice();
	}

	private void initData() {
		Intent intent = getIntent();
		cardResp = (CardResp) intent.getSerializableExtra("cardResp");
		shop_name = intent.getStringExtra("shop_name");
	}

	private void prepareView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(getResources().getString(R.string.consume_point_record_title));

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down clears the cursor, so the next result replaces every row; pull-up
				// keeps the cursor and appends the next page.
				reloadConsumeList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				prepareConsumeList();
			}
		});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		// This text view is shown by the pull-to-refresh list whenever the adapter has no rows,
		// including when no load is started.
		mPullRefreshListView.setEmptyView(tv);

		pointConsumeListDatas = new ArrayList<PointConsumeListResp>();
		adapter = new PointConsumeRecordAdapter(getApplicationContext(), pointConsumeListDatas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PointConsumeRecordActivity.this,
						PointConsumeRecordDetailActivity.class);
				// The record comes from the ListView rather than from pointConsumeListDatas, so
				// the position is resolved against the list's own adapter.
				PointConsumeListResp pointConsumeListResp = (PointConsumeListResp) listView
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pointConsumeListResp", pointConsumeListResp);
				intent.putExtras(bundle);
				intent.putExtra("shop_name", shop_name);
				startActivity(intent);
			}
		});
	}

	private void prepareData() {

		if (null != cardResp) {
			bid = cardResp.getBid();
			cid = cardResp.getCid();
			entityCardId = cardResp.getCardid();
		}

		// Loading starts only when both bid and cid are non-empty; otherwise no spinner is shown
		// and the empty view stays visible.
		if (null != bid && bid.length() > 0 && null != cid && cid.length() > 0) {
			showLoading(getResources().getString(R.string.loading_data));
			prepareConsumeList();
		}
	}

	public void prepareConsumeList() {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		// Arguments are the business id, the cursor time and id, a page size of "20" and the card
		// id.
		cardService.getPointConsumeList(bid, last_datetime, last_id, "20", cid,
				new GetListListener<PointConsumeListResp>() {

					@Override
					public void onFinish(List<PointConsumeListResp> data, String lastTime, String lastID) {
						hideLoading();
						// The clear happens here, when the response arrives, not when pull-down
						// fires, so the old rows stay visible until new data replaces them.
						// Example: after a pull-down, last_id is "0", so the list is emptied and
						// up to 20 new rows are added, then last_id takes the returned lastID and
						// the next pull-up appends.
						if ("0".equals(last_id)) {
							pointConsumeListDatas.clear();
							Log.e(TAG , "onHeaderRefreshComplete");
						}
						// A null or empty page leaves the cursor unchanged, so the next pull-up
						// asks for the same position again; on a first page the list simply stays
						// cleared.
						if (data != null && data.size() > 0) {
							last_id = lastID;
							last_datetime = lastTime;
							pointConsumeListDatas.addAll(data);
						}
						adapter.notifyDataSetChanged();
						// Both callbacks end the pull indicator, so it never stays spinning after
						// a response.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(PointConsumeRecordActivity.this, Message, false);
					}
				});
	}

	private void reloadConsumeList() {
		last_id = "0";
		last_datetime = "0";
		prepareConsumeList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			checkMsgUpdate();
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up the stored badge for this card. If any of C9, C10 or C12 is positive, it posts
	 * those three counts and, on success, zeroes them locally. Every branch ends with RESULT_OK
	 * and finish(). On failure the badge is left as it was.
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null)
			badgeHelper = BadgeHelper.getBadgeHelper();

		final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
		if (badge != null) {
			if (badge.getC9() > 0 || badge.getC10() > 0 || badge.getC12() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}

				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardResp.getCardid());
				msgResp.setC9(badge.getC9());
				msgResp.setC10(badge.getC10());
				msgResp.setC12(badge.getC12());

				final String msgs = "{" + msgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
						badge.setC9(0);
						badge.setC10(0);
						badge.setC12(0);
						// With the three counts zeroed, the badge is stored again if getTotal
						// still reports more than zero, and removed for this card otherwise.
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

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C9");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C10");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C12");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// All three actions are handled the same way: the list reloads from the first page
				// only when the broadcast's cardid equals this card's id.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C9")) {
					String cardid = intent.getExtras().getString("cardid");
					if (entityCardId.equals(cardid)) {
						reloadConsumeList();
						Log.e(TAG, "ACTION_C9");
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C10")) {
					String cardid = intent.getExtras().getString("cardid");
					if (entityCardId.equals(cardid)) {
						reloadConsumeList();
						Log.e(TAG, "ACTION_C10");
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C12")) {
					String cardid = intent.getExtras().getString("cardid");
					if (entityCardId.equals(cardid)) {
						reloadConsumeList();
						Log.e(TAG, "ACTION_C12");
					}
				}
			}
		};

		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// mReceiver is null when no card was passed, because registerNotice was never called.
		if (mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {
		// While the loading dialog is showing, back only hides it; otherwise it runs the badge
		// update, which ends the activity.
		if (!isShowingLoading()) {
			checkMsgUpdate();
		} else {
			hideLoading();
		}
	}
}
