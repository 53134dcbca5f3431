/*
 * Lists a card's bookings in a pull-to-refresh list, 20 at a time by a last-id cursor, and opens a
 * booking's details on tap. Setting lastid to "0" before loadData makes the reply replace the list
 * rather than append to it; pull-down and a matching local broadcast both do this. Back runs
 * checkMsgUpdate, which clears the card's pending C5 badge on the server when there is one and
 * then finishes with RESULT_OK.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.BookListAdapter;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.wcf.BookService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookFormerlyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "BookFormerlyActivity";//TAG
	private CheckMsgService checkMsgService;
	private Button btnBack;// 返回按钮
	private TextView txt_title;// 标题
	private BadgeHelper badgeHelper;

	private ListView listView;// 列表
	private PullToRefreshListView mPullRefreshListView;
	private BookListAdapter apAdapter;
	private List<BookListResp> bookListResps;

	private BookService bookService;

	private CardResp cardResp;// 卡实体
	private String bid;
	/**
	 * Paging cursor. "0" marks a first-page request whose reply clears the list, and it advances
	 * to the server's last id only when a page has data.
	 */
	private String lastid = "0";

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_list);
		// initData must come first, because prepareData and the receiver both use the cardResp it
		// reads.
		initData();
		prepareView();
		prepareData();
		registerNotice();
	}

	private void initData() {
		cardResp = (CardResp) getIntent().getSerializableExtra("cardResp");
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.book_consume_history_title));

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.book_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor makes the reply replace the list with the first
						// page.
						lastid = "0";
						loadData();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Keeps the cursor, so the next page is appended.
						loadData();
					}
				});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		bookListResps = new ArrayList<BookListResp>();
		apAdapter = new BookListAdapter(getApplicationContext(), bookListResps);
		listView.setAdapter(apAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("feedback", "go");
				BookListResp bookListResp = (BookListResp) listView.getItemAtPosition(position);
				if (bookListResp != null) {
					MobclickAgent.onEvent(getApplicationContext(),"bookDetail");
					Intent bookDetailIntent = new Intent(BookFormerlyActivity.this,BookingDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("book", bookListResp);
					bundle.putString("cardid", cardResp.getCardid());
					// Unlike the booking screen, no phone number is passed to the detail screen
					// here.
					bookDetailIntent.putExtras(bundle);
					startActivityForResult(bookDetailIntent, 1);
				}
			}
		});
	}

	private void prepareData() {
		if (cardResp != null) {
			bid = cardResp.getBid();
		}
		// Without a business id nothing is requested, and the empty view remains.
		if (bid != null && bid.length() > 0) {
			showLoading(getResources().getString(R.string.loading_data));
			loadData();
		}
	}

	private void loadData() {
		if (bookService == null) {
			bookService = new BookService(getApplicationContext());
		}
		bookService.getBookList(lastid, "20", bid,new GetListListener<BookListResp>() {

			@Override
			public void onFinish(List<BookListResp> data, String lastTime, String lastID) {
				hideLoading();
				// A first-page reply clears the list even when it brings no data. An empty later
				// page leaves both the list and the cursor unchanged.
				if ("0".equals(lastid)) {
					bookListResps.clear();
				}
				if (data != null && data.size() > 0) {
					lastid = lastID;
					bookListResps.addAll(data);
				}
				apAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(BookFormerlyActivity.this, Message,Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 注册监听
	 * */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C5");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only when this screen is the current one according to ScreenManager and
				// the broadcast's card id matches this card.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5")){
					if (BookFormerlyActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							lastid = "0";
							loadData();
						}

						Log.e(TAG, "ACTION_C5");
					}
				}
			}
		};

		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		// With no badge, or a C5 count of zero or less, the screen finishes at once without a
		// server call.
		final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
		// 防止没有新提醒，直接中断
		if (badge == null) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (badge.getC5() <= 0) {
			setResult(RESULT_OK);
			finish();
			return;
		}

		if (checkMsgService == null) {
			checkMsgService = new CheckMsgService(getApplicationContext());
		}
		CheckMsgResp cm = new CheckMsgResp();
		cm.setCardid(cardResp.getCardid());
		cm.setC5(badge.getC5());
		String msgs = "{" + cm.toString() + "}";
		checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				Log.i(TAG, succString);
				// The local badge is zeroed only after the server accepts. The entry is kept while
				// its total stays positive and cleared otherwise. A failure still finishes with
				// RESULT_OK.
				badge.setC5(0);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			checkMsgUpdate();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs before the result is copied, the reverse of the booking screen. In both
		// screens, the later setResult(RESULT_OK) in checkMsgUpdate replaces this result.
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode,data);
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver added in registerNotice before the activity is torn down.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {
		// A showing loading dialog is dismissed first. Only a back press with no dialog runs the
		// badge update and finishes.
		if(!isShowingLoading()){
			checkMsgUpdate();
		}else{
			hideLoading();
		}
	}

}
