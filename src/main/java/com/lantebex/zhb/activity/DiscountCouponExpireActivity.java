/*
 * Shows the expired discount coupons for the "bid" extra in a pull-to-refresh list, loaded 20 at a
 * time through DiscountCouponService. onCreate reads the extras, builds the list and its adapter,
 * then shows a loading indicator and fetches the first page. The field last_id is the paging
 * offset shared by every load: "0" means start over and clear the list. Pulling down, or a detail
 * screen returning RESULT_OK, resets it to "0"; pulling up continues from it.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetListListener;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponExpireActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "DiscountCouponExpireActivity";
	private static final int INTENT_ACTION_OPEN_DETAIL = 1;
	private Button btnBack;
	private TextView txt_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private List<DiscountCouponNewListResp> discountCouponListResps;
	private DiscountCouponNewListAdapter adapter;
	private DiscountCouponService discountCouponService;

	private String bid;
	private String cardid;
	/**
	 * Offset sent with each request. After each non-empty page it becomes the number of coupons
	 * held, so two full pages leave it at "40".
	 */
	private String last_id="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_activity);
		initData();
		prepareView();
		prepareData();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent intent=getIntent();
		bid=intent.getStringExtra("bid");
		cardid=intent.getStringExtra("cardid");
	}
	/**
	 * 初始化视图
	 */
	private void prepareView(){
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title=(TextView)findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.expire_discount_coupon_title));
		discountCouponListResps =new ArrayList<DiscountCouponNewListResp>();
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView=mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to "0" makes onFinish clear the old rows before adding the fresh page.
				last_id ="0";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Keeps the current offset. An empty page leaves it unchanged, so the next pull
				// asks for the same offset again.
				loadData();
			}
		});
		View nullView=LayoutInflater.from(this).inflate(R.layout.listview_no_data_view, null);
		ImageView iv_icon=(ImageView) nullView.findViewById(R.id.iv_icon);
		TextView tv=(TextView) nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_discount_tag);
		tv.setText("目前没有过期优惠券哦！");
		mPullRefreshListView.setEmptyView(nullView);
		// The adapter shares discountCouponListResps, so loadData changes that same list and then
		// calls notifyDataSetChanged; the field must not be reassigned.
		adapter=new DiscountCouponNewListAdapter(getApplicationContext(), discountCouponListResps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Asking the ListView for the item lets it account for any header views in the
				// position.
				DiscountCouponNewListResp discountCouponNewListResp=(DiscountCouponNewListResp)listView.getItemAtPosition(position);
				Intent intent=new Intent(DiscountCouponExpireActivity.this, DiscountCouponNewDetailActivity.class);
				intent.putExtra("discountCouponNewListResp", discountCouponNewListResp);
				startActivityForResult(intent, INTENT_ACTION_OPEN_DETAIL);
			}
		});
	}
	/**
	 * 加载数据
	 */
	private void prepareData(){
		showLoading(getResources().getString(R.string.loading_data));
		loadData();
	}
	
	private void loadData(){
		// Created on first load and reused after that.
		if(discountCouponService==null){
			discountCouponService=new DiscountCouponService(getApplicationContext());
		}
		discountCouponService.getDiscountCouponExpireList(bid, last_id, "20", new GetListListener<DiscountCouponNewListResp>() {	
			@Override
			public void onFinish(List<DiscountCouponNewListResp> data, String lastTime, String lastID) {
				hideLoading();
				// Checked when the response arrives, so only a load started from offset "0"
				// replaces the list.
				if("0".equals(last_id)){
					discountCouponListResps.clear();
				}
				if(data!=null&&data.size()>0){
					discountCouponListResps.addAll(data);
					// For example, 20 coupons already held plus a page of 15 gives "35".
					last_id=discountCouponListResps.size()+"";
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// The refresh indicator is stopped on failure too. last_id stays as it was, so the
				// next pull retries the same offset.
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(DiscountCouponExpireActivity.this, Message, false);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the detail screen reloads the list from the start; any
		// other result leaves it as it is.
		if(requestCode==INTENT_ACTION_OPEN_DETAIL&&resultCode==RESULT_OK){
			last_id="0";
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	void backClicked() {
		// While loading, a back press only hides the indicator; otherwise it sets isBackAllowed.
		if(isShowingLoading()){
			hideLoading();
		}else{
			isBackAllowed=true;
		}
	}
}
