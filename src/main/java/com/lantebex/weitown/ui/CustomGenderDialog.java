package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.lantebex.zhb.activity.R;

/**
 * 性别选择框：男、女两行，选中的一行显示勾选图标。
 * 布局在 onCreate 中设置，所以视图在第一次 show() 之后才能查找。
 */
public class CustomGenderDialog extends Dialog {

	public CustomGenderDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_gender_dialog);
	}
}
