/*
 * Lists the bookings for the card passed in by the launching intent, lets the user add a booking
 * with a chosen time and text, and can dial the business phone. The list is paged by a last-id
 * cursor: loadData asks BookService for 20 records after lastid, and setting lastid to "0" before
 * a call makes the reply replace the list rather than extend it. Pull-down, a successful add and a
 * matching local broadcast all reload from the first page this way. Leaving through back runs
 * checkMsgUpdate, which clears this card's pending C5 badge on the server before finishing.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.byl.datepicker.wheelview.GetDateTimeListener;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.BookListAdapter;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.BookService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.DateTimePickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookConsumeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "BookConsumeActivity";//TAG
	private CheckMsgService checkMsgService;
	private Button btnBack;// 返回按钮
	private TextView txt_title;// 标题

	private BadgeHelper badgeHelper;

	private LinearLayout li_increase;// 加号
	private Button btn_increased;// 加号
	private TextView tv_time;// 时间

	private LinearLayout li_tel;// 电话布局
	private Button btn_call;// 电话按钮
	private Button btn_select;// 时间选择

	private EditText et_content;// 内容
	private ListView listView;// 列表
	private PullToRefreshListView mPullRefreshListView;
	private BookListAdapter apAdapter;
	private List<BookListResp> bookListResps;

	private BookService bookService;

	static final int DATETIMESELECTOR_ID = 5;
	private CardResp cardResp;// 卡实体
	/**
	 * Business id read from cardResp; when it is null or empty, no list request is made at
	 * startup.
	 */
	private String bid;
	/**
	 * Paging cursor sent to getBookList. "0" marks a first-page request whose reply clears the
	 * list, and it only advances to the server's last id when a page has data.
	 */
	private String lastid = "0";
	private String booktime;// 预订时间
	private String content;// 内容

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	private boolean isJumpOutOfThirdApp = false;//标记是否跳出第三方应用（电话）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_consume_activity);
		// initData must run first, because prepareData reads bid from the cardResp it loads and
		// the receiver registered last compares against that card's id.
		initData();
		prepareView();
		prepareData();
		registerNotice();
	}

	private void initData() {
		cardResp = (CardResp) getIntent().getSerializableExtra("cardResp");
	}

	public void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.book_consume_title));

		// 增加
		li_increase = (LinearLayout) findViewById(R.id.li_increase);
		li_increase.setOnClickListener(this);

		btn_increased = (Button) findViewById(R.id.btn_increased);
		btn_increased.setOnClickListener(this);

		// 选择时间
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);

		tv_time = (TextView) findViewById(R.id.tv_time);

		et_content = (EditText) findViewById(R.id.et_content);

		// 电话
		li_tel = (LinearLayout) findViewById(R.id.li_tel);
		li_tel.setOnClickListener(this);

		btn_call = (Button) findViewById(R.id.btn_Call);
		btn_call.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.book_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor makes onFinish clear the list and show the first
						// page again.
						lastid = "0";
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Keeps the current cursor, so the next 20 records are appended after
						// those already shown.
						loadData();
					}
				});

		// The pull-to-refresh view shows this in place of the list whenever the adapter has no
		// rows.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		bookListResps = new ArrayList<BookListResp>();
		// The adapter is given bookListResps itself, so loadData changes this same list and then
		// only calls notifyDataSetChanged.
		apAdapter = new BookListAdapter(getApplicationContext(), bookListResps);
		listView.setAdapter(apAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("feedback", "go");
				BookListResp bookListResp = (BookListResp) listView.getItemAtPosition(position);
				if (bookListResp != null) {
					MobclickAgent.onEvent(getApplicationContext(), "bookDetail");
					Intent bookDetailIntent = new Intent(BookConsumeActivity.this,BookingDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("book", bookListResp);
					bundle.putString("cardid", cardResp.getCardid());
					// The business phone is sent as an extra, or an empty string when the card has
					// no business info.
					bookDetailIntent.putExtra("tel", cardResp.getBusinessinfo() != null ? cardResp.getBusinessinfo().getTel() : "");
					bookDetailIntent.putExtras(bundle);
					
					// Request code 1; the detail screen's result is passed on in onActivityResult.
					startActivityForResult(bookDetailIntent,1);
				}
			}
		});
	}

	private void prepareData() {
		if (cardResp != null) {
			bid = cardResp.getBid();
		}
		// Without a business id nothing is requested, and the empty view stays visible.
		if (bid != null && bid.length() > 0) {
			showLoading(getResources().getString(R.string.loading_data));
			loadData();
		}
	}

	private void loadData() {
		if (bookService == null) {
			bookService = new BookService(getApplicationContext());
		}
		bookService.getBookList(lastid, "20", bid,
				new GetListListener<BookListResp>() {

					@Override
					public void onFinish(List<BookListResp> data,
							String lastTime, String lastID) {
						// Runs on every reply, because the same path serves the startup load,
						// which showed a spinner, and pull refreshes.
						hideLoading();
						if ("0".equals(lastid)) {
							bookListResps.clear();
						}
						// An empty page leaves lastid unchanged, so pulling up again repeats the
						// same request. A first-page reply with no data still leaves the list
						// cleared.
						if (data != null && data.size() > 0) {
							lastid = lastID;
							bookListResps.addAll(data);
						}
						apAdapter.notifyDataSetChanged();

						// The pull animation is ended in both the success and the failure branch.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						Toast.makeText(BookConsumeActivity.this, Message,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 增加预订
	 */
	private void increaseBook() {
		// Checks run in order: a time must be chosen, it must be later than now, then the text
		// must be non-empty. The first check that fails shows its message, and nothing is sent.
		content = et_content.getText().toString().trim();

		booktime = tv_time.getText().toString();
		if (booktime.length() > 0) {
			// The appended ":00" fills the seconds field of the parse pattern. The millisecond
			// result is divided by 1000 before it is compared with DateUtils.getCurrentDate(); for
			// example, 1700000000123 becomes 1700000000.
			long bookTimeLong = DateUtils
					.getDateString(booktime + ":00",
							"yyyy-MM-dd HH:mm:ss").getTime() / 1000;
			long currentTimeLong = DateUtils.getCurrentDate();
			if (bookTimeLong > currentTimeLong) {
				if (StringUtils.isNotEmpty(content)) {
					MobclickAgent.onEvent(getApplicationContext(), "bookSubmit");
					
					if (bookService == null) {
						bookService = new BookService(getApplicationContext());
					}
					showLoading(getResources().getString(R.string.submitting));
					// The time is sent as the displayed text, without the added seconds.
					bookService.addBook(bid, content, booktime,
							new PostRecordResponseListener() {

								@Override
								public void onFinish(String succString) {
									hideLoading();
									// On success the list reloads from the first page so the new
									// booking appears, and both inputs are cleared for the next
									// entry.
									lastid = "0";
									loadData();
									tv_time.setText("");
									et_content.setText("");
									Log.e(TAG, "succString" + succString);
									ToastHelper.showMsg(BookConsumeActivity.this,
											succString, true);

								}

								@Override
								public void onFailed(String failString) {
									hideLoading();
									ToastHelper.showMsg(BookConsumeActivity.this,
											failString, true);
								}
							});
				} else {
					ToastHelper.showMsg(this,
							getResources().getString(
									R.string.book_consume_content_not_null),
							true);
				}

			} else {
				ToastHelper.showMsg(this,
						getResources().getString(R.string.add_new_card_effective_date),
						true);
			}
		} else {
			ToastHelper.showMsg(this,
					getResources().getString(
							R.string.book_consume_date_not_null), true);
		}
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
				// Reloads only while this screen is the one ScreenManager reports as current and
				// the broadcast names this card. If the card differs, the broadcast is only
				// logged.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5")) {
					if (BookConsumeActivity.this.equals(ScreenManager
							.getScreenManager().currentActivity())) {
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

	/**
	 * 日期选择框
	 * */
	private void showDateTimeDialog() {
		// The minimum is now, so past times cannot be picked. The dialog opens at the time already
		// shown if one was chosen, and at now otherwise.
		String timeString = tv_time.getText().toString();
        Calendar startCalendar = Calendar.getInstance(); // 最小日期,默认当前
        Calendar showCalendar = Calendar.getInstance();// 显示日期，默认当前
        Calendar endCalendar = Calendar.getInstance();// 最大日期
        if (StringUtils.isNotEmpty(timeString)) {
        	Date todayDate = DateUtils.getDateString(timeString,DateUtils.DATE_FORMAT_TIME2);
        	showCalendar.setTime(todayDate);
        }
        endCalendar.set(9999, 12, 31, 23,59,0);
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, true,
        		 startCalendar,showCalendar,endCalendar);
        dateTimePickerDialog.setCanceledOnTouchOutside(true);
        dateTimePickerDialog.setGetDateTimeListener(new GetDateTimeListener() {

			@Override
			public void getDateTime(Calendar result) {
				// The result is written in DATE_FORMAT_TIME2, the same format that is parsed above
				// when the dialog reopens.
				tv_time.setText(DateUtils.getStringDate(result.getTime(),DateUtils.DATE_FORMAT_TIME2));
			}
		});
        dateTimePickerDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select:// 选择时间
			showDateTimeDialog();
			break;
		case R.id.li_tel:
		case R.id.btn_Call:// 拨打电话
			// Dialing is skipped when the card has no business info or the number is empty.
			String tel = cardResp.getBusinessinfo() != null ? cardResp.getBusinessinfo().getTel() : null;
			if (tel != null && !StringUtils.isEmpty(tel)) {
				MobclickAgent.onEvent(getApplicationContext(), "bookCall");
				// Tells onResume that the next resume follows the phone call.
				isJumpOutOfThirdApp = true;
				PhoneCallHelper.makePhoneCall(tel, this);
			}
			break;
		case R.id.li_increase:// 增加
		case R.id.btn_increased:
			increaseBook();
			break;
		case R.id.btnBack:
			checkMsgUpdate();
			break;
		}
	}

	/**
	 * Marks this card's C5 notices as read on the server, then finishes with RESULT_OK whatever
	 * the outcome. With no badge, or a C5 count of zero or less, it finishes at once without
	 * sending a request.
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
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
		// Only the card id and the C5 count are set, and the object's toString is wrapped in
		// braces.
		String msgs = "{" + cm.toString() + "}";
		checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				Log.i(TAG, succString);
				// The local badge changes only after the server accepts. The card entry is kept
				// while its total stays positive and removed otherwise. On failure the badge is
				// left as it was.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the detail screen's result as this screen's result. A later finish through
		// checkMsgUpdate calls setResult(RESULT_OK), which replaces it.
		setResult(resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		
		 // After returning from the phone call, the base class's isBackIntoTheFrontDesk is cleared
		 // before super.onResume runs. The flag is reset so this happens only once per call.
		 if (isJumpOutOfThirdApp) {
			 isJumpOutOfThirdApp=false;
             this.isBackIntoTheFrontDesk = false;
         }
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in registerNotice, so broadcasts stop reaching this
		// destroyed activity.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {
		// While a loading dialog is showing, back only hides it. Otherwise it runs the badge
		// update, which finishes the screen.
		if(!isShowingLoading()){
			checkMsgUpdate();
		}else{
			hideLoading();
		}
	}

}
