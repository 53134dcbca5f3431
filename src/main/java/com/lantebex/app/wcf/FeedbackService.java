/*
 * Posts feedback requests and hands results to listeners asynchronously. One method pages through
 * a store's feedback, one submits new feedback, and one fetches a single feedback item plus a
 * contact number for the message center. Each method forms its parameters, appends a token suffix
 * from TokenHelper, and posts through AsyncHttpServiceHelper with an anonymous
 * JsonHttpResponseHandler. Responses follow one result-code protocol: "0" succeeds, 9001 to 9006
 * or 16 call the inherited popupLogin without notifying the listener, and other codes pass the
 * server's reason to onFailed. Non-numeric codes and malformed bodies end in a parse-error
 * message.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackService extends BaseService {
	
	/**
	 * The stored Context is what the handlers later use to resolve their message strings.
	 */
	public FeedbackService(Context context) {
		super(context);
	}
	
	/**
	 * getFeedbackList
	 * 
	 * @param last_id
	 *            last_id
	 * @param pagesize
	 *            pagesize
	 * @param bid
	 *            bid of the store
	 * @param listener
	 */
	public void getFeedbackList(String last_id, String pagesize, String bid,
			final GetListListener<FeedbackResp> listener) {
		
		// The server returns a last_id with each page, and onFinish passes it back as its third
		// argument, so a caller can send it as last_id on the next call.
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		params.put("bid", bid);
		String getParamString = "";
		try {
			// A thrown token fetch is swallowed, and the request then goes out without a suffix.
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception ex) {
		}
		String baseUrl = "https://openapi.example/v1/feedback/getlistbybid";
		String requestUrl = baseUrl
				+ getParamString;
		Log.i("ender", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender.....", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// This endpoint reads a lowercase "list" key and also requires
								// "last_id"; if either is absent, the catch reports a parse error
								// instead of an empty page.
								JSONArray feedJson = response.getJSONArray("list");
								String lastid = response.get("last_id").toString();
								Type feedtype = new TypeToken<List<FeedbackResp>>() {
								}.getType();
								// An empty "list" array maps to an empty list and still reaches
								// onFinish with the returned last_id.
								List<FeedbackResp> books = gson.fromJson(feedJson.toString(),
										feedtype);
								if (books != null) {
									if (listener != null) {
										listener.onFinish(books, "" , lastid);
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
									}
								}

							} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16){
								// The listener gets no callback when popupLogin is taken.
								popupLogin();
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}

						} catch (Exception ex) {
							// 数据解析出现问题
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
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
	 * add feedback
	 * 
	 * @param bid
	 *            bid of the store
	 * @param content
	 *            content of the feedback
	 * @param contact
	 *            contact way
	 * @param listener
	 */
	public void addFeedback(String bid, String content, String contact,
			final PostRecordResponseListener listener) {
		// The form carries bid, content and contact; no field of the response body is used beyond
		// result and reason.
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("content", content);
		params.put("contact", contact);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception ex) {
		}
		String baseUrl = "https://openapi.example/v1/membercard/feedback";
		String requestUrl = baseUrl
				+ getParamString;
		Log.i("ender", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							// Success is reported with a local resource string, not with anything
							// from the server.
							if (result.equalsIgnoreCase("0")) {
								if (listener != null) {
									listener.onFinish(context
											.getResources()
											.getString(
													R.string.setting_feedback_success));
								}
							} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16){
								// Same login-code range as the other methods: (9001 to 9006) or
								// 16.
								popupLogin();
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}

						} catch (Exception ex) {
							// 数据解析出现问题
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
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
	 * get the feedback info for the message center
	 * 
	 * @param id
	 *            id of the feedback
	 * @param listener
	 */
	public void DetailinfoMsgCenter(String id,
			final GetTwoRecordListener<FeedbackResp, String> listener) {
		
		// Fetches one feedback item by id with the FetchToken(context, true) suffix, unlike the
		// other two methods here, which use FetchKaKaToolToken.
		RequestParams params = new RequestParams();
		params.put("id", id);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception ex) {

		}
		String baseUrl = "http://wcf.example/api/v1/messagecenter/getfeedbackinfo";
		String requestUrl = baseUrl
				+ getParamString;
		Log.i("ender", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// "tel" is optional: a missing key or JSON null leaves it null,
								// and any other value, numbers included, is passed on in its
								// string form.
								String tel = null;
								if (!response.isNull("tel")) {
									tel = response.get("tel").toString();
								}
								// "info" is parsed only when present and longer than 5 characters
								// as a string. An empty string or "{}" skips parsing and yields
								// onFinish(null, tel), while a longer non-object string makes
								// getJSONObject throw into the catch.
								if (!response.isNull("info")
										&& response.getString("info").length() > 5) {
									JSONObject bookJson = response
											.getJSONObject("info");
									Type bookType = new TypeToken<FeedbackResp>() {
									}.getType();
									FeedbackResp feedbackResp = gson.fromJson(
											bookJson.toString(), bookType);
									if (listener != null) {
										listener.onFinish(feedbackResp, tel);
									}
								} else {
									if (listener != null) {
										// Success can deliver a null FeedbackResp together with a
										// tel value, so callers must handle a null entity on this
										// path.
										listener.onFinish(null, tel);
									}
								}
							} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16){
								popupLogin();
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}

						} catch (Exception ex) {
							// 数据解析出现问题
							if (listener != null) {
								// Exceptions thrown inside the listener's onFinish are also caught
								// here, which turns them into an onFailed call.
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Timeout text is sent for any failure delivered with a JSON-object body,
						// regardless of status code.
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
							// Failures whose body could not be read as JSON get the generic
							// network-error text.
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_wrong));
						}
					}
				});
	}
}
