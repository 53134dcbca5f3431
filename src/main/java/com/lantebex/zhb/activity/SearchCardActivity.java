/*
 * Shows a search screen with a list of hot keywords fetched from CardService and a per-account
 * search history read from SharePreferenceHelper under the account's cid. Tapping a hot word,
 * tapping a history entry or submitting typed text each start SearchCardListActivity with the same
 * three extras: key, index (0 hot, 1 history, 2 typed) and ownerid. prepareView must run before
 * prepareData, because prepareData fills the history list and notifies the adapter that
 * prepareView builds. When the list screen returns RESULT_OK, the history is reloaded from
 * preferences, since that screen is the one that writes new entries.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lantebex.app.adapter.SearchCardHistoryAdapter;
import com.lantebex.app.adapter.SearchCardTopAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.TopSearchResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.zhb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索名片
 */
public class SearchCardActivity extends BaseActivity implements OnClickListener {
	private Button btnBack;
	private TextView txt_title;
	private EditText et_content;// 搜索内容
	private ImageView img_del;// 删除
	/**
	 * Read once in prepareView; its cid is the preferences key under which the search history is
	 * loaded, saved and cleared.
	 */
	private Account account;
	/**
	 * Both lists are handed to their adapters by reference, so they are changed in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private List<TopSearchResp> majorityList;// 最热搜索
	private List<String> historyList;// 搜索历史
	private ListView majority_listview;// 最热搜索ListView
	private ListView history_listview;// 搜索历史ListView
	private Button btn_search;// 搜索按钮
	private SearchCardTopAdapter searchCardJorityAdapter;// 最热搜索Adapter
	private SearchCardHistoryAdapter searchCardHistoryAdapter;// 搜索历史Adapter
	private CardService cardService;
	/**
	 * Taken from the launching intent and passed on unchanged to every search started from this
	 * screen.
	 */
	private String ownerid = "";// 项目Id
	// 透传意图
	private final static int INTENT_SEARCHCARD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_card_activity);
		// Order matters: prepareView creates account, both lists and both adapters, which
		// prepareData and the hot-key callback then use.
		prepareView();
		prepareData();
		searchHotKey();
	}

	private void prepareData() {
		ownerid = getIntent().getStringExtra("ownerid");
		// A null result means no history is stored yet, and the history list stays empty.
		List<String> list = SharePreferenceHelper.getStringList(getApplicationContext(), account.getCid());
		if (list != null) {
			historyList.addAll(list);
			searchCardHistoryAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 搜索热门
	 *
	 */
	private void searchHotKey() {
		if (cardService == null) {
			cardService = new CardService(this.getApplicationContext());
		}
		// Runs asynchronously; the callback replaces the hot list only when data is non-null, and
		// a failure leaves whatever was shown before.
		cardService.topSearch("6", new GetOneRecordListener<List<TopSearchResp>>() {

			@Override
			public void onFinish(List<TopSearchResp> data) {
				if (data != null) {
					majorityList.clear();
					majorityList.addAll(data);
					searchCardJorityAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(String Message) {

			}

		});
	}

	private void prepareView() {
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		historyList = new ArrayList<String>();
		majorityList = new ArrayList<TopSearchResp>();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("搜索");

		img_del = (ImageView) findViewById(R.id.img_del);
		img_del.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.edit_search);
		et_content.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH)// 搜索按钮
				{
					setIntentKey();
				}
				// Returns true for every editor action, so the action is consumed even when it is
				// not search.
				return true;
			}

		});
		searchCardHistoryAdapter = new SearchCardHistoryAdapter(getApplicationContext(), historyList);
		searchCardJorityAdapter = new SearchCardTopAdapter(getApplicationContext(), majorityList);

		majority_listview = (ListView) findViewById(R.id.majority_listview);
		majority_listview.setAdapter(searchCardJorityAdapter);
		majority_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SearchCardActivity.this, SearchCardListActivity.class);
				// The click position indexes majorityList directly.
				intent.putExtra("key", majorityList.get(arg2).getKey());
				intent.putExtra("index", 0);
				intent.putExtra("ownerid", ownerid);
				startActivityForResult(intent, INTENT_SEARCHCARD);
			}

		});

		history_listview = (ListView) findViewById(R.id.history_listview);
		history_listview.setAdapter(searchCardHistoryAdapter);
		history_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SearchCardActivity.this, SearchCardListActivity.class);
				intent.putExtra("key", historyList.get(arg2));
				intent.putExtra("index", 1);
				intent.putExtra("ownerid", ownerid);
				startActivityForResult(intent, INTENT_SEARCHCARD);
			}

		});

	}

	/**
	 * 输入关键字搜索
	 */
	private void setIntentKey() {
		String key = et_content.getText().toString();
		// Empty input only shows a toast, and no screen is started.
		if (StringUtils.isEmpty(key))// 判断是否有key
		{
			ToastHelper.showMsg(getApplicationContext(), "请输入搜索关键字", false);
		} else {
			Intent intent = new Intent(SearchCardActivity.this, SearchCardListActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("index", 2);
			intent.putExtra("ownerid", ownerid);
			startActivityForResult(intent, INTENT_SEARCHCARD);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:// 搜索
			setIntentKey();
			break;
		case R.id.img_del:// 删除搜索记录
			// Acts only when there is something to clear: the stored list is overwritten with an
			// empty one, then the in-memory copy is cleared so the adapter matches it.
			if ((account != null) && (historyList != null) && (historyList.size() > 0)) {
				SharePreferenceHelper.saveStringList(getApplicationContext(), new ArrayList<String>(),
						account.getCid());
				historyList.clear();
				searchCardHistoryAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btnBack:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK comes from the list screen when a typed search (index 2) ends, after it may
		// have saved a new history entry.
		if ((requestCode == INTENT_SEARCHCARD) && (resultCode == RESULT_OK)) {
			if (account == null) {
				return;
			}
			searchCardHistoryAdapter.notifyDataSetChanged();
			// Reloads from preferences and swaps the contents in place, so the adapter keeps the
			// same list instance.
			List<String> list = SharePreferenceHelper.getStringList(getApplicationContext(), account.getCid());
			if (list != null) {
				historyList.clear();
				historyList.addAll(list);
				searchCardHistoryAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	void backClicked() {
		// While loading is shown, back only hides it; otherwise isBackAllowed is set for the base
		// class to act on.
		if (!this.isShowingLoading()) {
			isBackAllowed = true;
		} else
			hideLoading();

	}

}
