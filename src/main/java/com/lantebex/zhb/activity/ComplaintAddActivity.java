/*
 * Runs the form for filing a complaint, or a suggestion when the launching intent's "type" extra
 * is "2". onCreate binds the views and then fills labels, the chosen community and the account's
 * contact details from the intent and SharePreferenceHelper. The community row opens
 * RepairCommunityActivity and the picture icon opens an ImageDialogHelper dialog, and both come
 * back through onActivityResult to update currentCommunity or savePath. Submit checks the fields
 * in order, sends them through ComplaintService, and on success returns RESULT_OK and closes.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.ImageDialogHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.ComplaintService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComplaintAddActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ComplaintAddActivity";

	private Button btnBack;
	private TextView txt_title;

	private ScrollView scrollView;

	private TextView tv_form_community;

	private RelativeLayout rl_community;

	private TextView tv_community;

	private EditText et_content;

	private TextView tv_time;

	private ImageView iv_add;

	private EditText et_name;

	private EditText et_mobile;

	private EditText et_address;

	private Button btn_submit;

	// 1返回,2拍照或者相册
	private static final int INTENT_ACTION_TO_COMMUNITY = 1;

	/**
	 * Comes from the "currentCommunity" intent extra or from the community picker's result;
	 * submitting is refused while it is null.
	 */
	private CommunityAllResp currentCommunity;

	private ComplaintService complaintService;

	/**
	 * Stays empty until a picture result is handled, and is sent to the service as it is, so a
	 * submission without a picture carries an empty path.
	 */
	private String savePath = "";

	/**
	 * Target file for a camera shot, fixed once in prepaerData and handed to ImageDialogHelper.
	 */
	protected String _path;

	private ImageDialogHelper imageDialogHelper;

	/**
	 * Passed to the service unchanged; only the value "2" switches the screen texts to the
	 * suggestion wording.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_add_activity);
		prepareView();
		prepaerData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// Returning false leaves scrolling to the ScrollView, while clearing the disallow flag
		// lets it intercept drags again after the content field has blocked it.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		tv_form_community = (TextView) findViewById(R.id.tv_form_community);

		rl_community = (RelativeLayout) findViewById(R.id.rl_community);
		rl_community.setOnClickListener(this);

		tv_community = (TextView) findViewById(R.id.tv_community);

		et_content = (EditText) findViewById(R.id.et_content);
		// Asks the parent not to intercept touches, so a drag inside the multi-line content field
		// scrolls the field's own text rather than the outer ScrollView.
		et_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		tv_time = (TextView) findViewById(R.id.tv_time);

		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);

		et_mobile = (EditText) findViewById(R.id.et_mobile);

		et_address = (EditText) findViewById(R.id.et_address);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void prepaerData() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		currentCommunity = (CommunityAllResp) intent
				.getSerializableExtra("currentCommunity");

		// 数据
		String title = "投诉";
		String formCommunity = "目前您投诉的小区为";
		String hintComtent = "请描述需要投诉的情况";
		String time = "投诉时间（系统按照当前默认）";

		// Any other value, null included, keeps the complaint wording set above.
		if ("2".equals(type)) {
			title = "建议";
			formCommunity = "目前您建议的小区为";
			hintComtent = "请描述需要建议的情况";
			time = "建议时间（系统按照当前默认）";

		}

		txt_title.setText(title);
		tv_form_community.setText(formCommunity);
		et_content.setHint(hintComtent);
		tv_time.setText(time);

		// The file name carries the time of this call, so every camera shot taken during one visit
		// to the screen targets the same path.
		_path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
				+ getPhotoFileName();

		imageDialogHelper = new ImageDialogHelper(this, _path);

		if (currentCommunity != null) {
			tv_community.setText(currentCommunity.getName());
		}

		// 默认个人信息
		Account account = SharePreferenceHelper
				.GetAccount(getApplicationContext());
		if (account != null) {
			et_name.setText(account.getRealname());
			et_mobile.setText(account.getMobile());
			et_address.setText(account.getAddress());
		}
	}

	/**
	 * Builds "IMG_" plus the date and the time of day to the second, then ".jpg"; two calls within
	 * the same second return the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void submitComplaintApply() {
		String communityid;
		String content;
		String username;
		String mobile;
		String address;

		// The checks run in screen order and stop at the first failure, so the user is told about
		// one missing field at a time.
		if (currentCommunity == null) {
			ToastHelper.showMsg(this, "请选择小区", false);
			return;
		}

		content = et_content.getText().toString();
		if (StringUtils.isEmpty(content)) {
			ToastHelper.showMsg(this, "请填写描述信息", false);
			return;
		}

		username = et_name.getText().toString();
		if (StringUtils.isEmpty(username)) {
			ToastHelper.showMsg(this, "请填写用户姓名", false);
			return;
		}
		mobile = et_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(this, "请填写电话", false);
			return;
		}
		// A non-empty number is accepted only when its length is exactly 11 characters, so a
		// 10-character entry is rejected here.
		if (mobile.length() != 11) {
			ToastHelper.showMsg(this, "请填写正确电话", false);
			return;
		}
		address = et_address.getText().toString();
		if (StringUtils.isEmpty(address)) {
			ToastHelper.showMsg(this, "请填写地址", false);
			return;
		}

		communityid = currentCommunity.getBid();

		// The service is created on the first submit and reused on later ones, for example after a
		// failed attempt.
		if (complaintService == null) {
			complaintService = new ComplaintService(getApplicationContext());
		}
		// The loading state is shown before the call and hidden in both callbacks; backClicked
		// refuses back while it is showing.
		showLoading("正在提交...");
		complaintService.submitComplaintApply(communityid, type, content,
				savePath, username, mobile, address,
				new GetOneRecordListener<String>() {

					@Override
					public void onFinish(String data) {
						hideLoading();
						ToastHelper.showMsg(ComplaintAddActivity.this, data,
								false);
						// RESULT_OK tells the launching screen that a record was added before this
						// one closes.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(ComplaintAddActivity.this, Message,
								false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submitComplaintApply();
			break;
		case R.id.rl_community:
			Intent intent = new Intent(ComplaintAddActivity.this,
					RepairCommunityActivity.class);
			startActivityForResult(intent, INTENT_ACTION_TO_COMMUNITY);
			break;
		case R.id.iv_add:
			imageDialogHelper.popupSectionDialog();
			// Cleared together with opening the picture dialog; onResume clears it again when the
			// helper reports a selection or crop.
			isBackIntoTheFrontDesk = false;
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_ACTION_TO_COMMUNITY) {
			// A cancelled picker or a missing result intent leaves the previous community in
			// place.
			if (resultCode == RESULT_OK && data != null) {
				currentCommunity = (CommunityAllResp) data
						.getSerializableExtra("communityAllResp");
				tv_community.setText(currentCommunity.getName());
			}
		} else if (requestCode == ImageDialogHelper.REQUEST_CODE_PICTURE) {
			// 返回
			switch (resultCode) {
			case RESULT_OK:
				Log.i(TAG, "User choose");
				// 发送截图
				Bitmap bm = null;
				// The album path reads the picked image's file path through a MediaStore DATA
				// query; any other result is treated as a camera shot already written to _path.
				if (imageDialogHelper.isAlbum() && data != null) {
					// 相册选择返回
					if (data != null) {
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaColumns.DATA };

						// 拿到相片的路径
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null,
								null);
						// If the query returns no cursor, bm stays null and the image view is
						// cleared below.
						if (cursor != null) {
							bm = imageDialogHelper.onImagePicked(cursor,
									filePathColumn);
						}
					}
				} else {
					// 拍照返回
					bm = imageDialogHelper.sendImage();
				}
				// Read from the helper after either branch, so the submitted path always follows
				// the most recent successful pick.
				savePath = imageDialogHelper.getSavePath();
				iv_add.setImageBitmap(bm);
				break;
			case RESULT_CANCELED:
				Log.i(TAG, "User cancelled");
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Coming back from the photo picker or cropper is detected through the helper's flags;
		// each flag is reset so only the first resume after it is handled this way.
		if (imageDialogHelper.isSelectPhoto()) {
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		} else if (imageDialogHelper.isCropPhoto()) {
			imageDialogHelper.setCropPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		// Back is permitted only while no loading indicator is showing, so a pending submission
		// cannot be left by pressing back.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		}
	}
}
