/*
 * Wraps three order endpoints (page through a list, load one order with its detail lines, cancel
 * an order), each as an asynchronous POST whose JSON reply is dispatched to a listener. Every
 * method appends the query string from TokenHelper.FetchKaKaToolToken to a fixed URL, and every
 * onSuccess follows the same order: read result and reason, deserialize with the shared gson on
 * result "0", call popupLogin for codes 9001–9006 or 16, and otherwise pass reason to onFailed.
 * Parse errors, including a non-numeric result, become json_analysis_wrong, and transport failures
 * map to the timeout or connection-error string depending on which onFailure overload runs.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.OrderDetailListResp;
import com.lantebex.app.entity.OrderInfoResp;
import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderService extends BaseService {

	public OrderService(Context context) {
		super(context);
	}
	
	/**
	 * Posts bid, last_id and pagesize as strings without checking them; the reply's own last_id is
	 * handed to onFinish together with the page of orders.
	 */
	public void getOrderList(String bid,String last_id, String pagesize, final GetMutilResultListener<OrderListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		String getParamString = "";
		// A throwing token fetch is ignored, leaving the URL without a query string.
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.example/v1/bizorder/getlist";
		String requestUrl = baseUrl + getParamString;
		// the token query string is kept out of the log
		Log.i("svclog", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("svclog", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// last_id and orderlist are both required on success; if either is
								// missing the JSONException goes to the catch and the caller sees
								// json_analysis_wrong rather than reason.
								String lastid = response.get("last_id").toString();
								JSONArray entityJson = response.getJSONArray("orderlist");
								Type entityType = new TypeToken<List<OrderListResp>>() {}.getType();
								// The TypeToken keeps the List element type at runtime so gson
								// builds OrderListResp items; an empty orderlist "[]" gives an
								// empty list, which still goes to onFinish.
								List<OrderListResp> lists = gson.fromJson(entityJson.toString(), entityType);
								// Only a null result from gson falls back to onFailed with the
								// server's reason, even though result was "0".
								if (lists != null) {
									Log.i("svclog", "lastid = " + lastid);
									if (listener != null)
										listener.onFinish(lists,lastid);
								} else {
									if (listener != null)
										listener.onFailed(reason);
								}
							} else {
								// Precedence makes this (9001 to 9006) or 16; for these codes the
								// listener gets no callback, so a caller waiting on it is left
								// without an answer.
								if (Integer.parseInt(result) >= 9001
										&& Integer.parseInt(result) <= 9006
										|| Integer.parseInt(result) == 16) {
									popupLogin();
								} else {
									if (listener != null)
										listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}

					// Failure with a JSON error body, always shown as a timeout.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// Failure with a plain-text body, shown as a connection error.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));
					}
				});
	}
	
	/**
	 * Delivers the order header and its detail lines in one onFinish call, so the listener never
	 * receives one without the other.
	 */
	public void getOrderInfo(String id, final GetTwoRecordListener<OrderInfoResp, List<OrderDetailListResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
	
		String getParamString = "";
		try {
			// Same fallback as the list call: a failed token fetch leaves getParamString empty.
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.example/v1/bizorder/getinfo";
		String requestUrl = baseUrl + getParamString;
		// the token query string is kept out of the log
		Log.i("svclog", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("svclog", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// Both keys are read before any deserialization, so a missing
								// orderinfo or detaillist fails the whole call with
								// json_analysis_wrong.
								JSONObject orderInfoJson = response.getJSONObject("orderinfo");
								JSONArray detailListJson = response.getJSONArray("detaillist");
								Type orderInfoType = new TypeToken<OrderInfoResp>() {}.getType();
								OrderInfoResp orderInfoResp = gson.fromJson(orderInfoJson.toString(), orderInfoType);//主
								Type detailListType = new TypeToken<List<OrderDetailListResp>>() {}.getType();
								List<OrderDetailListResp> detailListDatas = gson.fromJson(detailListJson.toString(), detailListType);//子
						
								if (listener != null)
									listener.onFinish(orderInfoResp,detailListDatas);
							} else {
								// Login codes open the prompt instead of reporting reason to the
								// listener.
								if (Integer.parseInt(result) >= 9001
										&& Integer.parseInt(result) <= 9006
										|| Integer.parseInt(result) == 16) {
									popupLogin();
								} else {
									if (listener != null)
										listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// The statusCode is not inspected; any JSON-bodied failure reads as a
						// timeout.
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(R.string.network_connections_timeout));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));
					}
				});
	}
	
	/**
	 * Success carries no server data: onFinish receives the localized order_detail_status_cancel
	 * string, not the reply's reason.
	 */
	public void cancelOrder(String id, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.example/v1/bizorder/cancel";
		String requestUrl = baseUrl + getParamString;
		// the token query string is kept out of the log
		Log.i("svclog", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("svclog", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								if (listener != null)
									listener.onFinish(context.getResources().getString(R.string.order_detail_status_cancel));
							} else {
								// Same login-code test as the other methods, on one line: 9001 to
								// 9006 or 16 call popupLogin and skip the listener.
								if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {
									popupLogin();
								} else {
									if (listener != null)
										listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							// Reached when result or reason is missing or result is not numeric.
							if (listener != null)
								listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Timeout string for a failure with a JSON error body.
						if (listener != null)
							listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// Connection-error string for a failure with a plain-text body.
						if (listener != null)
							listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
					}
				});
	}
}
