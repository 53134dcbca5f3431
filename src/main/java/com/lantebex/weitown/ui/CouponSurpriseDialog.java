package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.lantebex.zhb.activity.R;

/**
 * 开门奖励/赠券惊喜框：图标、券名、数量、单位、来源商家和两个按钮。
 * 布局在 onCreate 中设置，所以视图在第一次 show() 之后才能查找。
 */
public class CouponSurpriseDialog extends Dialog {

	public CouponSurpriseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_surprise_dialog);
	}
}
