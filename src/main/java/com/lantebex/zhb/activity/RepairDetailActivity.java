/*
 * Shows one repair record, passed in the starting Intent under "repairHistoryResp", and lets the
 * user enlarge its photo or go on to comment on it. prepareView reads the record and picks the
 * title from its maintype. getRepairDetail then fills the fields, and both methods leave the
 * screen blank if the record is missing. The comment screen is opened with startActivityForResult.
 * When it returns RESULT_OK, this activity also returns RESULT_OK and closes, so the success
 * reaches its own caller.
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

import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 类描述：维修详情
 * 
 */
public class RepairDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RepairAddActivity.class.getSimpleName();

	/**
	 * Request code that onActivityResult uses to recognise a return from RepairCommentActivity.
	 */
	private static final int INTENT_ACTION_TO_COMMENT = 1;

	private Button btnBack;// 返回
	private TextView txt_title;// 标题

	private ScrollView scrollView;
	private TextView tv_community;
	private LinearLayout lin_unit;
	private TextView tv_unit;
	private TextView tv_type;
	private TextView tv_content;
	private TextView tv_time;
	private LinearLayout lin_iv_add;
	private ImageView iv_add;
	private TextView tv_name;
	private TextView tv_mobile;
	private TextView tv_address;
	private Button btn_comment;

	private RepairHistoryResp repairHistoryResp;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The same placeholder is shown while loading, for an empty URI and on failure, and loaded
	 * images are cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder3).showImageForEmptyUri(R.drawable.placeholder3)
			.showImageOnFail(R.drawable.placeholder3).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_detail_activity);
		prepareView();
		getRepairDetail();
	}

	private void prepareView() {
		// This is null when the extra is absent, which is why every later use checks it first.
		repairHistoryResp = (RepairHistoryResp) getIntent().getSerializableExtra("repairHistoryResp");

		String title = "个人维修";
		// Only maintype "1" gives the public repair title; any other value, or a missing record,
		// keeps the personal repair title.
		if (repairHistoryResp != null && "1".equals(repairHistoryResp.getMaintype())) {
			title = "公共维修";
		}

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears the disallow-intercept flag on every touch of the outer view, so a flag
				// left by the content listener does not keep the page from scrolling; returning
				// false still lets the ScrollView handle the touch.
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		tv_community = (TextView) findViewById(R.id.tv_community);

		lin_unit = (LinearLayout) findViewById(R.id.lin_unit);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// 内容区域滚动时不让外层 ScrollView 拦截触摸事件
		tv_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false lets the TextView still process the touch itself after asking
				// its ancestors not to steal it.
				return false;
			}
		});

		tv_time = (TextView) findViewById(R.id.tv_time);
		lin_iv_add = (LinearLayout) findViewById(R.id.lin_iv_add);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);

	}

	private void getRepairDetail() {
		if (repairHistoryResp != null) {
			// The photo is loaded only when StringUtils.isImageUrl accepts the URL; otherwise the
			// whole image row is hidden. onClick repeats the same test before opening the zoom
			// view.
			if(StringUtils.isImageUrl(repairHistoryResp.getImage())) {
				imageLoader.displayImage(repairHistoryResp.getImage(), iv_add, options);
			}
			else {
				lin_iv_add.setVisibility(View.GONE);
			}
			tv_community.setText(repairHistoryResp.getCommunityname());
			// The unit row is shown only for maintype "2". Type "1" (public) and any other value
			// hide it.
			if ("2".equals(repairHistoryResp.getMaintype())) {
				lin_unit.setVisibility(View.VISIBLE);
				tv_unit.setText(repairHistoryResp.getUnit());
			} else {
				lin_unit.setVisibility(View.GONE);
			}

			tv_type.setText(repairHistoryResp.getTypename());
			tv_content.setText(repairHistoryResp.getContent());
			// modifiedtime is formatted by DateUtils.phpToTimeString and shown after the "时间："
			// label.
			tv_time.setText("时间：" + DateUtils.phpToTimeString(repairHistoryResp.getModifiedtime()));

			tv_name.setText(repairHistoryResp.getUsername());
			tv_mobile.setText(repairHistoryResp.getMobile());
			tv_address.setText(repairHistoryResp.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// Both checks are needed because iv_add keeps its click listener even when the record
			// is missing or its image row is hidden.
			if(repairHistoryResp!=null&&StringUtils.isImageUrl(repairHistoryResp.getImage())) {
				Intent imageIntent = new Intent(this, ImageViewZoomActivity.class);
				imageIntent.putExtra("imageurl", repairHistoryResp.getImage());
				this.startActivity(imageIntent);
			}
			break;
		case R.id.btn_comment:
			if (repairHistoryResp != null) {
				Intent intent = new Intent(this, RepairCommentActivity.class);
				// Only the record id is passed; the comment screen gets nothing else about the
				// repair.
				intent.putExtra("id", repairHistoryResp.getId());
				startActivityForResult(intent, INTENT_ACTION_TO_COMMENT);
			}
			break;
		case R.id.btnBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a successful comment closes this screen. A cancelled comment leaves the detail
		// open, and the result passed upward carries no data Intent.
		if (requestCode == INTENT_ACTION_TO_COMMENT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	void backClicked() {
		// Back is allowed only while no loading indicator is showing.
		if (!this.isShowingLoading()) {
			isBackAllowed = true;
		}
	}
}
