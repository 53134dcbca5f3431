package com.lantebex.app.wcf.listener;

/**
 * 多个结果的回调，结果按顺序放在params中
 */
public interface GetMultilParamsListener {
	public void onFinish(Object... params);

	public void onFailed(String Message);
}
