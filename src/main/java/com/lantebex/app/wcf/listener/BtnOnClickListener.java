package com.lantebex.app.wcf.listener;

/**
 * 按钮点击回调，带一个数据
 */
public interface BtnOnClickListener<T> {
	public void onClick(T data);
}
