/*
 * Shows the details of a coupon whose id arrives in the launching intent under the key "coupon",
 * and lets the user claim it. onCreate reads that id, binds the views and records the screen
 * width, then asks ScanResultCouponService for the coupon details. A successful reply fills the
 * views, and an optional background image is loaded asynchronously and scaled to the screen width.
 * The receive button posts the claim through the same lazily created service; on success it opens
 * DiscountCouponNewActivity and closes this screen, while failures from either call only show a
 * toast.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.ScanCouponResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.ScanResultCouponService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ScanResultCouponActivity extends BaseActivity implements View.OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Placeholder is used while loading, for an empty URI and on failure, so the image view is
	 * never blank while a request is pending.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();// 展示图片的设置，包括图片，缓存策略等等

	private Button btnBack;
	private TextView txt_title;
	private TextView tv_title, tv_nums, tv_already_receive, tv_amount, tv_expire, tv_content, tv_shop_name, tv_address,
			tv_tel;
	private Button btn_receive;
	/**
	 * May be null if the extra is missing; it is passed unchanged to both service calls.
	 */
	private String couponid;
	/**
	 * Created on first use by whichever request runs first, then reused by the other.
	 */
	private ScanResultCouponService service;
	private Display display;
	/**
	 * Screen width in pixels, read by ImageLoadingListener to size the coupon image.
	 */
	private int width;
	private ImageView iv_couponbg;
	private RelativeLayout iv_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_coupon_activity);
		// Order matters: the id must be read and the views bound before the request, because its
		// callback writes into those views.
		initDate();
		prepareView();
		getCouponDetails();

	}

	private void initDate() {
		couponid = getIntent().getStringExtra("coupon");
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.discount_coupon_details_activity_title));
		iv_couponbg = (ImageView) findViewById(R.id.iv_couponbg);
		iv_layout = (RelativeLayout) findViewById(R.id.iv_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		tv_already_receive = (TextView) findViewById(R.id.tv_already_receive);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_expire = (TextView) findViewById(R.id.tv_expire);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		btn_receive = (Button) findViewById(R.id.btn_receive);
		btn_receive.setOnClickListener(this);
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
	}

	/**
	 * Two styles: with an image URL the title is white on a translucent black band over the
	 * picture; without one the image view is removed and the title uses the plain background
	 * colour.
	 */
	private void initializeDate(ScanCouponResp scanCouponResp) {
		if (StringUtils.isNotEmpty(scanCouponResp.getCouponInfoResp().getImageurl())) {
			imageLoader.displayImage(scanCouponResp.getCouponInfoResp().getImageurl(), iv_couponbg, options, new ImageLoadingListener());
			tv_title.setTextColor(getResources().getColor(R.color.white));
			tv_title.setBackgroundColor(getResources().getColor(R.color.transparent80_black));
			iv_layout.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			iv_couponbg.setVisibility(View.GONE);
			tv_title.setTextColor(getResources().getColor(R.color.black));
			tv_title.setBackgroundColor(getResources().getColor(R.color.bg));
			iv_layout.setBackgroundColor(getResources().getColor(R.color.bg));
		}

		tv_title.setText(scanCouponResp.getCouponInfoResp().getTitle());
		// A positive count is shown as is, while zero or less shows the "no limit" text; parseInt
		// expects a plain integer string here.
		if (Integer.parseInt(scanCouponResp.getCouponInfoResp().getNums()) > 0) {
			tv_nums.setText(scanCouponResp.getCouponInfoResp().getNums());
		} else {
			tv_nums.setText(getResources().getString(R.string.qr_no_confine));
		}
		tv_already_receive.setText(getResources().getString(R.string.laugh_already_had)
				+ scanCouponResp.getCouponInfoResp().getUse_nums() + getResources().getString(R.string.qr_people_receive));
		tv_amount.setText(scanCouponResp.getCouponInfoResp().getAmount());
		// A positive value is a number of days and gets the day suffix, e.g. "30" plus that
		// suffix; otherwise the fixed end date is shown instead.
		if (Integer.parseInt(scanCouponResp.getCouponInfoResp().getExpire()) > 0) {
			tv_expire.setText(scanCouponResp.getCouponInfoResp().getExpire() + getResources().getString(R.string.qr_day));
		} else {
			tv_expire.setText(scanCouponResp.getCouponInfoResp().getEnd_date());
		}
		tv_content.setText(scanCouponResp.getCouponInfoResp().getContents());
		tv_shop_name.setText(scanCouponResp.getBizInfoResp().getName());
		tv_address.setText(scanCouponResp.getBizInfoResp().getAddress());
		tv_tel.setText(scanCouponResp.getBizInfoResp().getTel());

	}

	/**
	 * Resizes the image view so the bitmap fills the screen width while keeping its aspect ratio.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				float iwidth = 0;
				float iheight = 0;
				float bmHeight = loadedImage.getHeight();// 获取bitmap的高度
				float bmWidth = loadedImage.getWidth();// 获取bitmap的宽度
				// Example: screen width 1080 and a 540 by 300 bitmap give rateW 2.0, so the view
				// becomes 1080 by 600 and FIT_XY stretches without distortion.
				float rateW = (float) width / bmWidth;// 获取缩放比例
				iheight = bmHeight * rateW;
				iwidth = width;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) iwidth, (int) iheight);
				iv_couponbg.setLayoutParams(layoutParams);
				iv_couponbg.setScaleType(ImageView.ScaleType.FIT_XY);
				iv_couponbg.setImageBitmap(loadedImage);
			}
		}
	}

	/**
	 *获取卡券详情
	 */
	private void getCouponDetails() {
		if (service == null) {
			service = new ScanResultCouponService(getApplicationContext());
		}
		service.getCouponDetails(couponid, new GetOneRecordListener<ScanCouponResp>() {
			@Override
			public void onFinish(ScanCouponResp data) {
				// A null reply is ignored, so the views keep their layout defaults and no message
				// appears.
				if (data != null) {
					initializeDate(data);
				}
			}

			@Override
			public void onFailed(String Message) {
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}
	/**
	 * 领取卡券
	 */
	private void pushCoupon() {
		if (service == null) {
			service = new ScanResultCouponService(getApplicationContext());
		}
		service.pushCoupon(couponid, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(getApplicationContext(), succString, false);
				Intent intent = new Intent(ScanResultCouponActivity.this, DiscountCouponNewActivity.class);
				startActivity(intent);
				// Closing this screen keeps back navigation from returning to a coupon that is
				// already claimed.
				finish();
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_receive:
			pushCoupon();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void backClicked() {
		// While the loading indicator is showing, a back press only hides it; otherwise it sets
		// the inherited isBackAllowed flag.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}

	}
}
