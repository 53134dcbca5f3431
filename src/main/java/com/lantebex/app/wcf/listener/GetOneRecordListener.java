package com.lantebex.app.wcf.listener;

/**
 * 单个结果回调
 */
public interface GetOneRecordListener<T> {
	public void onFinish(T data);

	public void onFailed(String Message);
}
