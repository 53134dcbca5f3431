package com.lantebex.app.wcf.listener;

/**
 * 三个结果回调
 */
public interface GetThreeRecordListener<T1, T2, T3> {
	public void onFinish(T1 data1, T2 data2, T3 data3);

	public void onFailed(String Message);
}
