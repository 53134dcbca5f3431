package com.lantebex.zhb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.DiscountCouponNewListAdapter;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscountCouponNewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DiscountCouponNewActivity";
	private static final int INTENT_ACTION_OPEN_DETAIL = 1;
	private Button btnBack;
	private TextView txt_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private List<DiscountCouponNewListResp> discountCouponListResps;
	private DiscountCouponNewListAdapter adapter;
	private DiscountCouponService discountCouponService;
	private CheckMsgService checkMsgService;
	private BadgeHelper badgeHelper;
	private String bid;
	private String cardid;
	private String last_id = "0";
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	private boolean isShowDate=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_activity);
		initData();
		prepareView();
		prepareData();
		registerNotice();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		cardid = intent.getStringExtra("cardid");
	}

	/**
	 * 初始化视图
	 */
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.my_discount_coupon_title));
		discountCouponListResps = new ArrayList<DiscountCouponNewListResp>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				last_id = "0";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		View nullView = LayoutInflater.from(this).inflate(R.layout.listview_no_data_view, null);
		ImageView iv_icon = (ImageView) nullView.findViewById(R.id.iv_icon);
		TextView tv = (TextView) nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_discount_tag);
		tv.setText("目前没有收到优惠券哦！");
		mPullRefreshListView.setEmptyView(nullView);
		adapter = new DiscountCouponNewListAdapter(getApplicationContext(), discountCouponListResps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DiscountCouponNewListResp discountCouponNewListResp = (DiscountCouponNewListResp) listView
						.getItemAtPosition(position);
				if (StringUtils.isNotEmpty(discountCouponNewListResp.getBid())) {
					Intent intent = new Intent(DiscountCouponNewActivity.this, DiscountCouponNewDetailActivity.class);
					intent.putExtra("discountCouponNewListResp", discountCouponNewListResp);
					startActivityForResult(intent, INTENT_ACTION_OPEN_DETAIL);
				} else {
					Intent intent = new Intent(DiscountCouponNewActivity.this, DiscountCouponExpireActivity.class);
					intent.putExtra("bid", bid);
					intent.putExtra("cardid", cardid);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void prepareData() {
		showLoading(getResources().getString(R.string.loading_data));
		loadData();
	}

	private void loadData() {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		discountCouponService.getDiscountCouponNewList(bid, last_id, "20",
				new GetListListener<DiscountCouponNewListResp>() {
					@Override
					public void onFinish(List<DiscountCouponNewListResp> data, String lastTime, String lastID) {
						hideLoading();
						if ("0".equals(last_id)) {
							discountCouponListResps.clear();
						}
						if (data != null && data.size() > 0) {
							discountCouponListResps.addAll(data);
							last_id = discountCouponListResps.size() + "";
							// an empty entry at the end links to the expired coupons
							if (20 != data.size()) {
								discountCouponListResps.add(new DiscountCouponNewListResp());
							}
						}
						if (discountCouponListResps.size() == 0) {
							discountCouponListResps.add(new DiscountCouponNewListResp());
						}
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						isShowDate=false;
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(DiscountCouponNewActivity.this, Message, false);
						isShowDate=false;
					}
				});
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C13");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C13")&&DiscountCouponNewActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
					if(isShowDate){
						return;
					}
					last_id = "0";
					isShowDate=true;
					loadData();
					Log.e(TAG, "ACTION_C13");
				}

			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		if (cardid != null) {
			final CheckMsgResp badge = badgeHelper.getBadge(cardid);
			if (badge != null) {
				if (badge.getC13() > 0) {
					if (checkMsgService == null) {
						checkMsgService = new CheckMsgService(getApplicationContext());
					}
					CheckMsgResp msgResp = new CheckMsgResp();
					msgResp.setCardid(cardid);
					msgResp.setC13(badge.getC13());
					String msgs = "{" + msgResp.toString() + "}";
					checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
						@Override
						public void onFinish(String succString) {
							Log.i(TAG, succString);
							badge.setC13(0);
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
		} else {
			Map<String, CheckMsgResp> badgeMap = badgeHelper.getBadgeMap();
			if (badgeMap != null) {
				int total = 0;
				String msgs = "{";
				for (String key : badgeMap.keySet()) {
					if (badgeMap.get(key).getC13() > 0) {
						CheckMsgResp msgResp = new CheckMsgResp();
						msgResp.setCardid(key);
						msgResp.setC13(badgeMap.get(key).getC13());
						total += msgResp.getC13();
						msgs += msgResp.toString() + ",";
						badgeMap.get(key).setC13(0);
					}
				}
				if (total > 0) {
					// drop the trailing comma
					msgs = msgs.substring(0, msgs.length() - 1);
					msgs += "}";
					if (checkMsgService == null) {
						checkMsgService = new CheckMsgService(getApplicationContext());
					}
					checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
						@Override
						public void onFinish(String succString) {
							Log.i(TAG, succString);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			if(isShowingLoading()){
				Log.e(TAG, "hideLoading");
				hideLoading();
			}
			checkMsgUpdate();
			break;
		default:
			break;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ACTION_OPEN_DETAIL && resultCode == RESULT_OK) {
			last_id = "0";
			if(isShowDate){
				return;
			}
			isShowDate=true;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	void backClicked() {
		if(!isShowingLoading()){
			checkMsgUpdate();
		}else{
			hideLoading();
		}
	}
}
