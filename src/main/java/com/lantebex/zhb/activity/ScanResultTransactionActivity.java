/*
 * Looks up a scanned transaction and asks the user to confirm it. The lookup is keyed either by
 * the "tnum" extra or, when that is empty, by the "Code" extra. Both lookups yield the business,
 * the user's card and the transaction data. When the card comes back null,
 * ScanResultMemberActivity is opened to get one, and a RESULT_OK from it repeats the same lookup.
 * Otherwise UpdateTransaction fills the labels. Confirming posts the transaction number from the
 * fetched data. Every exit reports RESULT_OK if the member screen was opened during this visit,
 * and RESULT_CANCELED otherwise.
 */
package com.lantebex.zhb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionDataResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.R;

public class ScanResultTransactionActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ScanResultTransactionActivity";
	/**
	 * The two request codes record which lookup started the member screen, so onActivityResult
	 * repeats that same lookup.
	 */
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1 = 1;
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2 = 2;
	private Button btnBack; // 返回按钮
	private TextView txt_title;
	private Button btnConfirm; // 确定按钮

	private TextView lblName;
	private TextView lblType;
	private TextView lblMoney;
	private TextView lblDiscounts;
	private TextView lblPoints;
	private TextView lblAmount;
	private TextView lblMemo;
	private String tnum;
	/**
	 * Code holds the QR payload. It is used only when tnum is null or empty.
	 */
	private String Code;
	// 交易方式
	private boolean isTransaction = true;
	/**
	 * This becomes true as soon as the member screen is launched, whether or not a card is
	 * obtained, and it never resets. It decides the result code on every exit.
	 */
	private boolean isAddCard = false;

	private TransactionService transactionService;

	private TransactionBizInfoResp biz;
	private TransactionCardInfoResp card;
	private TransactionDataResp transaction;
	LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_transaction_activity);

		init();
		prepareView();
		prepareData();

	}

	private void init() {
		Intent intent = getIntent();
		tnum = intent.getStringExtra("tnum");
		Code = intent.getStringExtra("Code");
		isTransaction = intent.getBooleanExtra("isTransaction", true);

	}

	private void prepareView() {

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);

		txt_title.setText("确认交易");

		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName = (TextView) findViewById(R.id.lbl_name);
		lblType = (TextView) findViewById(R.id.lbl_type);
		lblMoney = (TextView) findViewById(R.id.lbl_money);
		lblDiscounts = (TextView) findViewById(R.id.lbl_discounts);
		lblPoints = (TextView) findViewById(R.id.lbl_points);
		lblAmount = (TextView) findViewById(R.id.lbl_amounts);
		lblMemo = (TextView) findViewById(R.id.lbl_memo);

	}

	private void prepareData() {

		// tnum wins when both extras are present. With neither, no request is made and the confirm
		// button stays inert because transaction remains null.
		if (tnum != null && tnum.length() > 0) {
			getTransactionInfo(tnum);
		}else if(Code!=null&& Code.length() > 0){
			getQRCodeModeInfo(Code);
		}

	}

	private void getTransactionInfo(String tnum) {

		if (transactionService == null) {
			transactionService = new TransactionService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.txt_being_processed));

		transactionService.getTransactionInfo(tnum, isTransaction, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "params" + params.length);
				// The expected order of the results is: index 0 the business, 1 the card, 2 the
				// transaction. A null card means the user is not yet a member of this business.
				biz = (TransactionBizInfoResp) params[0];
				card = (TransactionCardInfoResp) params[1];
				transaction = (TransactionDataResp) params[2];

				if (card == null) {

					Intent intent = new Intent(ScanResultTransactionActivity.this, ScanResultMemberActivity.class);
					// The business id from the lookup tells the member screen which card to offer.
					intent.putExtra("bid", biz.getBid());
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1);
					isAddCard = true;
				} else {
					UpdateTransaction(biz, card, transaction);
				}

			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultTransactionActivity.this, Message, true);
			}
		});
	}
	
	/**
	 * This follows the same flow as getTransactionInfo, but it is keyed by the QR payload and uses
	 * the second request code. A successful card claim therefore repeats this lookup rather than
	 * the tnum one.
	 */
	private void getQRCodeModeInfo(String Code) {

		if (transactionService == null) {
			transactionService = new TransactionService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.txt_being_processed));

		transactionService.getQRCodeModeInfo(Code, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "params" + params.length);
				biz = (TransactionBizInfoResp) params[0];
				card = (TransactionCardInfoResp) params[1];
				transaction = (TransactionDataResp) params[2];

				if (card == null) {

					Intent intent = new Intent(ScanResultTransactionActivity.this, ScanResultMemberActivity.class);
					intent.putExtra("bid", biz.getBid());
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2);
					isAddCard = true;
				} else {
					UpdateTransaction(biz, card, transaction);
				}

			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultTransactionActivity.this, Message, true);
			}
		});
	}

	/**
	 * The transaction number always comes from the fetched transaction, so the QR path also
	 * confirms by tnum. onClick checks that transaction is non-null before calling this.
	 */
	private void confrimTransaction() {
		final String tnum = transaction.getTnum();
		Dialog dialog = new AlertDialog.Builder(ScanResultTransactionActivity.this)
				.setMessage(getResources().getString(R.string.scan_close_the_deal))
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

								transactionService.confrimTransaction(tnum, isTransaction,
										new PostRecordResponseListener() {

											@Override
											public void onFinish(String succString) {
												hideLoading();
												ToastHelper.showMsg(ScanResultTransactionActivity.this, succString,
														true);
												// After a success the screen closes. RESULT_OK tells
												// the caller a card was added along the way.
												if (isAddCard) {
													setResult(RESULT_OK);
												} else {
													setResult(RESULT_CANCELED);
												}
												finish();
											}

											// After a failure the screen stays open with its data,
											// so the user can press confirm again.
											@Override
											public void onFailed(String failString) {
												hideLoading();
												ToastHelper.showMsg(ScanResultTransactionActivity.this, failString,
														true);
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

	/**
	 * Labels are written only when all three objects are non-null. The subtype picks what is
	 * shown: "1" shows the cash label with the amount, "2" shows the amount label with the amount,
	 * and any other value, such as "3", shows the points label with the points.
	 */
	public void UpdateTransaction(TransactionBizInfoResp bizInfoResp, TransactionCardInfoResp cardInfoResp,
			TransactionDataResp transactionDataResp) {
		if (bizInfoResp != null && cardInfoResp != null && transactionDataResp != null) {
			lblName.setText(bizInfoResp.getName());
			String subType = transactionDataResp.getSubtype();
			Log.e(subType, subType);
			if (subType.equalsIgnoreCase("1")) {
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_cash));// 现金
				lblMoney.setText(transactionDataResp.getAmount());
			} else if (subType.equalsIgnoreCase("2")) {
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_amount));// 金额
				lblMoney.setText(transactionDataResp.getAmount());
			} else {
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_point));// 积分
				lblMoney.setText(transactionDataResp.getPoints());
			}

			lblMemo.setText(transactionDataResp.getTmemo());

			// These labels show the card's current balances, not the effect of this transaction.
			lblDiscounts.setText(cardInfoResp.getDiscounts());
			lblPoints.setText(cardInfoResp.getPoints());
			lblAmount.setText(cardInfoResp.getAmounts());

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:

			// The back button reports the same result as the other exits, so a caller still learns
			// that a card was added even if the transaction was not confirmed.
			if (isAddCard) {

				setResult(RESULT_OK);

			} else {

				setResult(RESULT_CANCELED);

			}
			finish();
			break;
		case R.id.btn_join:
			// Confirmation needs a completed lookup that found a card. Before that, the button is
			// ignored.
			if (transaction != null) {
				confrimTransaction();
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK triggers a refresh. If the user backs out of the member screen, this
		// screen stays with unfilled labels and isAddCard stays true.
		if (requestCode == INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1) {

			// 获得会员卡成功后，刷新交易信息
			if (resultCode == RESULT_OK) {
				if (tnum != null && tnum.length() > 0) {
					getTransactionInfo(tnum);
				}
			}
		}else if(requestCode == INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2){
			// 获得会员卡成功后，刷新交易信息
			if (resultCode == RESULT_OK) {
				if (Code != null && Code.length() > 0) {
					getQRCodeModeInfo(Code);
				}
			}
		}

	}

	/**
	 * If a loading indicator is showing, back only dismisses it. Otherwise it sets the inherited
	 * isBackAllowed flag and reports the same isAddCard-based result as the back button.
	 */
	@Override
	void backClicked() {

		if (!isShowingLoading()) {
			isBackAllowed = true;
			if (isAddCard) {

				setResult(RESULT_OK);

			} else {

				setResult(RESULT_CANCELED);

			}
		} else {
			hideLoading();
		}

	}

}
