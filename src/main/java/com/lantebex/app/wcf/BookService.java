/*
 * Handles appointments (约看) against two backends: listing a building's appointments and creating
 * one on the card service, and fetching one appointment's detail from the town service's message
 * center. Each method posts RequestParams to a URL with a token suffix; the JSON handler then
 * checks "result", parses with the inherited gson and reports to a listener. A non-zero result
 * always goes to onFailed with the server's reason, and no login prompt is raised. For a JSON
 * error body the listener gets a timeout string; for a text error body it gets a network-error
 * string.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.BookListResp;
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

public class BookService extends BaseService {

	public BookService(Context context) {
		super(context);
	}

	/**
	 * 获取约看
	 * 
	 * @param last_id
	 * @param pagesize
	 * @param bid
	 * @param listener
	 */
	public void getBookList(String last_id, String pagesize, String bid,
			final GetListListener<BookListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		params.put("bid", bid);
		String getParamString = "";
		try {
			// The card-service calls use FetchKaKaToolToken; if it throws, the exception is
			// swallowed and the URL goes out without a token suffix.
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String requestUrl ="https://card-service.example/v1/appointment/getlistbybid"+getParamString;
		// Strips the token from the URL before logging it.
		Log.i("ender", requestUrl.replace(getParamString, ""));
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("ender", response.toString());
						try {
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// 没有错
								JSONArray bookJson = response
										.getJSONArray("list");
								// The response must contain "last_id"; if it is missing, get
								// throws and the listener receives the JSON-analysis error. The
								// value goes to onFinish as the third argument, with an empty
								// string as the second.
								String lastid=response.get("last_id").toString();
								// The TypeToken keeps the generic element type so gson builds
								// BookListResp items rather than untyped maps.
								Type bookType = new TypeToken<List<BookListResp>>() {
								}.getType();
								List<BookListResp> books = gson.fromJson(
										bookJson.toString(), bookType);
								// A null list from gson is reported as a failure with the server's
								// reason, while an empty list still reaches onFinish.
								if (books != null) {
									if (listener != null) {
										listener.onFinish(books,"",lastid);
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
									}
								}

							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}

						} catch (Exception e) {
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
							listener.onFailed(context.getResources()
									.getString(R.string.network_connections_timeout));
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
	 * 约看
	 * 
	 * @param bid
	 * @param content
	 * @param booktime
	 * @param listener
	 */
	public void addBook(final String bid, final String content,
			final String booktime, final PostRecordResponseListener listener) {
		// Posts the building id, note text and booking time to the card service. On result "0" the
		// listener receives a local success string rather than anything from the response.
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("content", content);
		params.put("booktime", booktime);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String requestUrl ="https://card-service.example/v1/membercard/appointment"+ getParamString;
		Log.i("ender", requestUrl.replace(getParamString, ""));
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("ender", response.toString());
						try {
							String result = response.get("result").toString();
							// "reason" is read even on success, so a response without it ends in
							// the JSON-analysis error instead of onFinish.
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// 没有错
								if (listener != null) {
									listener.onFinish(context.getResources()
											.getString(
													R.string.book_consume_success));
								}
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}

						} catch (Exception e) {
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
							listener.onFailed(context.getResources()
									.getString(R.string.network_connections_timeout));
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
	 * Fetches one appointment's detail by aid from the town service, using FetchToken like the
	 * weather calls. It hands the listener the parsed BookListResp together with an optional
	 * contact phone number.
	 */
	public void DetailinfoMsgCenter(String aid,
			final GetTwoRecordListener<BookListResp, String> listener) {
		RequestParams params = new RequestParams();
		params.put("aid", aid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}
		String requestUrl = "http://town-service.example/api/v1/messagecenter/getappointmentinfo"+ getParamString;
		Log.i("MESSAGE_CENTER_BOOK", requestUrl.replace(getParamString, ""));
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("MESSAGE_CENTER_BOOK", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// 没有错
								String tel = null;
								// "tel" is optional; when it is absent or JSON null, it stays
								// null.
								if(!response.isNull("tel")){
									tel = response.get("tel").toString();
								}
								// 没有有效的预约详情时返回空结果
								if(!response.isNull("info") && response.getString("info").length() >5){
									JSONObject bookJson = response.getJSONObject("info");
									Type bookType = new TypeToken<BookListResp>() {}.getType();
									BookListResp bookListResp = gson.fromJson(bookJson.toString(), bookType);
									if (listener != null) {
										listener.onFinish(bookListResp, tel);
									}
								}else{
									if(listener != null){
										listener.onFinish(null, null);
									}
								}
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}

						} catch (Exception e) {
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
							// An HTTP failure with a JSON error body is reported as the timeout
							// string, and one with a text body as the network-error string below.
							listener.onFailed(context.getResources()
									.getString(R.string.network_connections_timeout));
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
