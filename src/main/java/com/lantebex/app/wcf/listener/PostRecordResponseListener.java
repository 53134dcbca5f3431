package com.lantebex.app.wcf.listener;

/**
 * 提交请求的回调
 */
public interface PostRecordResponseListener {
	public void onFinish(String succString);

	public void onFailed(String failString);
}
