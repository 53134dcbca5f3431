/*
 * Shows a card the user does not yet hold, taken from the serialized "CardStoreResp" extra, with
 * the "CardType" extra choosing between a recommended card and a searched one. Without a card it
 * shows only a no-data message and hides the right button. With a card it builds a two-page pager
 * (QR code page, then details page), and for "RecommendCard" it also shows a reminder banner. The
 * right button asks for confirmation and then calls TransactionService.addCard. On success the
 * activity broadcasts ACTION_ADD_CARD locally, sets RESULT_OK and finishes. getCardResp exposes
 * the same card object to other classes.
 */
package com.lantebex.zhb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.ViewPagerAdapter;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.fragment.NotCardDetailsFragment;
import com.lantebex.weitown.fragment.NotCardQRcodeFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 无卡详情界面
 * 
 */
public class NotCardDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private final static String TAG = "NotCardDetailsActivity";

	private Button btn_back, btn_right;// 返回，添加会员卡
	private TextView tv_card_title;// 标题
	private TextView tv_no_online_card_info;// 未上线卡信息
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;

	// 提醒部分
	private RelativeLayout layout_remind;// 是否显示提醒
	private TextView tv_remind;// 提醒内容
	private ImageView iv_remind_cancel;// 提醒关闭

	/**
	 * Page order is fixed: index 0 is the QR code fragment, index 1 the details fragment, and the
	 * page-selection handler relies on it.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();// 页卡部分

	private NotCardQRcodeFragment cardQRCodeFragment;// 会员卡二维码
	private NotCardDetailsFragment cardDetailsFragment;// 会员卡详情

	/**
	 * Holds -1 until the user first changes page.
	 */
	private int pageindex = -1;
	private String cardType;// 卡种类型
	private CardStoreResp cardResp;

	private LocalBroadcastManager mLocalBroadcastManager;// 广播
	private ImageView iv_guidance;
	private TransactionService transactionService;

	/**
	 * Decides between RESULT_OK and RESULT_CANCELED on the back button; it starts false.
	 */
	private boolean isHasBadge;// 是否有角标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_card_details_activity);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// A null card switches the screen to the no-data state and skips all pager setup.
		cardResp = (CardStoreResp) intent.getSerializableExtra("CardStoreResp");
		cardType = intent.getStringExtra("CardType");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// 显示卡片信息
		tv_no_online_card_info = (TextView) findViewById(R.id.tv_no_online_card_info);
		tv_no_online_card_info.setText(getResources().getString(
				R.string.card_details_no_data));
		if (cardResp != null) {
			prepareView();
		} else {
			tv_no_online_card_info.setVisibility(View.VISIBLE);
			// In the no-data state the right button is only hidden and gets no click listener.
			btn_right = (Button) findViewById(R.id.btn_right);
			btn_right.setVisibility(View.INVISIBLE);
		}
	}

	private void prepareView() {
		tv_no_online_card_info.setVisibility(View.GONE);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);

		layout_remind = (RelativeLayout) findViewById(R.id.layout_remind);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		iv_remind_cancel = (ImageView) findViewById(R.id.iv_remind_cancel);
		iv_remind_cancel.setOnClickListener(this);
		// Builds the banner from the card's values, substituting defaults for nulls. For example,
		// name A, discounts null, amounts "12.00" and points null give "商户A会员卡折扣0.0,余额12.00,"
		// followed by the points label, "0,赶快来领取吧" and "？".
		if ("RecommendCard".equals(cardType)) {// 推荐卡，显示领卡
			btn_right.setText("领卡");
			layout_remind.setVisibility(View.VISIBLE);
			tv_remind.setText(new StringBuilder().append("商户")
					.append(cardResp.getName())
					.append("会员卡折扣")
					.append(cardResp.getDiscounts() != null ? cardResp
							.getDiscounts() : "0.0")
					.append(",")
					.append("余额")
					.append(cardResp.getAmounts() != null ? cardResp
							.getAmounts() : "0.00")
					.append(",")
					.append(getResources().getString(
							R.string.card_details_point))
					.append(cardResp.getPoints() != null ? cardResp.getPoints()
							: "0").append(",赶快来领取吧").append("？")
					.toString());
		} else {// 添加到会员卡
			// Any other card type gets the join label and no reminder banner.
			btn_right.setText("加入会员");
			layout_remind.setVisibility(View.GONE);
		}

		tv_card_title = (TextView) findViewById(R.id.tv_card_title);
		tv_card_title.setText(cardResp.getName());

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		cardQRCodeFragment = new NotCardQRcodeFragment();
		cardDetailsFragment = new NotCardDetailsFragment();

		list.add(cardQRCodeFragment);
		list.add(cardDetailsFragment);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both fragments alive, so swiping does not
		// recreate them.
		viewPager.setOffscreenPageLimit(2);// 设置页面只缓存2个
		// The pager uses this anonymous listener; the activity's own OnPageChangeListener methods
		// are not registered here and stay empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				pageindex = position;

				// Selecting a page calls slideIsvisibility on the fragment of the other page: page
				// 0 notifies details, page 1 notifies the QR code.
				if (pageindex == 0) {
					cardDetailsFragment.slideIsvisibility();
				} else if (pageindex == 1) {
					cardQRCodeFragment.slideIsvisibility();
				}
				// Sends one analytics event per page, labelled by position.
				if (position == 0) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第一页");
				} else if (position == 1) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第二页");
				} else if (position == 2) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第三页");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The result code depends only on isHasBadge; no card is added on this path.
			if (isHasBadge) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.btn_right:
			// Only the analytics label differs by card type; both types go through the same
			// addMember flow.
			if ("RecommendCard".equals(cardType)) {
				MobclickAgent.onEvent(getApplicationContext(), "addCard",
						"推荐卡领卡");
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "addCard",
						"卡库搜索加会员卡");
			}
			addMember(cardResp);
			break;
		case R.id.iv_remind_cancel:
			layout_remind.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加会员卡
	 * 
	 * @param store
	 */
	private void addMember(final CardStoreResp store) {
		// A null store, or a null bid or cardid, means nothing happens: no dialog and no request.
		if (store != null) {
			final String name = store.getName();
			final String bid = store.getBid();
			// The card id comes from the nested biz card, not from the store itself.
			final String cardid = store.getBizcard().getCardid();

			if (bid != null && cardid != null) {
				// 点击时弹出提示框是否确定添加会员卡
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(
								"确定添加" + name
										+ "会员卡?")
						.setTitle(
								getResources().getString(
										R.string.discount_coupon_details_activity_remind))
						.setPositiveButton(
								getResources().getString(R.string.btn_Ensure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Service is created on first confirmation and reused
										// afterwards.
										if (transactionService == null) {
											transactionService = new TransactionService(
													getApplicationContext());
										}
										showLoading(getResources().getString(
												R.string.txt_being_processed));
										// The request sends the card id, the store bid and the
										// literal "-1" as third argument.
										transactionService.addCard(cardid,
												bid, "-1",
												new PostRecordResponseListener() {

													@Override
													public void onFinish(
															String succString) {
														hideLoading();
														ToastHelper.showMsg(
																NotCardDetailsActivity.this,
																succString,
																true);
														// Order on success is toast, broadcast, result,
														// finish, so receivers hear of the new card before
														// this screen closes.
														sendNotification();
														setResult(RESULT_OK);
														finish();
													}

													@Override
													public void onFailed(
															String failString) {
														// On failure the screen stays open; the confirm
														// dialog was already closed by its button, so the
														// user can tap again.
														hideLoading();
														ToastHelper.showMsg(
																NotCardDetailsActivity.this,
																failString,
																true);
													}
												});
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.btn_Cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								}).create();
				alertDialog.show();
			}
		}
	}

	/**
	 * 添加会员卡后发送通知
	 */
	private void sendNotification() {
		// Broadcast manager is fetched once and reused.
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		Intent data = new Intent();
		data.setAction("ACTION_ADD_CARD");
		mLocalBroadcastManager.sendBroadcast(data);
	}

	/**
	 * Returns the card passed in the intent, or null when none was given.
	 */
	public CardStoreResp getCardResp() {
		return cardResp;
	}

	/**
	 * Left empty; page changes are handled by the listener set in prepareView.
	 */
	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int pos, float ratio, int state) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void backClicked() {
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
