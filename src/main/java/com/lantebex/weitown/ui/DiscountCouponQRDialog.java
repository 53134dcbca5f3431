package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantebex.zhb.activity.R;

/**
 * 优惠券二维码大图框：二维码图片和券SN码。二维码边长为屏幕宽度的四分之三，
 * 调用方按 QRImageWidth 生成二维码。
 */
public class DiscountCouponQRDialog extends Dialog {

	/** 二维码图片边长(像素) */
	public int QRImageWidth;

	public DiscountCouponQRDialog(Context context, int theme) {
		super(context, theme);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		QRImageWidth = screenWidth * 3 / 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discount_coupon_qr_dialog);
		ImageView qrimg = (ImageView) findViewById(R.id.qrimg);
		ViewGroup.LayoutParams params = qrimg.getLayoutParams();
		params.width = QRImageWidth;
		params.height = QRImageWidth;
		qrimg.setLayoutParams(params);
	}
}
