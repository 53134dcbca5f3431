/*
 * Shows one order's header fields and item lines, and lets the user cancel an order that is still
 * unprocessed. onCreate reads the order id and list position from the launching intent, builds the
 * views with an adapter bound to a shared list, then requests the order. The response callback
 * stores the header in orderInfoResp, appends the items and calls setViewDatas. A successful
 * cancel sets the status to -2 and isCancelOrder, and leaving through the back button or
 * backClicked then returns RESULT_OK with the position so the caller can mark its row cancelled.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.OrderDetailListAdapter;
import com.lantebex.app.entity.OrderDetailListResp;
import com.lantebex.app.entity.OrderInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.OrderService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "OrderDetailActivity";
	private Button btnBack, btn_cancel_order;
	private TextView txt_title, tv_orderno, tv_totalprice, tv_tel, tv_time,
			tv_addr, tv_memo, tv_advice, tv_status;
	private RelativeLayout relativeLayout_status;
	private ListView listview1;
	/**
	 * Order id sent with both the detail request and the cancel request; read from the "id" extra
	 * and null if the caller sent none.
	 */
	private String id;
	/**
	 * Row index in the calling list, or -1 when the caller sent no position; it is only returned
	 * to the caller when it is not -1.
	 */
	private int position;
	private OrderInfoResp orderInfoResp;// 订单详情
	private List<OrderDetailListResp> orderDetailListDatas;// 订单列表
	private OrderDetailListAdapter adapter;
	private OrderService orderService;
	/**
	 * Set only in the success callback of cancelOrder; together with a valid position it decides
	 * whether a result is returned.
	 */
	private boolean isCancelOrder;// 订单是否已取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		// Order matters: initData must set id before prepareData sends it, and prepareView must
		// create the list and adapter before the response callback appends to them.
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		position = intent.getIntExtra("position", -1);
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.order_detail_title));
		btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
		btn_cancel_order.setOnClickListener(this);
		
		relativeLayout_status=(RelativeLayout)findViewById(R.id.relativeLayout_status);
		tv_orderno = (TextView) findViewById(R.id.tv_orderno);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_memo = (TextView) findViewById(R.id.tv_memo);
		tv_advice = (TextView) findViewById(R.id.tv_advice);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		listview1 = (ListView) findViewById(R.id.listview1);
		// The adapter holds this same list instance, so a later addAll on it followed by
		// notifyDataSetChanged is what refreshes the rows.
		orderDetailListDatas = new ArrayList<OrderDetailListResp>();
		adapter = new OrderDetailListAdapter(this, orderDetailListDatas);
		listview1.setAdapter(adapter);
	}

	private void prepareData() {
		// The service is created lazily and then shared with cancelOrder.
		if (orderService == null) {
			orderService = new OrderService(this);
		}
		showLoading(getResources().getString(R.string.loading_data));
		orderService.getOrderInfo(id,
				new GetTwoRecordListener<OrderInfoResp, List<OrderDetailListResp>>() {

					@Override
					public void onFinish(OrderInfoResp data1,
							List<OrderDetailListResp> data2) {
						hideLoading();
						// A null header leaves orderInfoResp unchanged, so setViewDatas skips the
						// header fields and only the item list updates.
						if (data1 != null) {
							orderInfoResp = data1;
						}
						if (data2 != null && data2.size() > 0) {
							orderDetailListDatas.addAll(data2);
						}
						Log.i(TAG, "orderDetailListDatas = "
								+ orderDetailListDatas.size());
						setViewDatas();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(OrderDetailActivity.this, Message,
								false);
					}
				});

	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		if (orderService == null) {
			orderService = new OrderService(this);
		}
		showLoading(getResources().getString(R.string.processing));
		orderService.cancelOrder(id, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(OrderDetailActivity.this, succString, false);
				isCancelOrder = true;
				// Mirrors the -2 (cancelled) case of setViewDatas by hand instead of reloading; it
				// relies on orderInfoResp having been set by the detail response.
				orderInfoResp.setStatus(-2);
				relativeLayout_status.setBackgroundColor(getResources().getColor(R.color.order_cancel_bg));
				tv_status.setText(getResources().getString(R.string.order_detail_status_cancel)); 
				btn_cancel_order.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(OrderDetailActivity.this, failString, false);
			}
		});
	}

	/**
	 * 显示订单数据
	 */
	private void setViewDatas() {
		// The height is computed from the adapter's current items, which the response callback has
		// already appended.
		setListViewHeightBasedOnChildren(listview1);
		adapter.notifyDataSetChanged();
		if (orderInfoResp != null) {
			tv_orderno.setText("NO." + orderInfoResp.getOrderno());
			tv_totalprice.setText(orderInfoResp.getTotalprice());
			tv_tel.setText(orderInfoResp.getMobile());
			tv_time.setText(DateUtils.phpToTimeString(orderInfoResp
					.getOrdertime()));
			tv_addr.setText(orderInfoResp.getAddress());
			tv_memo.setText(orderInfoResp.getMemo());
			tv_advice.setText(orderInfoResp.getAdvice());
			String statuString = "";
			// Status codes: 0 unprocessed (the only case that shows the cancel button), -1
			// rejected, -2 cancelled, 1 confirmed, 2 complete, -3 out of date; any other value
			// leaves the text empty and the button visibility unchanged.
			switch (orderInfoResp.getStatus()) {
			case 0:
				statuString = getResources().getString(
						R.string.order_detail_status_unprocessed);
				btn_cancel_order.setVisibility(View.VISIBLE);
				break;
			case -1:
				statuString = getResources().getString(
						R.string.order_detail_status_reject);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case -2:
				statuString = getResources().getString(
						R.string.order_detail_status_cancel);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case 1:
				statuString = getResources().getString(
						R.string.order_detail_status_confirm);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case 2:
				statuString = getResources().getString(
						R.string.order_detail_status_complete);
				btn_cancel_order.setVisibility(View.GONE);
				break;
			case -3:
				statuString = getResources().getString(
						R.string.order_detail_status_out_date);
				btn_cancel_order.setVisibility(View.GONE);
			default:
				break;
			}
			tv_status.setText(statuString);
		}

	}

	/**
	 * Gives the ListView a fixed height equal to all its rows plus the dividers between them, so
	 * every row is laid out at once. Example: 3 rows of 50px with a 2px divider give 150 + 2 * 2 =
	 * 154.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With no rows the height is 0 instead of a negative divider term.
		if (listAdapter.getCount() == 0) {
			params.height = 0;
		} else {
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		}

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		Log.i(TAG, "setListViewHeightBasedOnChildren 完成");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Same result logic as backClicked, applied to the on-screen back button.
			if (position != -1 && isCancelOrder) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.btn_cancel_order:
			// Has no break, but the default case that follows does nothing.
			cancelOrder();
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	void backClicked() {
		// While a request is running, back only hides the loading dialog; otherwise it sets the
		// cancel result as onClick does and raises isBackAllowed.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			if (position != -1 && isCancelOrder) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
			}
			isBackAllowed = true;
		}

	}

}
