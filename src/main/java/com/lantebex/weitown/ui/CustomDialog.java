package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.lantebex.zhb.activity.R;

/**
 * 通用提示框：标题、内容、关闭图标和确定/取消按钮，调用方在 show() 之后按 id 查找并设置。
 * 布局在 onCreate 中设置，所以视图在第一次 show() 之后才能查找。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
	}
}
