/*
 * Wraps five coupon and membership-card endpoints as asynchronous POST calls that report to a
 * caller-supplied listener instead of returning a value. Each method builds a RequestParams form
 * and appends a token suffix from TokenHelper to a fixed endpoint. It then posts through
 * AsyncHttpServiceHelper with an anonymous JsonHttpResponseHandler. All handlers share one
 * protocol: a "result" of "0" is success, and the payload is mapped with the inherited gson
 * instance. Codes 9001 to 9006 or 16 call popupLogin without notifying the listener, and any other
 * code forwards the server's "reason". The context and gson come from BaseService.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method returns at once and results arrive later through the listener; a null listener
 * makes every outcome silent, because each callback is guarded by a null check.
 */
public class DiscountCouponService extends BaseService {
	
	/**
	 * The handlers read their messages through context.getResources(), so the Context given here
	 * must stay usable until responses arrive.
	 */
	public DiscountCouponService(Context context) {
		super(context);
	}
	
	
	/**
	 * getDiscountCouponNewList
	 * 
	 * @param bid
	 *            bid of store
	 * @param last_id
	 *            last_id
	 * @param PageSize
	 *            PageSize
	 * @param listener
	 */
	public void getDiscountCouponNewList(String bid, String last_id,
			String PageSize,
			final GetListListener<DiscountCouponNewListResp> listener) {
		
		// The form keys sent are bid, count and limit, with count carrying the last_id argument
		// and limit carrying PageSize.
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("count", last_id);
		params.put("limit", PageSize);
		
		String getParamString = "";
		// If FetchToken throws, the exception is swallowed and getParamString stays empty, so the
		// request is still posted to the bare endpoint with no token suffix.
		try {
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception ex) {
		}
		String baseUrl = "http://wcf.example/api/v1/coupon/getmylist";
		String requestUrl = baseUrl
				+ getParamString;
		// Only the endpoint without the token suffix is logged.
		Log.i("ender", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender", response.toString());
							// get() throws when "result" or "reason" is absent, so a body missing
							// either key lands in the catch below with the parse-error message,
							// even when the call itself succeeded.
							String result = response.get("result")
									.toString();
							String reason = response.get("reason")
									.toString();
							// Only the exact string "0" counts as success; "00" fails this test,
							// then parses as 0 in the next check and falls through to
							// onFailed(reason), while " 0" makes parseInt throw into the catch.
							if (result.equalsIgnoreCase("0")) {
								JSONArray bookJson = response
										.getJSONArray("List");
								// The anonymous TypeToken subclass keeps the generic List element
								// type at runtime, so gson builds DiscountCouponNewListResp
								// objects rather than generic maps.
								Type bookType = new TypeToken<List<DiscountCouponNewListResp>>() {
								}.getType();
								// Gson turns an empty array into an empty list, not null, so an
								// empty page still reaches onFinish rather than onFailed.
								List<DiscountCouponNewListResp> books = gson
										.fromJson(bookJson.toString(),
												bookType);
								if (books != null) {
									if (listener != null) {
										// Both trailing strings are passed empty here;
										// FeedbackService.getFeedbackList uses the third one to
										// hand back the next last_id.
										listener.onFinish(books,
												"", "");
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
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
								// Every exception in the success path ends up here: missing keys,
								// wrong value types, a non-numeric result, and any exception
								// thrown by the listener's own onFinish. In that last case the
								// listener gets onFailed after onFinish.
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
							}
						}
					}

					// Overload the handler calls when the failure was delivered with a JSON-object
					// body; the listener always gets the timeout message, whatever the status
					// code.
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

					// Overload the handler calls when the failure body is text that could not be
					// read as JSON; the listener gets the generic network-error message.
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
	 * getDiscountCouponExpireList
	 * 
	 * @param bid
	 *            bid of store
	 * @param last_id
	 *            last_id
	 * @param PageSize
	 *            PageSize
	 * @param listener
	 */
	public void getDiscountCouponExpireList(String bid,
			String last_id, String PageSize,
			final GetListListener<DiscountCouponNewListResp> listener) {
		
		// Same form keys and response handling as getDiscountCouponNewList, with only the endpoint
		// differing, so a change to one handler usually has to be mirrored in the other.
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("count", last_id);
		params.put("limit", PageSize);
		
		String getParamString = "";
		try {
			// A failed token fetch is swallowed here too, leaving the endpoint without a suffix.
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception ex) {
		}
		String baseUrl = "http://wcf.example/api/v1/coupon/getmyexpirelist";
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
							String result = response.get("result")
									.toString();
							String reason = response.get("reason")
									.toString();
							if (result.equalsIgnoreCase("0")) {
								JSONArray bookJson = response
										.getJSONArray("List");
								// The TypeToken again preserves the List element type so gson
								// creates typed coupon entries.
								Type bookType = new TypeToken<List<DiscountCouponNewListResp>>() {
								}.getType();
								List<DiscountCouponNewListResp> books = gson
										.fromJson(bookJson.toString(),
												bookType);
								if (books != null) {
									if (listener != null) {
										listener.onFinish(books,
												"", "");
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
									}
								}

							} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16){
								// The listener is not notified when popupLogin is taken.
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
	 * getSNNewInfo
	 * 
	 * @param snid
	 *            snid
	 * @param listener
	 */
	public void getSNNewInfo(String snid,
			final GetOneRecordListener<DiscountCouponNewListResp> listener) {
		
		// Looks up a single coupon by snid and calls back with one entity instead of a list.
		RequestParams params = new RequestParams();
		params.put("snid", snid);
		
		String getParamString = "";
		try {
			// Unlike the list calls, this uses FetchKaKaToolToken; its exceptions are likewise
			// swallowed, leaving the suffix empty.
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception ex) {
		}
		String baseUrl = "https://openapi.example/v1/coupon/getcouponlistbysnid4open";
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
							String result = response.get("result")
									.toString();
							String reason = response.get("reason")
									.toString();
							if (result.equalsIgnoreCase("0")) {
								// The payload is a single object under "info"; getJSONObject
								// throws when the key is missing, JSON null or an array, which
								// reports the parse-error message.
								JSONObject entityJson = response
										.getJSONObject("info");
								Type entityType = new TypeToken<DiscountCouponNewListResp>() {
								}.getType();
								DiscountCouponNewListResp discountCouponNewListResp = gson
										.fromJson(entityJson.toString(),
												entityType);
								if (discountCouponNewListResp != null) {
									if (listener != null) {
										// GetOneRecordListener.onFinish takes only the entity, so
										// no paging strings are returned here.
										listener.onFinish(discountCouponNewListResp);
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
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
	 * getOfflineCardInfo
	 * 
	 * @param bid
	 *            bid of the store
	 * @param listener
	 */
	public void getOfflineCardInfo(String bid,
			final GetOneRecordListener<CardStoreResp> listener) {
		// Fetches one CardStoreResp for the store bid, using the same FetchToken(context, true)
		// suffix as the coupon lists.
		RequestParams requestParams = new RequestParams();
		requestParams.put("bid", bid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception ex) {

		}
		String baseUrl = "http://wcf.example/api/v1/membercard/get";
		String requestUrl = baseUrl + getParamString;
		Log.i("ender", baseUrl);
		AsyncHttpServiceHelper.post(requestUrl, requestParams,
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
								JSONObject entityJson = response
										.getJSONObject("info");
								Type entityType = new TypeToken<CardStoreResp>() {
								}.getType();
								// The card payload is read from "info" exactly as in getSNNewInfo,
								// so a missing or non-object value ends in the catch.
								CardStoreResp cardResp = gson.fromJson(
										entityJson.toString(), entityType);
								if (cardResp != null) {
									if (listener != null) {
										listener.onFinish(cardResp);
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
									}
								}

							} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16){
								// A login-related code shows the login prompt and leaves this
								// listener uncalled.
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
	 * give coupons to a friend
	 * 
	 * @param sn
	 *            sn of coupon
	 * @param mobile
	 *            mobile of target person
	 * @param listener
	 *            listener
	 */
	public void giveMultiToFriends(String sn, String mobile,
			final GetTwoRecordListener<JSONObject, String> listener) {
		// Sends a coupon sn and a target mobile number; the success callback carries an optional
		// JSON object and a localized confirmation text.
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		params.put("mobile", mobile);
		String getParamString = "";
		try {
			// Uses the same FetchKaKaToolToken suffix as getSNNewInfo, with errors swallowed.
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception ex) {

		}
		String baseUrl = "https://openapi.example/v1/coupon/givenmultitofriends";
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
								JSONObject object = null;
								// "SMSMessage" is parsed only when it is non-null and its string
								// form is longer than 5 characters. For example, "{}" (length 2)
								// leaves object null, while {"a":1} (length 7) is parsed. A plain
								// string longer than 5 characters makes getJSONObject throw into
								// the catch.
								if (!response.isNull("SMSMessage")
										&& response.getString("SMSMessage")
												.length() > 5) {
									object = response
											.getJSONObject("SMSMessage");
								}
								if (listener != null) {
									// On success the listener always gets a local resource string
									// rather than the server's reason, and object may be null, so
									// callers must check it before use.
									listener.onFinish(
											object,
											context.getResources()
													.getString(
															R.string.discount_coupon_details_activity_give_to_success));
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
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
							}
						}
					}

					// Failure callbacks match the other methods: timeout text for the JSON-object
					// overload, generic network text for the string overload.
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
