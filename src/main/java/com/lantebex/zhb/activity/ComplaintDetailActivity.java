/*
 * Shows one complaint or suggestion record passed in as the "complaintHistoryResp" intent extra,
 * read-only. getRepairDetail picks complaint or suggestion wording from the record's type and
 * fills the fields. The record's image is loaded through Universal Image Loader, or its container
 * is hidden when the value is not an image URL. Tapping the image opens a zoom view, and the
 * comment button opens ComplaintCommentActivity; a successful rating there makes this screen
 * return RESULT_OK too.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantebex.app.entity.ComplaintHistoryResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ComplaintDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ComplaintDetailActivity";

	private Button btnBack;
	private TextView txt_title;

	private ScrollView scrollView;

	private TextView tv_form_community;

	private TextView tv_community;

	private TextView tv_content;

	private TextView tv_time;

	private LinearLayout lin_iv_add;

	private ImageView iv_add;

	private TextView tv_name;

	private TextView tv_mobile;

	private TextView tv_address;

	private Button btn_comment;

	private static final int INTENT_ACTION_TO_COMMENT = 1;

	private ComplaintHistoryResp complaintHistoryResp;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The same placeholder is used while loading, for an empty URI and on failure; images are
	 * cached in memory and on disk, and EXIF orientation is applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder3)
			.showImageForEmptyUri(R.drawable.placeholder3)
			.showImageOnFail(R.drawable.placeholder3).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_detail_activity);
		prepareView();
		getRepairDetail();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		tv_form_community = (TextView) findViewById(R.id.tv_form_community);

		tv_community = (TextView) findViewById(R.id.tv_community);

		tv_content = (TextView) findViewById(R.id.tv_content);
		// Lets a long content text scroll inside its own view by stopping the parent from
		// intercepting the drag.
		tv_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		tv_time = (TextView) findViewById(R.id.tv_time);
		
		lin_iv_add = (LinearLayout)findViewById(R.id.lin_iv_add);

		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.tv_name);

		tv_mobile = (TextView) findViewById(R.id.tv_mobile);

		tv_address = (TextView) findViewById(R.id.tv_address);

		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
	}

	private void getRepairDetail() {
		// If the extra is missing, the complaint wording is shown and every data field keeps its
		// layout default.
		complaintHistoryResp = (ComplaintHistoryResp) getIntent()
				.getSerializableExtra("complaintHistoryResp");
		// 数据
		String title = "投诉";
		String formCommunity = "目前您投诉的小区为";
		String hintComtent = "请描述需要投诉的情况";
		String time = "投诉时间：";
		
		if (complaintHistoryResp != null) {
			String type = complaintHistoryResp.getType();
			
			// Only "2" selects the suggestion wording; any other type, or none, keeps the
			// complaint wording.
			if ("2".equals(type)) {
				title = "建议";
				formCommunity = "目前您建议的小区为";
				hintComtent = "请描述需要建议的情况";
				time = "建议时间：";
			}
		}

		txt_title.setText(title);
		tv_form_community.setText(formCommunity);
		tv_content.setHint(hintComtent);

		if (complaintHistoryResp != null) {
			// When the value is not an image URL, the whole image row is hidden rather than
			// showing a placeholder.
			if (StringUtils.isImageUrl(complaintHistoryResp.getImage())) {
				imageLoader.displayImage(complaintHistoryResp.getImage(),
						iv_add, options);
			} else {
				lin_iv_add.setVisibility(View.GONE);
			}

			tv_community.setText(complaintHistoryResp.getCommunityname());
			tv_content.setText(complaintHistoryResp.getContent());
			// The shown time is the record's modified time converted by DateUtils.phpToTimeString,
			// after the type-specific label.
			tv_time.setText(time + DateUtils.phpToTimeString(complaintHistoryResp.getModifiedtime()));

			tv_name.setText(complaintHistoryResp.getUsername());
			tv_mobile.setText(complaintHistoryResp.getMobile());
			tv_address.setText(complaintHistoryResp.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			if (complaintHistoryResp != null) {
				// The same image-URL check as in getRepairDetail, so tapping a hidden or
				// placeholder image never opens the zoom screen.
				if (StringUtils.isImageUrl(complaintHistoryResp.getImage())) {
					Intent intent = new Intent(
							ComplaintDetailActivity.this,
							ImageViewZoomActivity.class);
					intent.putExtra("imageurl", complaintHistoryResp.getImage());
					startActivity(intent);
				}
			}
			break;
		case R.id.btn_comment:
			if (complaintHistoryResp != null) {
				Intent intent = new Intent(ComplaintDetailActivity.this,
						ComplaintCommentActivity.class);
				intent.putExtra("id", complaintHistoryResp.getId());
				// Started for a result so that a completed rating can close this screen too.
				startActivityForResult(intent, INTENT_ACTION_TO_COMMENT);
			}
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
		if (requestCode == INTENT_ACTION_TO_COMMENT) {
			// Passes RESULT_OK up so the screen that opened this one learns that the record
			// changed; a cancelled rating keeps this screen open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	void backClicked() {
		// Back is permitted only while no loading indicator is showing.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		}
	}
}
