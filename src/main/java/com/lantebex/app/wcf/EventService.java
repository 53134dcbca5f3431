/*
 * Sends a join or decline choice for an event, with a token from FetchKaKaToolToken appended
 * straight onto SENDEVENT_URL, and hands the server's reason to the listener on success.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import org.json.JSONObject;

/**
 * 商户活动报名
 */
public class EventService extends BaseService {

	public EventService(Context context) {
		super(context);
	}

	/**
	 * 参加或不参加活动
	 * @param id 活动编号
	 * @param is_join 1参加，0不参加
	 */
	public void sendEvent(String id, String is_join, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("is_join", is_join);
		String key = "";
		try {
			// The token comes from FetchKaKaToolToken rather than FetchToken; if it throws, key
			// stays empty and the request is posted to the bare URL, while the log records only
			// that base URL.
			key = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		Log.i("sendEvent", Constant.SENDEVENT_URL);
		AsyncHttpServiceHelper.post(Constant.SENDEVENT_URL + key, params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						if (listener != null) {
							listener.onFinish(reason);
						}
					}

					@Override
					void onFailed(String message) {
						if (listener != null) {
							listener.onFailed(message);
						}
					}
				});
	}
}
