package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.lantebex.zhb.activity.R;

/**
 * 选择小区框：标题和小区列表，列表的适配器与点击由调用方设置。
 * 布局在 onCreate 中设置，所以视图在第一次 show() 之后才能查找。
 */
public class SelectCommunityDialog extends Dialog {

	public SelectCommunityDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_community_dialog);
	}
}
