package com.lantebex.app.wcf.listener;

/**
 * 列表项中按钮点击回调
 */
public interface ItemBtnOnClickListener {
	public void clickFinish(int position);
}
