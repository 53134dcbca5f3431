/*
 * Shows the details of one transaction whose id arrives as the "tid" intent extra. onCreate binds
 * every view and the coupon adapter first, then requests the record from MessageCenterService. On
 * success the response is kept in messageDetailsResp and prepareData fills the fields, toggles the
 * optional sections and resizes the coupon list so all of its rows are laid out. The receipt
 * button reads the same stored response to open the receipt address in SettingPolicyActivity.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.MessageCenterDetailsAdapter;
import com.lantebex.app.entity.MessageDetailsResp;
import com.lantebex.app.entity.TranscouponResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageCenterDetailsActivity extends BaseActivity implements View.OnClickListener
{
	private Button btnBack;
	private ListView listView;
	private LinearLayout app_layout;
	private LinearLayout coupon_layout;

	private TextView txtTransactionId, txtTransactionTime, txtTransactionStatus;
	private TextView txt_suc_fail_icon;
	private TextView txt_expense;
	private TextView form_receivable; // 应收金额
	private TextView txtbalance; // 账户余额
	private TextView form_officialReceipts; // 实收金额
	private TextView tv_discount; // 折扣
	private TextView form_privilege; // 优惠
	private TextView is_point_ration; // 积分倍数
	private TextView point_ratio; // 积分比例
	private TextView form_point; // 积分
	private TextView transaction_membername; // 会员姓名
	private TextView txt_cash_coupon; // 现金优惠券
	private TextView is_point; // 活动积分
	private TextView txt_app_details;
	private Button btn_receipt; //小票

	/**
	 * Key sent to the service; set from the intent before getTrsinfo runs.
	 */
	private String tid = "";
	private MessageCenterService service;
	private MessageDetailsResp messageDetailsResp;
	private CardService cardService;
	private TransactionService transactionService;
	private MessageCenterDetailsAdapter adapter;
	/**
	 * Shared with the adapter built in prepareView; prepareData appends to this list and then
	 * notifies the adapter.
	 */
	private List<String> couponlist;
	private final static String TAG = "MemberCancelTransactionActivity";
	/**
	 * Set true only after a non-null record has been displayed.
	 */
	private boolean isread = false; // 是否已读

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_details_activity);
		// Must run before inteDate, because the request callback writes into these views and into
		// the adapter created there.
		prepareView();
		inteDate();
	}

	private void inteDate()
	{
		tid = this.getIntent().getStringExtra("tid");
		getTrsinfo();
	}

	private void prepareView()
	{
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btn_receipt = (Button) findViewById(R.id.btn_receipt);
		btn_receipt.setOnClickListener(this);

		txtTransactionId = (TextView) findViewById(R.id.cancel_transaction_id);
		txtTransactionTime = (TextView) findViewById(R.id.cancel_transaction_time);
		txtTransactionStatus = (TextView) findViewById(R.id.cancel_transaction_status);
		txt_suc_fail_icon = (TextView) findViewById(R.id.txt_suc_fail_icon);

		txt_expense = (TextView) findViewById(R.id.member_details_expense);
		form_receivable = (TextView) findViewById(R.id.form_receivable);
		txtbalance = (TextView) findViewById(R.id.balance);
		form_officialReceipts = (TextView) findViewById(R.id.form_officialReceipts);
		tv_discount = (TextView) findViewById(R.id.add_new_member_discount);
		form_privilege = (TextView) findViewById(R.id.form_privilege);
		is_point_ration = (TextView) findViewById(R.id.is_point_ration);
		point_ratio = (TextView) findViewById(R.id.point_ratio);
		is_point = (TextView) findViewById(R.id.is_point);
		form_point = (TextView) findViewById(R.id.form_point);
		coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
		transaction_membername = (TextView) findViewById(R.id.transaction_membername);
		txt_cash_coupon = (TextView) findViewById(R.id.txt_cash_coupon);
		app_layout = (LinearLayout) findViewById(R.id.app_layout);
		txt_app_details = (TextView) findViewById(R.id.txt_app_details);
		couponlist = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.coupon_List);
		adapter = new MessageCenterDetailsAdapter(getApplicationContext(), couponlist);
		listView.setAdapter(adapter);
	}

	private void getTrsinfo()
	{
		if (service == null)
		{
			// Created on the first request and reused by any later call.
			service = new MessageCenterService(getApplicationContext());
		}

		showLoading("加载中...");
		service.getTrsinfo(tid, new GetOneRecordListener<MessageDetailsResp>()
		{

			@Override
			public void onFinish(MessageDetailsResp data)
			{
				hideLoading();
				// A null result only hides the loading dialog; no toast is shown and the fields
				// keep their layout defaults.
				if (data != null)
				{
					messageDetailsResp = data;
					prepareData();
					isread = true;
				}
			}

			@Override
			public void onFailed(String message)
			{
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), message, false);
			}
		});
	}

	private void prepareData()
	{
		if (messageDetailsResp != null)
		{
			txtTransactionId.setText(messageDetailsResp.getTnum());
			txtTransactionTime.setText(DateUtils.phpToTimeString(messageDetailsResp.getCreationtime()));
			// Status "100" in any letter case shows the cancelled icon and text; every other
			// status is shown as a success.
			if (messageDetailsResp.getTstatus().equalsIgnoreCase("100"))
			{
				txt_suc_fail_icon.setBackgroundResource(R.drawable.failure_icon);
				txtTransactionStatus.setText(getResources().getString(
						R.string.consume_record_details_activity_transaction_has_been_cancel));
			} else
			{

				txt_suc_fail_icon.setBackgroundResource(R.drawable.success_icon);
				txtTransactionStatus.setText(getResources().getString(R.string.transaction_success));
			}

			// 实收
			form_officialReceipts.setText(messageDetailsResp.getCharge_amount());
			// 账户余额
			txtbalance.setText(messageDetailsResp.getUser_balance());
			// 优惠
			form_privilege.setText(messageDetailsResp.getSaving_amount());

			// 得到折扣
			String discountStr = messageDetailsResp.getDiscount();
			// Stays "0" when the discount is empty or outside the open range 0 to 100.
			String discount = "0";
			if (StringUtils.isNotEmpty(discountStr))
			{
				discountStr = discountStr.trim();
				double doubleDiscount = Double.parseDouble(discountStr);
				// The value is divided by 10 and printed with at most one decimal, e.g. "85" gives
				// "8.5", "80" gives "8", and "100" or "0" leave the default "0".
				if (doubleDiscount > 0 && doubleDiscount < 100)
				{
					DecimalFormat db = new DecimalFormat("0.#");
					discount = db.format(doubleDiscount / 10) + "";
				}
			}

			tv_discount.setText(discount + getResources().getString(R.string.add_card_discount));

			// 应收
			form_receivable.setText(messageDetailsResp.getNeed_pay());

			// 消费
			txt_expense.setText(messageDetailsResp.getAmount());

			// 顾客信息
			transaction_membername.setText(messageDetailsResp.getName());

			// 券
			txt_cash_coupon.setText(messageDetailsResp.getCoupon_amount());

			// 积分比例或返现比例
			point_ratio.setText(messageDetailsResp.getRate() + "%");

			// Is_rate "1" switches the ratio and amount labels to cash back; anything else uses
			// the points labels. Rate_amount fills form_point in both cases.
			if ("1".equalsIgnoreCase(messageDetailsResp.getIs_rate()))
			{
				// 返现（活动返现）
				form_point.setText(messageDetailsResp.getRate_amount());
				is_point_ration.setText(getResources().getString(R.string.rate_ration));
				is_point.setText(getResources().getString(R.string.return_cash));// 活动返现

			} else
			{
				// 积分（活动积分）
				form_point.setText(messageDetailsResp.getRate_amount());
				is_point_ration.setText(getResources().getString(R.string.point_ration));
				is_point.setText(getResources().getString(R.string.card_details_point));// 活动积分

			}
			// app内容
			if (StringUtils.isNotEmpty(messageDetailsResp.getItemlist()))
			{
				app_layout.setVisibility(View.VISIBLE);
				txt_app_details.setText(messageDetailsResp.getItemlist());
			} else
			{
				app_layout.setVisibility(View.GONE);
			}

			// 使用优惠
			if ("1".equalsIgnoreCase(messageDetailsResp.getIs_coupon()))
			{
				coupon_layout.setVisibility(View.VISIBLE);
				// Each coupon row reads "title(sn)". Once the rows are appended, the adapter is
				// notified and the list height is set to fit them all.
				if (messageDetailsResp.getTransaction_coupon().size() > 0)
				{
					for (TranscouponResp transcouponResp : messageDetailsResp.getTransaction_coupon())
					{
						couponlist.add(transcouponResp.getTitle() + "(" + transcouponResp.getSn() + ")");
					}
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);

				}
			} else
			{
				coupon_layout.setVisibility(View.GONE);
			}
			
			// 小票
			if(StringUtils.isNotEmpty(messageDetailsResp.getReceipt())){
				btn_receipt.setVisibility(View.VISIBLE);
			}
			else
			{
				btn_receipt.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 集合控件的高度随着内容的加多而加高
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView)
	{
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		// Each row is built fresh and measured with unspecified specs (0, 0) to get its natural
		// height.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{ // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// An empty list gets a fixed 80 pixels. Otherwise the height is the sum of the rows plus
		// dividers between them, e.g. 3 rows of 40 with a divider of 1 give 120 + 2 = 122.
		if (listAdapter.getCount() == 0)
		{
			params.height = 80;
		} else
		{
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		}

		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			// Reports a cancelled result to the caller before leaving.
			setResult(Activity.RESULT_CANCELED);
			onBackPressed();
			break;
		case R.id.btn_receipt:
			openWebsite(messageDetailsResp.getReceipt());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开小票链接
	 */
	private void openWebsite(String url)
	{
		
		String title="小票";
		if (!StringUtils.isEmpty(url))
		{
			if (!url.contains("http://") && !url.contains("https://"))
				url = "http://" + url;
			// The address, a fixed title and isshop passed as the string "true" go to
			// SettingPolicyActivity.
			Intent infoIntent = new Intent(this, SettingPolicyActivity.class);
			infoIntent.putExtra("addr", url);
			infoIntent.putExtra("title", title);
			infoIntent.putExtra("isshop", "true");
			startActivity(infoIntent);
		}
	}

	@Override
	void backClicked()
	{
		// Back during loading only dismisses the dialog; otherwise it sets the inherited
		// isBackAllowed flag.
		if (!isShowingLoading())
		{
			isBackAllowed = true;
		} else
		{
			hideLoading();
		}
	}

}
