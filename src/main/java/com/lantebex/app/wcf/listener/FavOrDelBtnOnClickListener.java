package com.lantebex.app.wcf.listener;

/**
 * 卡列表收藏/删除按钮回调
 */
public interface FavOrDelBtnOnClickListener {
	public void favIconOnClick(int position);

	public void delIconOnClick(int position);
}
