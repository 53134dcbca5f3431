/*
 * Talks to the community complaint endpoints: it lists complaints still awaiting a rating, submits
 * a rating, and files a new complaint with an optional image. Each method appends the string from
 * TokenHelper.FetchToken(context, true) to a fixed path, posts asynchronously through
 * AsyncHttpServiceHelper, and answers only through a GetOneRecordListener callback. All three read
 * result and reason from the reply. A result of "0" is success, while 9001 to 9006 and 16 call
 * popupLogin from BaseService without notifying the listener. Any other code is passed to onFailed
 * with the server reason. Parse errors and HTTP failures map to fixed string resources.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.ComplaintHistoryResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.zhb.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintService extends BaseService {

	public ComplaintService(Context context) {
		super(context);
	}

	/**
	 * 获取未评价的投诉记录
	 * @param listener
	 */
	public void getComplaintHistory(final GetOneRecordListener<List<ComplaintHistoryResp>> listener) {
		String key = "";
		try {
			// A thrown exception leaves key empty, so the request goes to the bare path.
			key = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {

		}
		
		String getComplaintHistoryPath = "https://community.example/api/yssh/complain/listuncomments";
		String getComplaintHistoryURL = getComplaintHistoryPath + key;

		// the token query is kept out of the log
		Log.i("getComplaintHistory", getComplaintHistoryPath);

		// This overload posts with no form fields.
		AsyncHttpServiceHelper.post(getComplaintHistoryURL,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("getComplaintHistory", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equals("0")) {
								// getJSONArray throws if list is missing or is not an array, which
								// the catch reports as json_analysis_wrong.
								JSONArray listArray = response.getJSONArray("list");

								// The anonymous TypeToken subclass keeps the generic element type
								// that List.class would lose to erasure. That lets gson, inherited
								// from BaseService, build ComplaintHistoryResp objects rather than
								// maps.
								Type lisType = new TypeToken<List<ComplaintHistoryResp>>() {
								}.getType();

								List<ComplaintHistoryResp> list = gson.fromJson(listArray
										.toString(), lisType);
								
								// An empty array "[]" yields an empty list, not null, so it
								// reaches onFinish. The onFailed branch covers only a null result
								// from gson.
								if (list != null) {
									if (listener != null) {
										listener.onFinish(list);
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
									}
								}
							}else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {					
								popupLogin();
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(
										R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Called by the library for a failed request with a JSON body; the status
						// code is not inspected.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_timeout));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.e("getComplaintHistory", responseString);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_wrong));
						}
					}
				});
	}

	/**
	 * 提交投诉评价
	 * @param id
	 * @param satisfied
	 * @param reason
	 * @param listener
	 */
	public void submitComment(String id, String satisfied,String reason,
			final GetOneRecordListener<String> listener) {  
		// The reason argument is only sent as a form field. The reason used inside the callbacks
		// is the one read from the server reply.
		final RequestParams params = new RequestParams();  
		params.put("id", id);
		params.put("satisfied", satisfied);
		params.put("reason", reason);
		String key = "";
		try {
			key = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {

		} 
		String submitCommentPath = "https://community.example/api/yssh/complain/comments";
		String submitCommentURL = submitCommentPath + key;
		
		// the token query is kept out of the log
		Log.i("sunmitComment", submitCommentPath);

		AsyncHttpServiceHelper.post(submitCommentURL, params,
				new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("sunmitComment", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equals("0")) {

								if (listener != null) {
									// Success reports a fixed message rather than the server's
									// reason.
									listener.onFinish("评价成功");
								}
							}  else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {					
								popupLogin();
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(
										R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_timeout));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_wrong));
						}
					}
				});
	}

	
	/**
	 * 提交投诉申请
	 * @param listener
	 */ 
	public void submitComplaintApply(String communityid, String type,String content,String image,String username,String mobile,String address,
			final GetOneRecordListener<String> listener) 
	{
		final RequestParams params = new RequestParams();  
		params.put("communityid", communityid);
		params.put("type", type); 
		Log.i("submitComplaintApply", "type = " + type);
		params.put("content", content);
		params.put("username", username);
		params.put("mobile", mobile);
		params.put("address", address);
		
		// With a non-empty path the file is attached as a multipart part. RequestParams.put throws
		// FileNotFoundException when the file does not exist, and the request then goes out with
		// an empty image field instead of failing.
		if (StringUtils.isNotEmpty(image)) {
			try {
				File file = new File(image);
				params.put("image", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				params.put("image", "");
			}
		} else {
			params.put("image", "");
		}
		
		
		String key = "";
		try {
			key = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {

		} 
		String submitComplaintApplyPath = "https://community.example/api/yssh/complain/apply";
		String submitComplaintApplyURL = submitComplaintApplyPath + key;

		// the token query is kept out of the log
		Log.i("submitComplaintApply", submitComplaintApplyPath);

		AsyncHttpServiceHelper.post(submitComplaintApplyURL, params,
				new JsonHttpResponseHandler() {
 
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("submitComplaintApply", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equals("0")) {

								if (listener != null) {
									// As in submitComment, success reports a fixed message and not
									// the server reason.
									listener.onFinish("提交成功");
								}
							} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {					
								popupLogin();
							}else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(
										R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_timeout));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_wrong));
						}
					}
				});
	}
  
 

}
