/*
 * Wraps a PopupWindow around a fixed content view and shows it as a dropdown under an anchor.
 * preparePopupWindow must run first; until then popupWindwShowing and dismiss do nothing because
 * popupWindow is null. Calling preparePopupWindow again replaces the window without dismissing the
 * old one.
 */
package com.lantebex.app.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 包装一个以给定布局为内容的 PopupWindow，显示在锚点控件下方。
 */
public class PopWindow {

	private final View view;
	private PopupWindow popupWindow;

	public PopWindow(View view) {
		this.view = view;
	}

	/** 创建窗口；focusable 为 true 时点窗口外会关闭 */
	public void preparePopupWindow(int width, int height, boolean focusable) {
		popupWindow = new PopupWindow(view, width, height, focusable);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(focusable);
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public View getView() {
		return view;
	}

	/** 在 anchor 下方显示 */
	public void popupWindwShowing(View anchor) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
