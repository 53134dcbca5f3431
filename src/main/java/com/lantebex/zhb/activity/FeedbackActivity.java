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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.FeedbackAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.FeedbackService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the feedback records for the bid from the intent and lets the user post new ones. Leaving
 * through back first reports the unseen C7 count for cardid.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackActivity";
    private Button btnBack;
    private Button btnAdd;
    private EditText txtContent;
    /**
     * Paging cursor for loadData. "0" requests the first page and makes the callback drop the
     * current rows. Any other value is the last ID returned by the previous page.
     */
    private String lastid = "0";
    private FeedbackService feedbackService;
    private BadgeHelper badgeHelper;
    private CheckMsgService checkMsgService;
    private FeedbackAdapter apAdapter;
    private List<FeedbackResp> feedbackResps;
    private TextView txt_title;
    private String bid = "", cardid = "";
    private String tel;// 电话号码
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        // initData must run first because prepareData and the receiver read bid and cardid from
        // the intent.
        initData();
        prepareView();
        prepareData();
        registerNotice();
    }

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // Each of these is null when its extra is missing. A null or empty bid makes
            // prepareData skip loading.
            bid = data.getStringExtra("bid");
            cardid = data.getStringExtra("cardid");
            tel = data.getStringExtra("tel");
        }
    }

    private void prepareView() {
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.feedback_activity_title));
        txtContent = (EditText) findViewById(R.id.txt_content);

        feedbackResps = new ArrayList<>();
        apAdapter = new FeedbackAdapter(getApplicationContext(), feedbackResps);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.feedback_list);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the cursor makes the next callback clear the list before adding the
                // first page.
                lastid = "0";
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps lastid, so this fetches the page after the last loaded ID and appends it.
                loadData();

            }
        });
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getResources().getString(R.string.no_data));
        tv.setTextColor(getResources().getColor(R.color.form_text));
        tv.setTextSize(20f);
        // Shown whenever the adapter has no rows, including when no bid was given and nothing is
        // loaded.
        mPullRefreshListView.setEmptyView(tv);
        listView.setAdapter(apAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getApplicationContext(), "feedbackDetail");
                FeedbackResp feedback = (FeedbackResp) listView.getItemAtPosition(position);
                if (feedback != null) {
                    Intent intent = new Intent(FeedbackActivity.this, FeedBackDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("feedback", feedback);
                    intent.putExtra("tel", tel);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });
    }

    private void registerNotice() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lantebex.weitown.notice.ACTION_C7");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, new StringBuilder(String.valueOf(cardid)).append(" ACTION = ").append(intent.getAction()).append("  ").append(ScreenManager.getScreenManager().currentActivity().getLocalClassName()).toString());
                // Reloads only while this screen is in front according to ScreenManager and the
                // broadcast carries the same cardid. Otherwise the list changes only when the user
                // refreshes.
                if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C7")
                        && FeedbackActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {

                    String cardId = intent.getExtras().getString("cardid");
                    if (FeedbackActivity.this.cardid.equals(cardId)) {
                        Log.e(TAG,"new feedback in notice");
                        lastid = "0";
                        loadData();

                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);

    }

    private void prepareData() {
        // Without a bid no request is made and no loading dialog is shown.
        if (bid != null && bid.length() > 0) {
            // 获取记录
            showLoading(getResources().getString(R.string.loading_data));
            loadData();
        }
    }

    private void loadData() {
        if (feedbackService == null) {
            feedbackService = new FeedbackService(getApplicationContext());
        }
        // Each request asks for a page of 20 records.
        feedbackService.getFeedbackList(lastid, "20", bid, new GetListListener<FeedbackResp>() {
            @Override
            public void onFinish(List<FeedbackResp> data, String lastTime, String lastID) {
                hideLoading();
                // A first-page result replaces the list, and later pages are appended.
                if ("0".equals(lastid)) {
                    feedbackResps.clear();
                }
                // An empty page leaves lastid unchanged, so another pull-up repeats the same
                // request.
                if (data != null && data.size() > 0) {
                    lastid = lastID;
                    feedbackResps.addAll(data);
                }
                apAdapter.notifyDataSetChanged();
                // Called on both outcomes so the pull-to-refresh header leaves its refreshing
                // state.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailed(String Message) {
                hideLoading();
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(FeedbackActivity.this, Message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submit() {
        Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
        // Posting needs a stored account, because its mobile is sent along with the content.
        if (account == null) {
            ToastHelper.showMsg(this, getResources().getString(R.string.setting_feedback_sure_you_landing), false);
        } else {
            String mobile = account.getMobile();
            String content = txtContent.getText().toString();

            // Empty content is rejected before any request is made.
            if (StringUtils.isEmpty(content)) {
                ToastHelper.showMsg(this, getResources().getString(R.string.setting_feedback_insert_content), false);
            } else {
                if (feedbackService == null) {
                    feedbackService = new FeedbackService(getApplicationContext());
                }
                showLoading(getResources().getString(R.string.submitting));
                feedbackService.addFeedback(bid, content, mobile, new PostRecordResponseListener() {
                    @Override
                    public void onFinish(String succString) {
                        hideLoading();
                        // On success the input is cleared and the list reloaded from the first
                        // page, so the new entry appears.
                        txtContent.setText("");
                        ToastHelper.showMsg(FeedbackActivity.this, succString, false);
                        lastid = "0";
                        loadData();
                    }

                    @Override
                    public void onFailed(String failString) {
                        hideLoading();
                        ToastHelper.showMsg(FeedbackActivity.this, failString, false);
                    }
                });
            }
        }
    }

    /**
     * Every path ends with RESULT_OK and finish(). When an unseen C7 count exists, closing waits
     * for the server call, whichever way it ends.
     */
    private void checkMsgUpdate() {
        if (badgeHelper == null) {
            badgeHelper = BadgeHelper.getBadgeHelper();
        }
        final CheckMsgResp badge = badgeHelper.getBadge(cardid);
        if (badge != null) {// 存在角标
            if (badge.getC7() > 0) {// 如果存在未看反馈

                if (checkMsgService == null) {
                    checkMsgService = new CheckMsgService(getApplicationContext());
                }
                CheckMsgResp msgResp = new CheckMsgResp();
                msgResp.setCardid(cardid);
                msgResp.setC7(badge.getC7());

                // The request body is msgResp's string form wrapped in braces.
                String msgs = new StringBuilder("{").append(msgResp.toString()).append("}").toString();
                checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
                    @Override
                    public void onFinish(String succString) {
                        Log.i(TAG, succString);
                        // Only the C7 part is zeroed locally. The badge entry is kept while its
                        // total stays above zero and removed otherwise.
                        badge.setC7(0);
                        if (badge.getTotal() > 0) {
                            badgeHelper.updateBadge(cardid, badge);
                        } else {
                            badgeHelper.clearBadge(cardid);
                        }
                        setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    public void onFailed(String failString) {
                        Log.i(TAG, failString);
                        // On failure the local badge is left untouched, but the screen still
                        // closes.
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
            case R.id.btn_add:
                MobclickAgent.onEvent(getApplicationContext(), "feedbackAdd");
                submit();
                break;

            default:
                break;
        }
    }

    @Override
    void backClicked() {
        // While a loading dialog is up, the first back press only hides it, and a second press
        // leaves.
        if (!isShowingLoading()) {
            checkMsgUpdate();
        } else {
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so a later broadcast cannot call loadData on a
        // destroyed screen.
        if (mLocalBroadcastManager != null && mReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
