/*
 * Shows a temporary membership card and lets the user claim it. The "bid" and "tcid" intent extras
 * drive one TransactionService lookup. That lookup returns the temporary card, its member and any
 * card the user already holds, and the activity keeps all three in fields. UpdateTemp then fills
 * the new-balance and old-balance labels from them. The confirm button, after a dialog, calls
 * transferCard using the ids from the fetched member and always finishes. The result is RESULT_OK
 * if the claim succeeded and RESULT_CANCELED otherwise.
 */
package com.lantebex.zhb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionTempResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.R;

public class ScanResultTempActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ScanResultTempActivity";
	private Button btnBack; // 返回按钮
	private TextView txt_title;
	private Button btnConfirm; // 确定按钮

	private TextView lblName;
	private TextView lblNewPoints;
	private TextView lblNewAmount;
	private TextView lblNewDiscounts;
	private TextView lblDiscounts;
	private TextView lblPoints;
	private TextView lblAmount;
	private TransactionService transactionService;

	/**
	 * Both ids are copied from the launching intent in init. Either one is null when its extra is
	 * absent.
	 */
	private String bid;
	private String tcid;

	/**
	 * These three fields are filled only by a successful lookup. Until then tempMember is null,
	 * which makes the confirm button do nothing.
	 */
	private TransactionCardInfoResp card;
	private TransactionCardInfoResp tempCard;
	private TransactionTempResp tempMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_temp_activity);

		// The order matters. init supplies the ids that prepareData checks, and prepareView binds
		// the labels that the lookup callback writes into.
		init();
		prepareView();
		prepareData();

	}

	private void init() {
		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		tcid = intent.getStringExtra("tcid");

	}

	private void prepareView() {

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);

		txt_title.setText("领会员卡");

		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName = (TextView) findViewById(R.id.lbl_tempname);
		lblNewPoints = (TextView) findViewById(R.id.lbl_newpoints);
		lblNewAmount = (TextView) findViewById(R.id.lbl_newamounts);
		lblNewDiscounts = (TextView) findViewById(R.id.lbl_newdiscounts);

		lblDiscounts = (TextView) findViewById(R.id.lbl_discounts);
		lblPoints = (TextView) findViewById(R.id.lbl_points);
		lblAmount = (TextView) findViewById(R.id.lbl_amounts);

	}

	private void prepareData() {

		// 获得临时会员卡（不为null）
		if (bid != null && bid.length() > 0 && tcid != null && tcid.length() > 0) {
			getTempMemberInfo(bid, tcid);
		}

	}

	/**
	 * The new-card labels are written only when both the temporary card and the member are
	 * present. The old-card labels are written only when oldCard is also non-null, so a user
	 * without a card keeps the layout text there.
	 */
	public void UpdateTemp(TransactionCardInfoResp oldCard, TransactionCardInfoResp tempCard,
			TransactionTempResp tempResp) {
		if (tempCard != null) {
			Log.e(TAG, String.valueOf(tempCard.getCardname()));
		}
		if (tempCard != null && tempResp != null) {
			lblName.setText(tempResp.getMembername());
			lblNewAmount.setText(tempCard.getAmounts());
			lblNewDiscounts.setText(tempCard.getDiscounts());
			lblNewPoints.setText(tempCard.getPoints());
			
			if (oldCard != null) {

				lblDiscounts.setText(oldCard.getDiscounts());
				lblPoints.setText(oldCard.getPoints());
				lblAmount.setText(oldCard.getAmounts());

			}
		}

	}

	private void getTempMemberInfo(String bid, String tcid) {

		// The service is created lazily and reused by the later transfer call.
		if (transactionService == null) {
			transactionService = new TransactionService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.txt_being_processed));

		transactionService.getTempMemberInfo(bid, tcid, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "get temp member suc");
				// The expected order of the results is: index 0 the temporary card, 1 the
				// temporary member, 2 the existing card. Each value is cast to the type at its
				// position.
				tempCard = (TransactionCardInfoResp) params[0];
				tempMember = (TransactionTempResp) params[1];

				card = (TransactionCardInfoResp) params[2];

				UpdateTemp(card, tempCard, tempMember);
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultTempActivity.this, Message, true);
			}
		});
	}

	/***
	 * 领取会员卡
	 * 
	 */
	private void transferCard() {
		// The claim is possible only after a successful lookup.
		if (tempMember != null) {

			// The claim is sent with the ids carried by the fetched member, not with the intent
			// extras.
			final String bid = tempMember.getBid();
			final String tcid = tempMember.getTcid();
			Dialog dialog = new AlertDialog.Builder(ScanResultTempActivity.this)
					.setMessage(getResources().getString(R.string.scan_are_you_sure_get_card))
					.setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
					.setPositiveButton(getResources().getString(R.string.btn_Ensure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// 确定
									if (transactionService == null) {
										transactionService = new TransactionService(getApplicationContext());
									}
									showLoading(getResources().getString(R.string.txt_being_processed));

									transactionService.transferCard(bid, tcid, new PostRecordResponseListener() {

										@Override
										public void onFinish(String succString) {
											hideLoading();
											ToastHelper.showMsg(ScanResultTempActivity.this, succString, true);

											// Success and failure both close the screen. Only the
											// result code tells the caller whether the card was
											// claimed.
											setResult(RESULT_OK);
											finish();

										}

										@Override
										public void onFailed(String failString) {
											hideLoading();
											ToastHelper.showMsg(ScanResultTempActivity.this, failString, true);
											setResult(RESULT_CANCELED);
											finish();
										}
									});

								}
							})
					.setNegativeButton(getResources().getString(R.string.btn_Cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// 取消
									arg0.dismiss();
								}
							}).create();
			dialog.show();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:
			// Leaving through the back button always reports that no card was claimed.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_join:
			transferCard();
			break;
		default:
			break;
		}

	}

	/**
	 * If a loading indicator is showing, back only dismisses it. Otherwise it sets the inherited
	 * isBackAllowed flag and reports RESULT_CANCELED.
	 */
	@Override
	void backClicked() {

		if (!isShowingLoading()) {
			isBackAllowed = true;
			setResult(RESULT_CANCELED);

		} else {
			hideLoading();
		}

	}

}
