package com.lantebex.app.wcf.listener;

/**
 * 两个结果回调
 */
public interface GetTwoRecordListener<T1, T2> {
	public void onFinish(T1 data1, T2 data2);

	public void onFailed(String Message);
}
