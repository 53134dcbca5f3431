/*
 * Runs a paged keyword search of cards through CardService and shows the results in a
 * pull-to-refresh list. The keyword, its source index and ownerid come from the launching intent,
 * and the user can also type a new keyword, which switches index to 2. last_id acts as a paging
 * cursor: "0" fetches the first page and clears the list, and each non-empty page advances it to
 * the lastID returned. Tapping a card opens one of three detail screens depending on its cardnum
 * and cardtype. Typed searches are saved to the per-account history before the screen reports
 * RESULT_OK on the way back.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.SearchCardListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.zhb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索名片
 */
public class SearchCardListActivity extends BaseActivity implements OnClickListener {
	private Button btnBack;
	private TextView txt_title;
	private EditText et_content;// 搜索内容

	private Button btn_contact;
	private CardService service;
	private ListView card_listview;
	private SearchCardListAdapter adapter;
	private List<CardStoreResp> cardList;
	/**
	 * Current keyword; while it is empty, searchStore only hides the loading indicator and sends
	 * no request.
	 */
	private String skeys = "";
	/**
	 * Paging cursor sent with each request; "0" means start over from the first page.
	 */
	private String last_id = "0";
	private String pagesize = "20";
	/**
	 * Only 2 leads to saving a history entry and setting RESULT_OK on exit.
	 */
	private int index = 0;// 值 0：默认热门搜索词搜索，1：默认历史搜索词搜索，2：默认输入搜索词搜索
	private final static int INTENT_ACTION_OPEN_CARDDETAIL = 1;// 意图 通用名片详情透传
	private final static int INTENT_ACTION_OPEN_NOTCARDDETAIL = 2;// 意图 非物业方名片详情透传
	private PullToRefreshListView mPullRefreshListView;
	private Account account;
	/**
	 * Set once a card is opened; after that the exit path no longer saves the raw keyword, because
	 * for index 2 the card name was saved instead.
	 */
	private boolean ishistoryList = false;
	/**
	 * Remembers the last tapped card so onActivityResult can match its bid.
	 */
	private CardStoreResp cardStoreResp;
	private String ownerid = "";// 当前项目Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_card_new_activity);
		prepareView();
		initData();
		// initData must run before searchStore so that skeys holds the intent keyword; with no
		// keyword, nothing is requested.
		searchStore();

	}

	private void initData() {
		Intent intent = getIntent();
		skeys = intent.getStringExtra("key");
		index = intent.getIntExtra("index", 0);
		ownerid = intent.getStringExtra("ownerid");
		// Loading is shown only when a keyword exists, matching searchStore, which just hides it
		// in the empty case.
		if (skeys != null) {
			showLoading("加载中...");
		}
	}

	private void prepareView() {
		cardList = new ArrayList<CardStoreResp>();
		account = SharePreferenceHelper.GetAccount(getApplicationContext());

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("搜索");
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.edit_search);
		et_content.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH)// 搜索按钮
				{
					keySearch();
				}
				return true;
			}

		});

		adapter = new SearchCardListAdapter(getApplicationContext(), cardList);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		card_listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down resets the cursor to reload page one; pull up keeps the cursor and
				// fetches the page after last_id.
				last_id = "0";
				searchStore();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				searchStore();
			}

		});
		TextView tv = new TextView(this.getApplicationContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无数据");
		tv.setTextColor(this.getResources().getColor(R.color.form_text));
		tv.setTextSize(20f);
		mPullRefreshListView.setEmptyView(tv);
		card_listview.setAdapter(adapter);
		card_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position is shifted down by one before indexing cardList, so row 1 of
				// this list maps to the first card.
				skipIntent(arg2 - 1);

			}

		});
	}

	private void skipIntent(int position) {

		cardStoreResp = cardList.get(position);
		if ((cardStoreResp != null) && (cardStoreResp.getCardnum() != null)) {

			int cardnum = Integer.valueOf(cardStoreResp.getCardnum());
			Intent intent = new Intent();
			String cardid = cardList.get(position).getBizcard().getCardid();
			// For a typed search, the opened card's name, not the typed text, goes into the
			// history.
			if (index == 2) {
				saveSearchKey(cardStoreResp.getBizcard().getCardname());
			}

			ishistoryList = true;

			// A cardnum above zero opens a detail screen: cardtype "1" opens SettingPolicyActivity
			// with a URL built from extra, ownerid and bid, and any other type opens
			// CardNewDetailsActivity. Zero or less opens NotCardDetailsActivity and waits for its
			// result.
			if (cardnum > 0) {
				if ("1".equals(cardStoreResp.getCardtype())) {
					String url = StringUtils.replaceParams(this, cardStoreResp.getExtra(), ownerid,
							cardStoreResp.getBid());
					String cardname=cardStoreResp.getBizcard().getCardname();
					Intent policeIntent = new Intent(this, SettingPolicyActivity.class);
					policeIntent.putExtra("addr", url);
					policeIntent.putExtra("title",  cardname);
					policeIntent.putExtra("isloading", 0);
					this.startActivity(policeIntent);

				} else {

					if (account == null)
						account = SharePreferenceHelper.GetAccount(this);

					CommunityAllResp currentCommunity = SharePreferenceHelper.getCurrentCommunityResp(this,
							account.getCid());

					// This local ownerid shadows the field; it comes from the stored current
					// community and stays empty if there is none.
					String ownerid = "";
					if (currentCommunity != null)
						ownerid = currentCommunity.getBid();

					intent.setClass(this, CardNewDetailsActivity.class);
					intent.putExtra("ownerid", ownerid);
					intent.putExtra("cardtype", cardStoreResp.getCardtype());
					intent.putExtra("extra", cardStoreResp.getExtra());
					intent.putExtra("cardid", cardid);
					this.startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);

				}

			} else {
				intent.setClass(this, NotCardDetailsActivity.class);
				intent.putExtra("CardStoreResp", cardList.get(position));
				intent.putExtra("CardType", "CardStore");
				this.startActivityForResult(intent, INTENT_ACTION_OPEN_NOTCARDDETAIL);
			}
		}
	}

	/**
	 * Keeps the most recent key first. An existing key is moved to the front. A new key is
	 * prepended after the entry at index 5 is dropped when more than five are stored; for example,
	 * six stored keys lose the sixth, and the new key brings the count back to six.
	 */
	private void saveSearchKey(String key) {
		if (account != null) {
			List<String> historyList = SharePreferenceHelper.getStringList(getApplicationContext(), account.getCid());
			if (historyList != null) {
				if (!historyList.contains(key)) {
					if (historyList.size() > 5) {
						historyList.remove(5);
					}
				} else {
					historyList.remove(key);
				}
				historyList.add(0, key);
			} else {
				// With no stored list yet, the history starts with this single key.
				historyList = new ArrayList<String>();
				historyList.add(key);
			}
			SharePreferenceHelper.saveStringList(getApplicationContext(), historyList, account.getCid());
		}
	}

	private void keySearch() {
		skeys = et_content.getText().toString();
		if (StringUtils.isEmpty(skeys))// 判断是否有key
		{
			ToastHelper.showMsg(getApplicationContext(), "请输入搜索关键字", false);
		} else {
			// A new typed keyword restarts paging and marks the search as typed.
			last_id = "0";
			index = 2;
			searchStore();
		}
	}

	/**
	 * 搜索名片
	 *
	 */
	private void searchStore() {
		if (StringUtils.isEmpty(skeys)) {
			if (isShowingLoading()) {
				hideLoading();
			}
		} else {
			if (service == null) {
				service = new CardService(getApplicationContext());
			}
			// Disabled while a request is in flight and re-enabled in both callbacks, so the
			// button cannot start an overlapping request.
			btn_contact.setClickable(false);
			service.searchStore(last_id, pagesize, skeys, new GetListListener<CardStoreResp>() {

				@Override
				public void onFinish(List<CardStoreResp> data, String lastTime, String lastID) {
					hideLoading();
					btn_contact.setClickable(true);
					inputMethodHelper input = new inputMethodHelper();
					input.inputMethod(SearchCardListActivity.this);
					// A first-page result replaces the list instead of being appended to it.
					if ("0".equals(last_id)) {
						cardList.clear();
					}
					// The cursor moves only on a non-empty page, so an empty page leaves it
					// unchanged for the next pull up.
					if ((data != null) && (data.size() > 0)) {
						last_id = lastID;
					}
					if (data != null) {
						cardList.addAll(data);
					}
					adapter.notifyDataSetChanged();
					// Ends the pull-to-refresh animation, as the failure path also does.
					mPullRefreshListView.onRefreshComplete();

				}

				@Override
				public void onFailed(String Message) {
					hideLoading();
					btn_contact.setClickable(true);
					mPullRefreshListView.onRefreshComplete();
					if (StringUtils.isNotEmpty(Message)) {
						ToastHelper.showMsg(getApplicationContext(), Message, false);
					}

				}

			});
		}

	}

	@Override
	void backClicked() {
		// Same exit rule as btnBack in onClick; while loading is shown, back only hides it.
		if (!isShowingLoading()) {

			if (index == 2) {
				if (!ishistoryList) {
					saveSearchKey(skeys);
				}
				setResult(RESULT_OK);
			}

			isBackAllowed = true;
		} else {
			hideLoading();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == INTENT_ACTION_OPEN_NOTCARDDETAIL) && (resultCode == RESULT_OK)) {
			for (CardStoreResp item : cardList) {
				// A bid match marks the card with cardnum "1", so a later tap takes the cardnum >
				// 0 branch instead of reopening NotCardDetailsActivity.
				if ((cardStoreResp.getBid()).equals(item.getBid())) {
					item.setCardnum("1");
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contact:
			keySearch();
			break;
		case R.id.btnBack:
			// setResult comes before finish so that SearchCardActivity receives RESULT_OK and
			// reloads the history.
			if (index == 2) {
				if (!ishistoryList) {
					saveSearchKey(skeys);
				}
				setResult(RESULT_OK);
			}
			finish();
			break;

		default:
			break;
		}

	}
}
