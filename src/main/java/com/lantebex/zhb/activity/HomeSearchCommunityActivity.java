/*
 * Lets the user pick a residential community and hands the choice back to the calling screen. On
 * start it reads coordinates from the intent, fills the main list from a per-account cache and
 * loads the saved pick history. If the cache is empty it asks HomeService for the nearby community
 * instead. A keyword search swaps the main panel for a results list. Picking from any list stores
 * the community as current, returns it with RESULT_OK and closes the screen. All lists and
 * adapters are created in prepareView, so it must run before anything that touches them.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.PopCommunityAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.HomeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: HomeSearchCommunityActivity
 * @Description:找小区页面
 */
public class HomeSearchCommunityActivity extends BaseActivity implements
        View.OnClickListener {
    private Button btnBack;
    private EditText et_content;
    private HomeService service;
    private ImageView img_del;
    /**
     * Set from the search box only when a search is submitted, so it can lag behind the typed text
     * until then.
     */
    private String keyword;
    /**
     * Backs the main listview; it holds either the cached communities or the single nearby result.
     */
    private List<CommunityAllResp> list;
    /**
     * Past picks from search results, newest first, stored per account cid.
     */
    private List<CommunityAllResp> historyList;
    /**
     * Results of the last keyword search, shown in search_keyword_list.
     */
    private List<CommunityAllResp> searchList;
    private PopCommunityAdapter adapter;
    private PopCommunityAdapter historyAdapter;
    private PopCommunityAdapter searchAdapter;
    private Account account;
    private Button btn_contact;
    private TextView txt_majority;
    /**
     * Both coordinates default to 0 when the caller sends no extra, and are only used by the
     * nearby lookup.
     */
    private double lat;// 纬度
    private double lng;// 经度
    private ListView listview;
    private ListView history_list;
    private LinearLayout li_list;
    private ListView search_keyword_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search_community_activity);
        // Must precede the loads below: it creates the lists, adapters and account they use, so
        // list.clear() would fail on a null list without it.
        prepareView();
        Intent intent = getIntent();
        lat = intent.getDoubleExtra("lat", 0);
        lng = intent.getDoubleExtra("lng", 0);
        // The cache path may start an asynchronous nearby request, whose callback replaces list
        // later.
        getCacheOpendoorCommunityList();
        historyCommunity();
    }

    /**
     * 获取缓存中的D5小区数据
     */
    private void getCacheOpendoorCommunityList() {
        // The account is normally already loaded by prepareView; it is read again only if it is
        // still null.
        if (account == null) {
            account = SharePreferenceHelper.GetAccount(getApplicationContext());
        }
        List<CommunityAllResp> datas = SharePreferenceHelper
                .getOpendoorCommunityList(getApplicationContext(),
                        account.getCid());
        // Cleared before filling so that repeated calls replace the entries instead of appending
        // to them.
        list.clear();
        if (datas != null && datas.size() > 0) {
            list.addAll(datas);
            adapter.notifyDataSetChanged();
        } else {
            // The header is relabelled at once, before the asynchronous nearby lookup; if that
            // lookup returns nothing, the list stays empty under this label.
            txt_majority.setText("附近小区");
            getNearbyCommunity();
        }
    }

    /**
     * @Title: getAuthorizationCommunityList
     * @Description: 获取D5权限小区数据
     */
    private void getAuthorizationCommunityList() {
        if (service == null) {
            service = new HomeService(getApplicationContext());
        }
        // A non-empty reply replaces the main list, and an empty one falls back to the nearby
        // lookup. onFailed does nothing, so the list keeps whatever it showed before.
        service.getAuthorizationCommunityList(new GetOneRecordListener<List<CommunityAllResp>>() {
            @Override
            public void onFinish(List<CommunityAllResp> data) {
                if (account == null) {
                    account = SharePreferenceHelper
                            .GetAccount(getApplicationContext());
                }
                if (data != null && data.size() > 0) {

                    list.clear();
                    list.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {

                    getNearbyCommunity();
                }
            }

            @Override
            public void onFailed(String Message) {
            }
        });
    }

    /**
     * Binds the views and creates the three list and adapter pairs, each adapter over its own
     * backing list.
     */
    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        img_del = (ImageView) findViewById(R.id.img_del);
        img_del.setOnClickListener(this);
        txt_majority = (TextView) findViewById(R.id.txt_majority);
        list = new ArrayList<CommunityAllResp>();
        historyList = new ArrayList<CommunityAllResp>();
        searchList = new ArrayList<CommunityAllResp>();
        li_list = (LinearLayout) findViewById(R.id.li_list);
        account = SharePreferenceHelper.GetAccount(getApplicationContext());
        adapter = new PopCommunityAdapter(getApplicationContext(), list);
        historyAdapter = new PopCommunityAdapter(getApplicationContext(),
                historyList);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The click position is used directly as an index into list, the same list object
                // this adapter was built on.
                CommunityAllResp communityResp = list.get(arg2);
                ChooseBackCommunity(communityResp);
            }
        });

        et_content = (EditText) findViewById(R.id.edit_search);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_contact.setOnClickListener(this);

        history_list = (ListView) findViewById(R.id.history_list);
        history_list.setAdapter(historyAdapter);
        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The keyboard is hidden before the screen closes.
                new inputMethodHelper().inputMethod(HomeSearchCommunityActivity.this);
                CommunityAllResp communityResp = historyList.get(arg2);
                ChooseBackCommunity(communityResp);

            }
        });
        // Any change of scroll state in the history list hides the keyboard.
        history_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 隐藏键盘
                new inputMethodHelper().inputMethod(HomeSearchCommunityActivity.this);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        searchAdapter = new PopCommunityAdapter(getApplicationContext(),
                searchList);
        search_keyword_list = (ListView) findViewById(R.id.search_keyword_list);
        search_keyword_list.setAdapter(searchAdapter);
        search_keyword_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // 隐藏键盘
                new inputMethodHelper().inputMethod(HomeSearchCommunityActivity.this);

                CommunityAllResp communityResp = searchList.get(arg2);
                // The flag stays true only when no history entry has the same bid. Example: with
                // history bids A, B, picking B leaves history unchanged, while picking C makes it
                // C, A, B and saves it.
                boolean flag = true;
                if (historyList != null) {
                    for (CommunityAllResp resp : historyList) {
                        if (resp.getBid().equals(communityResp.getBid())) {
                            flag = false;
                        }
                    }
                }
                if (flag) {
                    // 记录选择关键字
                    historyList.add(0, communityResp);
                    // The whole history list is written back under the account cid each time a new
                    // entry is added.
                    SharePreferenceHelper.saveSearchCommunity(
                            getApplicationContext(), historyList,
                            account.getCid());
                }

                ChooseBackCommunity(communityResp);

            }
        });

        et_content = (EditText) findViewById(R.id.edit_search);
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME search action starts a search. Returning true consumes every editor
                // action, including those that are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    keyword = et_content.getText().toString();
                    searchCommunity();
                }
                return true;
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Emptying the box resets the keyword and results, hides the results list and
                // shows li_list again. It does not restore history_list if the search button hid
                // it.
                if (StringUtils.isEmpty(s.toString())) {
                    keyword = "";
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                    search_keyword_list.setVisibility(View.GONE);
                    li_list.setVisibility(View.VISIBLE);

                    new inputMethodHelper().inputMethod(HomeSearchCommunityActivity.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Saves the pick as the account's current community, then returns it under "currentCommunity".
     * putExtra accepting it means CommunityAllResp is Serializable or Parcelable.
     */
    private void ChooseBackCommunity(CommunityAllResp communityResp) {
        SharePreferenceHelper.saveCurrentCommunityResp(getApplicationContext(), communityResp, account.getCid());
        Intent intent = new Intent();
        intent.putExtra("currentCommunity", communityResp);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * @Title: historyCommunity
     * @Description: 历史热点小区查询
     */
    private void historyCommunity() {
        // This local list shadows the field. A null result leaves historyList untouched, while a
        // non-null one replaces its contents.
        List<CommunityAllResp> list = SharePreferenceHelper.getSearchCommunity(
                getApplicationContext(), account.getCid());
        if (list != null) {
            historyList.clear();
            historyList.addAll(list);
            historyAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取附近小区
     */
    private void getNearbyCommunity() {

        if (service == null) {
            service = new HomeService(getApplicationContext());
        }
        // Longitude is passed first, then latitude, both turned into strings. With no extras this
        // sends "0.0" and "0.0".
        service.getNearbyCommunity(new StringBuilder(String.valueOf(lng))
                .toString(), new StringBuilder(String.valueOf(lat)).toString(), new GetOneRecordListener<CommunityAllResp>() {
            @Override
            public void onFinish(CommunityAllResp data) {
                // A null reply, or one whose toString is five characters or fewer, counts as no
                // result, and the list and header are left as they were.
                if (data == null || data.toString().length() <= 5) {

                } else {
                    if (account == null) {
                        account = SharePreferenceHelper
                                .GetAccount(getApplicationContext());
                    }

                    txt_majority.setText("附近小区");
                    list.clear();
                    // The nearby lookup yields one community, so the main list shows exactly one
                    // entry after it succeeds.
                    list.add(data);
                    adapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onFailed(String Message) {

            }
        });

    }

    /**
     * @Title: searchCommunity
     * @Description: 小区搜索
     */
    private void searchCommunity() {
        if (service == null) {
            service = new HomeService(getApplicationContext());
        }

        // An empty keyword only shows a toast; no request is sent and no loading indicator
        // appears.
        if (StringUtils.isEmpty(keyword)) {
            ToastHelper.showMsg(getApplicationContext(), "亲,不能搜索空的小区哦！", false);
        } else {
            // The loading indicator is hidden in both onFinish and onFailed.
            showLoading("搜索中....");
            service.getSearchCommunityList(keyword,
                    new GetOneRecordListener<List<CommunityAllResp>>() {
                        @Override
                        public void onFinish(List<CommunityAllResp> data) {
                            hideLoading();
                            // Clearing first means an empty reply leaves the results list empty.
                            // It is still made visible below, alongside the "not found" toast.
                            searchList.clear();
                            if (data != null && data.size() > 0) {

                                searchList.addAll(data);

                            } else {
                                ToastHelper.showMsg(getApplicationContext(),
                                        "亲，您输入的小区是不存在的哦！", false);
                            }

                            search_keyword_list.setVisibility(View.VISIBLE);
                            li_list.setVisibility(View.GONE);
                            searchAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onFailed(String Message) {
                            hideLoading();
                            ToastHelper.showMsg(getApplicationContext(),
                                    Message, false);

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_contact:
                // Same path as the IME search action, but this one also hides the history list
                // first.
                keyword = et_content.getText().toString();
                history_list.setVisibility(View.GONE);
                searchCommunity();
                break;
            case R.id.img_del:
                // Clearing history empties the in-memory list and saves null as the stored history
                // for this account.
                if (historyList != null) {
                    historyList.clear();
                    historyAdapter.notifyDataSetChanged();
                    SharePreferenceHelper.saveSearchCommunity(
                            getApplicationContext(), null, account.getCid());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED and no community.
     */
    @Override
    void backClicked() {

        finish();
    }
}
