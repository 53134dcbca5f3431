/*
 * Collects and submits a new repair request, either public (maintype "1") or personal (maintype
 * "2"), as passed in by the launching screen. Setup reads maintype and the community from the
 * intent, builds the photo helper with a timestamped camera path, pre-fills the unit number for
 * personal repairs and the user's name, mobile and address from the stored account. The community
 * and repair type are picked in child screens and the photo through ImageDialogHelper; each comes
 * back through onActivityResult and is kept in fields. submitRepairApply checks every field in a
 * fixed order and sends them, with the picked photo's savePath, through RepairService, finishing
 * with RESULT_OK on success.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.RepairSubtypeResp;
import com.lantebex.app.helper.ImageDialogHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.RepairService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RepairAddActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "RepairAddActivity";
	
	private Button btnBack;
	private TextView txt_title;
	private ScrollView scrollView;
	private RelativeLayout rl_community;
	private TextView tv_community;
	private LinearLayout lin_unit;
	private EditText et_unit;
	private RelativeLayout rl_type;
	private TextView tv_type;
	private EditText et_content;
	private ImageView iv_add;
	
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_address;
	private Button btn_submit;
	
	/**
	 * Compared only against "1" and "2"; any other value is treated like personal for the title
	 * and unit row, but skips the unit check on submit.
	 */
	private String maintype; 		//1公共维修  2个人维修
	/**
	 * Null until a type is picked in RepairTypeActivity; submit refuses to proceed while it is
	 * null.
	 */
	private RepairSubtypeResp currentType;
	private CommunityAllResp currentCommunity;
	
	/**
	 * Request codes must differ from each other and from ImageDialogHelper.REQUEST_CODE_PICTURE,
	 * since onActivityResult routes on them.
	 */
	private static final int INTENT_ACTION_TO_COMMUNITY = 1;
	private static final int INTENT_ACTION_TO_TYPE = 3;
	
	private RepairService repairService;
	
	/**
     * 本地图片保存路径
     */
    private String savePath = "";
	
	/**选择照片通用类**/
    private ImageDialogHelper imageDialogHelper;
    
    /**
     * Built once in prepaerData, so every camera capture during this screen's life targets the
     * same file name.
     */
    protected String _path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_add_activity);
		
		// prepareView must run first: prepaerData reads maintype and currentCommunity set there
		// and uses the views it binds.
		prepareView();
		prepaerData();
	}
	
	private void prepareView(){
		
		//公共维修:1  个人维修:2
		Intent intent = this.getIntent();
		maintype = intent.getStringExtra("maintype");
		
		//小区
		currentCommunity =(CommunityAllResp)intent.getSerializableExtra("currentCommunity");
		
		String title = "个人维修";
		// Any maintype other than "1", including null, gets the personal title.
		if ("1".equals(maintype)){
			title = "公共维修";
		}
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText(title);
		
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches that start on the scroll view restore its right to intercept, undoing a
				// request made earlier by the description field.
				scrollView.requestDisallowInterceptTouchEvent(false);   
				return false;
			} 
		});
		
		//小区
		rl_community = (RelativeLayout)findViewById(R.id.rl_community);
		rl_community.setOnClickListener(this);
		tv_community = (TextView)findViewById(R.id.tv_community);
		
		//小区单元号
		lin_unit = (LinearLayout)findViewById(R.id.lin_unit);
		et_unit = (EditText)findViewById(R.id.et_unit);
	
		//维修类型
		rl_type = (RelativeLayout)findViewById(R.id.rl_type);
		rl_type.setOnClickListener(this);
		tv_type = (TextView)findViewById(R.id.tv_type);
		
		//描述信息
		et_content = (EditText)findViewById(R.id.et_content);
		et_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The request travels up the parent chain, so the enclosing scroll view stops
				// stealing the gesture and the multi-line field can scroll its own text.
				v.getParent().requestDisallowInterceptTouchEvent(true);  
				return false;
			}
		});
		
		//选择图片
		iv_add = (ImageView)findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);
		
		//用户姓名
		et_name = (EditText)findViewById(R.id.et_name);
		et_mobile = (EditText)findViewById(R.id.et_mobile);
		et_address = (EditText)findViewById(R.id.et_address);
		
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	
	private void prepaerData(){
		// Example: the name has the form IMG_ plus eight date digits, an underscore, six time
		// digits, and .jpg, placed under DCIM/Camera on external storage.
		_path = Environment.getExternalStorageDirectory()+"/DCIM/Camera/"+getPhotoFileName();
		imageDialogHelper = new ImageDialogHelper(this, _path);
		
		if ("1".equals(maintype)){
			//公共维修不显示小区单元号
			lin_unit.setVisibility(View.GONE);
		}
		else {
			lin_unit.setVisibility(View.VISIBLE);
			// The unit is fetched only here, for the community known at start; picking another
			// community later does not refetch it.
			getUnit();
		}
		
		if (currentCommunity != null){
			tv_community.setText(currentCommunity.getName());
		}
		
		//用户，手机，地址 带入
		Account account = SharePreferenceHelper.GetAccount(this.getApplicationContext());
		if (account != null){
			et_name.setText(account.getRealname());
			et_mobile.setText(account.getMobile());
			et_address.setText(account.getAddress());
		}
	}
	
	
	
	/**
     * 生成新照片的名字
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text; the rest are date and time patterns in the default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
	
    private void getUnit(){
    	// With no community there is nothing to query, and no loading indicator is shown.
    	if (currentCommunity != null){
    		String communityid = currentCommunity.getBid();
    		
    		if (repairService == null){
    			repairService = new RepairService(this.getApplicationContext());
    		}
    		
    		showLoading(getString(R.string.loading_data));
    		repairService.getUnit(communityid, new GetOneRecordListener<String>() {

				@Override
				public void onFinish(String data) {
					hideLoading();
					// The server value only pre-fills the field; the user may overwrite it before
					// submitting.
					et_unit.setText(data);
				}

				@Override
				public void onFailed(String Message) {
					hideLoading();
				}
			});
    	}
    }
    
	private void submitRepairApply(){
		//小区
		if (currentCommunity == null){
			ToastHelper.showMsg(this, "请选择小区", false);
			return;
		}
		
		//小区单元号,个人维修
		String unit = et_unit.getText().toString();
		if ("2".equals(maintype) && StringUtils.isEmpty(unit)){
			ToastHelper.showMsg(this, "请选填写小区单元号", false);
			return;
		}
		
		//维修类型
		if (currentType == null){
			ToastHelper.showMsg(this, "请选择类型", false);
			return;
		}
		
		//描述信息
		String content = et_content.getText().toString();
		if (StringUtils.isEmpty(content)){
			ToastHelper.showMsg(this, "请填写描述信息", false);
			return;
		}
		
		//用户姓名
		String username = et_name.getText().toString();
		if (StringUtils.isEmpty(username)){
			ToastHelper.showMsg(this, "请填写用户姓名", false);
			return;
		}
		
		//电话
		String mobile = et_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)){
			ToastHelper.showMsg(this, "请填写电话", false);
			return;
		}
		// Only the length is checked: for example "12345678901" (11 characters) passes, and a
		// 10-character number is rejected.
		if (mobile.length() != 11){
			ToastHelper.showMsg(this, "请填写正确电话", false);
			return;
		}
		
		//地址
		String address = et_address.getText().toString();
		if (StringUtils.isEmpty(address)){
			ToastHelper.showMsg(this, "请填写地址", false);
			return;
		}
		
		String communityid = currentCommunity.getBid();
		String subtype = currentType.getId();
		
		if (repairService == null){
			repairService = new RepairService(this.getApplicationContext());
		}
		
		showLoading("正在提交...");
		// savePath is whatever the last successful photo pick left, so a request without a photo
		// sends the initial value.
		repairService.submitReapirApply(communityid, unit, maintype, subtype, content, savePath, username, mobile, address, new GetOneRecordListener<String>() {

			@Override
			public void onFinish(String data) {
				hideLoading();
				ToastHelper.showMsg(RepairAddActivity.this, data, false);
				
				// RESULT_OK makes RepairActivity reload its history list.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(RepairAddActivity.this, Message, false);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			//选择图片
			case R.id.iv_add:{
				imageDialogHelper.popupSectionDialog();
				// Cleared because picking an image leaves the app for the camera or gallery.
				isBackIntoTheFrontDesk = false;
			}
			break;
			
			//提交
			case R.id.btn_submit:{
				submitRepairApply();
			}
			break;
			
			//选择小区
			case R.id.rl_community:{
				Intent intent = new Intent(this, RepairCommunityActivity.class);
				startActivityForResult(intent, INTENT_ACTION_TO_COMMUNITY);
			}
			break;	
			
			//选择类型
			case R.id.rl_type:{
				Intent intent = new Intent(this, RepairTypeActivity.class);
				intent.putExtra("maintype", maintype);
				startActivityForResult(intent, INTENT_ACTION_TO_TYPE);
			}
			break;
			
			case R.id.btnBack:{
				finish();
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);   
	
		if (requestCode == INTENT_ACTION_TO_COMMUNITY){
			if (resultCode == RESULT_OK){
				if (data != null){
					// Assumes the picker returns a "communityAllResp" extra; the label is updated
					// to match the new selection.
					currentCommunity = (CommunityAllResp)data.getSerializableExtra("communityAllResp");
					tv_community.setText(currentCommunity.getName());
				}
			}
		}
		else if (requestCode == INTENT_ACTION_TO_TYPE){
			if (resultCode == RESULT_OK){
				if (data != null){
					// The type's id becomes the subtype sent on submit, and its name is shown.
					currentType = (RepairSubtypeResp)data.getSerializableExtra("repairSubtypeResp");
					tv_type.setText(currentType.getName());
				}
			}
		}
		else if (requestCode == ImageDialogHelper.REQUEST_CODE_PICTURE){  //选择图片后返回
	        // 返回界面的处理
	        switch (resultCode) {
	            case RESULT_OK:    
	                Log.i(TAG, "User choose");
	                
	                Bitmap bitmap = null; 
	                // Album picks resolve the file path through MediaStore's DATA column;
	                // otherwise the image comes from the camera path held by the helper.
	                if (imageDialogHelper.isAlbum() && data != null){
	                	 Uri uri = data.getData();
	                	 
	                	 // 获取保存图像的路径
	                	 String[] filePathColumn = {MediaStore.Images.Media.DATA};
	                	 Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);         
	                	 
	                	 // With no cursor the bitmap stays null, and setImageBitmap(null) below
	                	 // clears the preview.
	                	 if (cursor != null){
	                		 bitmap = imageDialogHelper.onImagePicked(cursor, filePathColumn);
	                	 }
	                     
	                }
	                else {
	                	bitmap = imageDialogHelper.sendImage();
	                }
	                // The path is taken from the helper in both branches, after the bitmap has
	                // been produced.
	                savePath = imageDialogHelper.getSavePath();
	                iv_add.setImageBitmap(bitmap);
	                
	                break;

	            case RESULT_CANCELED:
	                Log.i(TAG, "User cancelled");
	                break;
	        }
	    }
	}
	
	
	
	@Override
	protected void onResume() {
				
		//启动照相机或相册后，再重新启动一下
		if (imageDialogHelper.isSelectPhoto()){
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		else if (imageDialogHelper.isCropPhoto()){
			imageDialogHelper.setCropPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		
		super.onResume();
	}
	
	
	@Override
	void backClicked() {
		// isBackAllowed is set only while no submit or unit request is showing its loading
		// indicator.
		if(!this.isShowingLoading()){
			isBackAllowed = true;
		}	
	}
}
