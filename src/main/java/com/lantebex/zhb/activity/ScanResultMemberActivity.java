/*
 * Shows a shop's name, phone, address and rank and lets the user join its member card after
 * confirming. The shop (biz) and card (bizCard) come from intent extras; when the card is missing
 * but a bid extra is present, both are fetched from TransactionService and the screen is filled
 * again. Joining sends the card id, the shop id and the cid extra to the server, then returns
 * RESULT_OK or RESULT_CANCELED to the caller and finishes. Back and cancel paths also report
 * RESULT_CANCELED.
 */
package com.lantebex.zhb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.R;
import com.umeng.analytics.MobclickAgent;

public class ScanResultMemberActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "ScanResultMemberActivity";
	private Button btnBack;
	private Button btnConfirm;
	private TextView lblName, lblTel,lblAddr;
	private TextView lblRank;
	private TransactionBizCardResp bizCard;
	private TransactionBizInfoResp biz;
	private TransactionService transactionService;
	private TextView txt_title;
	private String cid;
	/**
	 * Set once the server fetch returns, so the second prepareData call cannot fetch again even if
	 * the returned card is null.
	 */
	private boolean bizFetched;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_member_activity);		
		init();
		prepareView();
		prepareData();
	}
	
private void init()
{
	Intent intent=getIntent();
	cid=intent.getStringExtra("cid");
	biz=(TransactionBizInfoResp) intent.getSerializableExtra("biz");
	// Either extra may be absent; prepareData and addMemberCard each check for null before using
	// them.
	bizCard=(TransactionBizCardResp) intent.getSerializableExtra("bizCard");
}
	
	private void prepareView(){
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        txt_title=(TextView) findViewById(R.id.txt_title);
        txt_title.setText("添加会员");
        btnConfirm = (Button) findViewById(R.id.btn_join);
        btnConfirm.setOnClickListener(this);
        lblName = (TextView) findViewById(R.id.lbl_name);
        lblTel = (TextView) findViewById(R.id.lbl_tel);
        lblAddr =  (TextView) findViewById(R.id.lbl_addr);
        lblRank =  (TextView) findViewById(R.id.lbl_rank);
    }
	
	private void prepareData(){
		// Opened from a transaction with only the shop's bid: the shop and its card come from the server.
		if(!bizFetched && bizCard == null && getIntent().getStringExtra("bid") != null){
			getBizInfo(getIntent().getStringExtra("bid"));
		}
		// The labels are filled only when biz is known; on the first pass before a fetch they keep
		// their layout text until the callback calls prepareData again.
		if(biz != null){
			lblName.setText(biz.getName());
			lblTel.setText(biz.getTel());
			lblAddr.setText(biz.getAddress());
			lblRank.setText(biz.getRankname());
		}
	}
	
	private void getBizInfo(String bid){
		if(transactionService==null){
			transactionService=new TransactionService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading_data));
		transactionService.getBizInfo(bid, new GetMultilParamsListener(){
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				// Must be set before prepareData runs again, or a null card together with the bid
				// extra would start another fetch.
				bizFetched = true;
				biz=(TransactionBizInfoResp) params[0];
				// Position 1 of the result is not used here.
				bizCard=(TransactionBizCardResp) params[2];
				prepareData();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultMemberActivity.this, Message, true);
			}
		});
	}

	private void addMemberCard(){
		// When no card is known, for example after a failed fetch, pressing join does nothing.
		if(bizCard != null){
			// Both ids are read when the dialog is built, so the confirm handler sends the card
			// that was shown.
			final String bid = bizCard.getBid();
			final String cardid = bizCard.getCardid();
			Dialog dialog = new AlertDialog.Builder(this)
	        .setMessage(getResources().getString(R.string.recommend_card_are_you_sure_add))
	        .setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
	        .setPositiveButton(getResources().getString(R.string.btn_Ensure),
	            new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface arg0, int arg1) {
	    	    		MobclickAgent.onEvent(getApplicationContext(), "addCard","二维码扫描加会员卡");
	                    if(transactionService==null){
	        	   			transactionService=new TransactionService(getApplicationContext());
	        	   		}
	            		showLoading(getResources().getString(R.string.txt_being_processed));
	            		transactionService.addCard(cardid, bid, cid, new PostRecordResponseListener(){
	                    	@Override
	                        public void onFinish(String succString) {
	                        	hideLoading();
	                        	ToastHelper.showMsg(ScanResultMemberActivity.this, succString, true);
	        					// The caller receives RESULT_OK only after the server confirms the
	        					// card was added.
	        					setResult(RESULT_OK);
	        					finish();
	                        }
	                        
	                        @Override
	                        public void onFailed(String failString) {
	                        	hideLoading();
	                        	ToastHelper.showMsg(ScanResultMemberActivity.this, failString, true);
	        					// A failed join also closes the screen, with the server's message
	        					// shown as a toast.
	        					setResult(RESULT_CANCELED);
	        					finish();
	                        }
	                	});
	                }
	            }).setNegativeButton(getResources().getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface arg0, int arg1) {
	                    // Cancelling only closes the dialog and leaves the shop screen open for
	                    // another try.
	                    arg0.dismiss();
	                }
	            }).create();
	        dialog.show();			
		}
	}
	
	
	/**
	 * 监听
	 * */
	   @Override
	 public void onClick(View v) {
			switch(v.getId()){
	        case R.id.btnBack:
	        	setResult(RESULT_CANCELED);
	        	finish(); 
	        	break;
	        case R.id.btn_join:
	        	addMemberCard();
	            break;
	        default:
	            break;
			}
	    }
	@Override
	void backClicked() {
		// While loading, back only hides the loading message; otherwise it marks back as allowed
		// and sets RESULT_CANCELED for the caller.
		if (!isShowingLoading())
			{
				isBackAllowed = true;
				setResult(RESULT_CANCELED);
			}
		else
			hideLoading();
	}
}
