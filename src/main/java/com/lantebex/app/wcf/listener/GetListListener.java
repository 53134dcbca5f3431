package com.lantebex.app.wcf.listener;

import java.util.List;

/**
 * 分页列表回调
 */
public interface GetListListener<T> {
	public void onFinish(List<T> data, String lastTime, String lastID);

	public void onFailed(String Message);
}
