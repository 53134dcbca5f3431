/*
 * Opens a door from a scanned QR code and, after a successful open, can keep that door in a
 * per-account list of frequently used doors. onCreate sets up the views, reads the qrcode,
 * doorCache and qrBle extras, then sends two independent requests through one shared
 * DoorControlService: a door-info lookup that fills doorInfoCachResp and the name label, and the
 * open request itself. A 15-second CountDownTimer records the remaining time for the elapsed-time
 * message and warns about the network if no open result arrives first. If the user asks to save
 * before the lookup has returned, the lookup is repeated with isSaveFlag set and saving happens in
 * its callback.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.DoorInfoCacheResp;
import com.lantebex.app.entity.DoorInfoResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.weitown.ui.CustomDialog;
import com.lantebex.zhb.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ScanResultDoorOpenActivity extends BaseActivity implements OnClickListener {
	private ImageView img_door;
	private CountDownTimer countDownTimer;
	private TextView tv_name;
    private Button btnBack;
    private String qrcode;
    private DoorControlService service;
    /**
     * Last millisUntilFinished reported by the timer; stays 0 until the first tick arrives.
     */
    private long time;
    /**
     * Formatted elapsed seconds, shared by the success toast and the save-prompt dialog title.
     */
    private String temp;
    private List<DoorInfoCacheResp> doorInfoCacheResps;
    private boolean doorCache;
    /**
     * Stays null until a lookup returns a record with a non-empty qrcode; saving depends on it.
     */
    private DoorInfoCacheResp doorInfoCachResp;
    /**
     * Set only when the user chose to save before the door info was available, so the next lookup
     * shows a loading message and saves when it returns.
     */
    private boolean isSaveFlag = false;
    private Account account;
    private LocalBroadcastManager mLocalBroadcastManager;
    private static final String TAG = "ScanResultDoorOpenActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_opendoor_activity);
		prepareView();
		initData();
		getDoorInfo();
		openDoor();
	}
	
	private void initData()
	{
		Intent intent=getIntent();
		qrcode=intent.getStringExtra("qrcode");
		// Defaults to true, so without this extra a successful open may lead to the save prompt.
		doorCache=intent.getBooleanExtra("doorCache", true);
		qrBle=intent.getIntExtra("qrBle",0);
	}
	
    private int qrBle;
	private void prepareView()
	{
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		img_door=(ImageView) findViewById(R.id.img_door);
		img_door.setBackgroundResource(R.anim.open_door_ainm);
		_animaition=(AnimationDrawable) img_door.getBackground();
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tv_name=(TextView) findViewById(R.id.tv_name);
        _animaition.start(); 
        // Counts 15000 ms in 1000 ms steps; onFinish only shows a network toast and leaves the
        // screen open.
        countDownTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                time = millisUntilFinished;
            }


            public void onFinish() {
            	if(!ScanResultDoorOpenActivity.this.isFinishing()){
            		ToastHelper.showMsg(ScanResultDoorOpenActivity.this,
            				getResources().getString(R.string.network_connections_wrong),false);
            	}
            }
        };
	}

	
	private void getDoorInfo(){
        if(service==null){
        	service=new DoorControlService(getApplicationContext());
        }
        // The first lookup from onCreate runs silently beside the open request; only the save
        // retry shows a loading message.
        if(isSaveFlag){
        	showLoading("正在收藏，请等待...");
        }
        service.getDoorInfo(qrcode, new GetOneRecordListener<DoorInfoResp>() {
			
			@Override
			public void onFinish(DoorInfoResp data) {
				hideLoading();
				if(data!=null && StringUtils.isNotEmpty(data.getQrcode()))
				{
					doorInfoCachResp=new DoorInfoCacheResp();
					doorInfoCachResp.setAddress(data.getAddress());
					doorInfoCachResp.setBid(data.getBid());
					doorInfoCachResp.setId(data.getId());
					doorInfoCachResp.setName(data.getName());
					doorInfoCachResp.setQrcode(data.getQrcode());
					doorInfoCachResp.setStatus(data.getStatus());
					doorInfoCachResp.setUnitid(data.getUnitid());
					doorInfoCachResp.setQrBle(qrBle);
					tv_name.setText(data.getAddress()+data.getName());
				}
				// Runs even when data was null or had no qrcode; saveDoorInfo then stores nothing
				// and only finishes the activity.
				if(isSaveFlag){
					saveDoorInfo();
				}
			}
			
			@Override
			public void onFailed(String Message) {
				Log.e(TAG, Message);
				hideLoading();
				// A failed lookup only reports an error when the user was waiting to save; the
				// first, silent lookup fails quietly.
				if(isSaveFlag){
					ToastHelper.showMsg(getApplicationContext(), "收藏失败", false);
				}
			}
		});
	}

	private void openDoor()
	{
		if(service==null){
        	service=new DoorControlService(getApplicationContext());
        }
			// Started before the request so that either callback can cancel it and suppress the
			// network-timeout toast.
			countDownTimer.start();
		service.openDoor(qrcode, new GetMultilParamsListener() {
			
			@Override
			public void onFinish(final Object... params) {
				// The listener is expected to pass the reason, the result code and the community
				// id, in that order.
				String reason = params[0].toString();
    			String result = params[1].toString();
    			String communityid = params[2].toString();
    			if(countDownTimer != null){
                    countDownTimer.cancel();
                }
    			
    			// "2306" shows the reason with no save option. Results other than "2306" and "0"
    			// also show the reason with no save option.
    			if("2306".equals(result))
    			{
    				showOnFailedDialog(reason,false);
    			}
    			else if("0".equals(result))
    			{	
    			  sendNotification(communityid);
    			  DecimalFormat df = new DecimalFormat("0.000");
    	    	  // Example: if the last tick left time = 14000, then (15000 - 14000) * 0.4 / 1000
    	    	  // = 0.4, formatted as "0.400".
    	    	  temp = df.format((15000 - time) *0.4 / 1000);
    	    	  
    			  // With doorCache false a successful open just shows the elapsed time and closes,
    			  // with no save prompt.
    			  if(!doorCache)
    			  {
    				  if(!ScanResultDoorOpenActivity.this.isFinishing()){
    					ToastHelper.showBootomMsg(ScanResultDoorOpenActivity.this, "本次开门执行耗时"+temp+"秒",false);
            			finish();
    				  }
    			  }
    			  else
    			  {
    				  // The list is kept per account cid, so each account has its own saved doors.
    				  doorInfoCacheResps=SharePreferenceHelper.getDoorControl(getApplicationContext(),account.getCid());
    				  if(doorInfoCacheResps != null && doorInfoCacheResps.size() != 0){
    				  	//查看缓存中是否已经存在该qrcode	
    				  	for(DoorInfoCacheResp doorInfoResp : doorInfoCacheResps){
    				  		// A door already in the list is moved to the front and stored again
    				  		// instead of being offered for saving; the return leaves the loop
    				  		// right after the list is changed.
    				  		if(doorInfoResp.getQrcode().equalsIgnoreCase(qrcode)){
    				  			doorInfoCacheResps.remove(doorInfoResp);
    				  			doorInfoCacheResps.add(0,doorInfoResp);
    				  			SharePreferenceHelper.saveDoorControl(getApplicationContext(), doorInfoCacheResps, account.getCid());
    				  			if(!ScanResultDoorOpenActivity.this.isFinishing()){
    				  				ToastHelper.showBootomMsg(ScanResultDoorOpenActivity.this, "本次开门执行耗时"+temp+"秒",false);
        			    			finish();
    							}
    				  			return;
    				  		}
    				  	}
		    		  	
    				  }else{
    					  // An empty list lets saveDoorInfo prepend the new door when the account
    					  // has nothing cached yet.
    					  doorInfoCacheResps = new ArrayList<DoorInfoCacheResp>();
    				  }
                  // Reached only when the door is not yet in the account's list.
                  showOnFailedDialog("是否收藏为常用门禁?",true);
    			}
    		  }
    		  else
    		  {
    			  showOnFailedDialog(reason,false);
    		  }
    		}
		
			
			@Override
			public void onFailed(String Message) {
				 if(countDownTimer != null){
	                    countDownTimer.cancel();
	                }
				 showOnFailedDialog(Message,false);
				}
		});
	}
	
	/**
	 * Prepends without checking for duplicates, which relies on openDoor having already handled
	 * doors that are in the list; it always finishes the activity.
	 */
	private void saveDoorInfo(){
		if(doorInfoCacheResps == null){
			doorInfoCacheResps = new ArrayList<DoorInfoCacheResp>();
		}
		if(doorInfoCachResp!=null)
		{
			doorInfoCacheResps.add(0,doorInfoCachResp);
			SharePreferenceHelper.saveDoorControl(getApplicationContext(), doorInfoCacheResps, account.getCid());
		}
		finish();
	}
	/**
	 * 开门成功，发送默认小区切换信息
	 * */
	private void sendNotification(String bid){
		  // The broadcast is skipped when the bid is empty or already matches the account's
		  // current community, so listeners hear only about an actual change.
		  if(!StringUtils.isEmpty(bid)){
			  Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
			  if(account != null){
				   CommunityAllResp communityResp= SharePreferenceHelper.getCurrentCommunityResp(getApplicationContext(), account.getCid());
				  if(communityResp != null && bid.equals(communityResp.getBid())){
					  return;
				  }
			  }
			  if (mLocalBroadcastManager == null)
					mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
				Intent data = new Intent();
				data.setAction("ACTION_OPENDOOR_CHANGE_COMMUNITY");
				data.putExtra("communityid", bid);
				mLocalBroadcastManager.sendBroadcast(data);   
		  }
	  }
	  
	/**
	 * Serves both error messages (flag false, single confirm button) and the save prompt (flag
	 * true), where the title becomes the elapsed time and Message is replaced.
	 */
	private void showOnFailedDialog(String Message,final boolean flag){
        if(!isFinishing()){
            try{
            	final CustomDialog dialog = new CustomDialog(this,R.style.qr_dialog);
            	if(!isFinishing()){
            		// The dialog is shown before its views are looked up.
            		dialog.show();
            	}
        		
        		TextView tv_title=(TextView) dialog.findViewById(R.id.dialog_title);
        		TextView tv_content=(TextView) dialog.findViewById(R.id.dialog_content);
        		String title = getString(R.string.attention);
        		if(flag){
        			title="本次开门执行耗时"+temp+"秒";
        			Message="是否收藏为常用门禁?";
        		}
        		tv_content.setText(Message);
        		tv_title.setText(title);
        		ImageView imag_cancel=(ImageView) dialog.findViewById(R.id.dialog_img_cancel);
        		imag_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
						ScanResultDoorOpenActivity.this.finish();
					}
				});
        		Button btn_cancel=(Button) dialog.findViewById(R.id.dialog_button_cancel);
        		Button btn_ok=(Button) dialog.findViewById(R.id.dialog_button_ok);
        		if(flag)
        		{
        			btn_ok.setVisibility(View.VISIBLE);
        			btn_ok.setText("收藏");
        		}
        		else
        		{
        			btn_ok.setVisibility(View.GONE);
        			btn_cancel.setText(getString(R.string.btn_Ensure));
        		}
        		btn_ok.setOnClickListener(new  OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(flag)
	        			{
	        			// If the door info has already arrived it is saved at once; otherwise the
	        			// lookup is repeated with isSaveFlag set, and its callback saves and
	        			// finishes.
	        			if(doorInfoCachResp!=null){
	      						saveDoorInfo(); 
	      					}else{
	      						isSaveFlag = true;
	      						getDoorInfo();
	      					}
	        			}
						dialog.cancel();
					}
				});
        		
        		btn_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						finish();
					}
				});
        	
        	}catch(Exception e){
        		
        	}
        }
	}
	
	/**
	 * 监听
	 * */
	   @Override
	 public void onClick(View v) {
			switch(v.getId()){
	        case R.id.btnBack:
	        	finish();
	        	break;
	        default:
	            break;
			}
	    }
	@Override
	void backClicked() {
		// While a loading message is up, back only hides it; otherwise isBackAllowed is set for
		// BaseActivity to act on.
		if (!isShowingLoading())
			isBackAllowed = true;
		else
			hideLoading();
	}
	
	private AnimationDrawable _animaition;
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The frame animation was started in prepareView and is stopped here if it is still
        // running.
        if(_animaition.isRunning()){
            _animaition.stop();
        }
	}
}
