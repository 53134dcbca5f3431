/*
 * Shows one booking's date, status, content and contact phone. A "tid" extra makes BookService
 * fetch the record, which then sets isread and the phone. Otherwise the serialized BookListResp
 * under "book" and the "tel" extra are used directly, and the record is marked read through
 * MessageCenterReadHelper. On back, a booking opened by tid and fetched successfully returns
 * result code 6 carrying "tid" and "isread". The phone button dials tel and flags that the app was
 * left, which onResume clears.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.BookService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

/**
 * 
* @ClassName: BookingDetailsActivity 
* @Description: 预约详情
*
 */
public class BookingDetailsActivity extends BaseActivity implements View.OnClickListener
{
	private final static String TAG = "BookingDetailsActivity";
	private Button btnBack;
	private TextView txt_title;
	private TextView lblDate;
	private Button btn_shop_tel;
	private TextView lblMobile;
	private TextView lblStatus;
	private TextView txtContent;
	private String tid;
	private BookService bookService;
	private BookListResp bookListResp;
	private String tel;
	/**
	 * True only after a fetch by tid succeeds. It decides whether a result is sent back on exit.
	 */
	private boolean isread=false;
	/**
	 * Set just before dialing. onResume then clears it together with the base class's
	 * isBackIntoTheFrontDesk.
	 */
	private boolean isJumpOutOfThirdApp = false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_details_activity);
		// prepareView must run first, because prepareData writes into the views bound there.
		prepareView();
		initDate();
	}
	
	/**
	 * 初始化数据
	 * @Title: initDate  
	 */
	private void initDate()
	{
		Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        // With a tid, the data is loaded asynchronously and prepareData runs from the callback.
        // Without one, it runs at once from the intent extras.
        if(tid != null)
        {
        	getDetailinfoMsgCenter();
        }
        else
        {
        	Bundle bundle = intent.getExtras();
    		if (bundle != null)
    		{
    			bookListResp = (BookListResp) bundle.getSerializable("book");
    			tel=intent.getStringExtra("tel");
    		}
    		prepareData();
    		// Marks this booking read by its aid, using the tag "6".
    		MessageCenterReadHelper.setisRead(this, bookListResp.getAid(), "6");
        }
	}
	
	/**
	 * 获取单挑预约
	 * @Title: getDetailinfoMsgCenter  
	 */
	private void getDetailinfoMsgCenter()
	{
		if(bookService == null)
		{
			// Created on first use and reused for later calls.
			bookService = new BookService(this.getApplicationContext());
		}
		showLoading("加载中...");
		bookService.DetailinfoMsgCenter(tid, new GetTwoRecordListener<BookListResp, String>()
		{
			
			@Override
			public void onFinish(BookListResp resp, String str) {
	            hideLoading();
	            // A null response leaves the views unfilled and shows no message.
	            if(resp!= null)
	            {
	            	bookListResp = resp;
	            	isread=true;
	            	// The second callback value is the phone number that is shown and dialed.
	            	tel=str;
	            	prepareData();
	            }
				
			}
			
			@Override
			public void onFailed(String Message) {
	            hideLoading();
	            ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}
	
	private void prepareView()
	{
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.booking_details_title));
		lblDate = (TextView)findViewById(R.id.lbl_date);
		btn_shop_tel = (Button)findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);
		lblMobile = (TextView)findViewById(R.id.lbl_mobile);
		lblStatus = (TextView)findViewById(R.id.lbl_status);
		txtContent = (TextView)findViewById(R.id.txt_content);
	}
	
	private void prepareData()
	{
		if(bookListResp != null)
		{
			String dateTime= DateUtils.phpToTimeString(bookListResp.getBooktime());
            lblDate.setText(dateTime);
            // Only status "2" (any case) shows the identified text. Every other value shows the
            // submitted text.
            if(bookListResp.getStatus().equalsIgnoreCase("2")){
            	lblStatus.setText(getResources().getString(R.string.book_info_has_been_identified));
            }
            else{
            	lblStatus.setText(getResources().getString(R.string.book_info_has_been_submitted));//已提交
            }
            txtContent.setText(bookListResp.getContent());
            // When tel is null, lblMobile keeps its layout text.
            if(tel!=null){
            	lblMobile.setText(tel);
            }
		}
	}
	
	 private void callMember() {
	        // With no number, a toast is shown and no call is attempted.
	        if (StringUtils.isEmpty(tel)) {
	            ToastHelper.showMsg(this, getResources().getString(R.string.book_info_no_mobile), false);
	        } else {
	            isJumpOutOfThirdApp = true;
	            PhoneCallHelper.makePhoneCall(tel, BookingDetailsActivity.this);
	        }
	    }

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_shop_tel:
				callMember();
				break;
			case R.id.btnBack:
				// The result goes back only when the screen was opened by tid and the fetch
				// succeeded. Opening from extras returns no result.
				if(tid != null)
		        {
					if(isread){
						Intent	intent = new Intent();
						 intent.putExtra("tid",tid); 
						 intent.putExtra("isread",isread); 
		                 setResult(6, intent); 
					 }
				}
				onBackPressed();
				break;
		}
	}
    @Override
    protected void onResume()
    {
        if(isJumpOutOfThirdApp)
        {
            isJumpOutOfThirdApp = false;
            isBackIntoTheFrontDesk = false;
        }
        super.onResume();
    }
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	void backClicked() {
		// Back during loading only dismisses the indicator. Otherwise it sets the same result as
		// the back button and allows the base class to finish.
		if (!isShowingLoading())
        {
			if(tid != null)
	        {
				if(isread){
					Intent	intent = new Intent();
					 intent.putExtra("tid",tid); 
					 intent.putExtra("isread",isread); 
	                 setResult(6, intent); 
				 }
			}
            isBackAllowed = true;
        }
        else
        {
            hideLoading();
        }
		
	}
}
