package com.lantebex.app.wcf.listener;

import java.util.List;

/**
 * 列表回调，带最后一条的时间/ID
 */
public interface GetMutilResultListener<T> {
	public void onFinish(List<T> data, String LastTime);

	public void onFailed(String Message);
}
