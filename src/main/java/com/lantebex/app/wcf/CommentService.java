/*
 * Posts the user's feedback text to COMMENT_ADD_URL with a fetched token appended straight onto
 * the URL, passing a fixed success message to AsyncHttpServiceHelper.postSimple.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

/**
 * 意见反馈（留言）
 */
public class CommentService extends BaseService {

	public CommentService(Context context) {
		super(context);
	}

	/**
	 * 提交留言
	 * @param content 留言内容
	 */
	public void addComment(String content, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("content", content);
		String key = "";
		try {
			// If fetching the token throws, key stays empty and the request goes to the bare
			// COMMENT_ADD_URL; the log line that follows records only that base URL, never the
			// key.
			key = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}
		Log.i("addComment", Constant.COMMENT_ADD_URL);
		AsyncHttpServiceHelper.postSimple(this, Constant.COMMENT_ADD_URL + key, params, "提交成功，感谢您的反馈", listener);
	}
}
