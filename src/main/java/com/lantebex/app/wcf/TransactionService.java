/*
 * Sends card, merchant and transaction requests to a remote service and hands the decoded results
 * to caller-supplied listeners. Each public method builds form parameters, appends a token string
 * from TokenHelper to a fixed endpoint, logs the URL with the token text removed, and posts it
 * through AsyncHttpServiceHelper with an anonymous JsonHttpResponseHandler. In each handler, a
 * "result" of "0" means success: named JSON sections are mapped with the inherited gson instance
 * into entity objects, or a localized success string is built, and passed to onFinish. Codes 9001
 * to 9006 and 16 call popupLogin. Any other code passes the server's "reason" to onFailed, and
 * parse errors or HTTP failures pass localized resource strings. The methods share only the
 * inherited context and gson, and none depends on another having been called first.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionDataResp;
import com.lantebex.app.entity.TransactionTempResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Holds no fields of its own; it uses context, gson and popupLogin from BaseService.
 */
public class TransactionService extends BaseService {

	/**
	 * Passes the context up to BaseService, which each request later uses for the token lookup and
	 * for the localized error and success strings.
	 */
	public TransactionService(Context context) {
		super(context);
	}

	/**
	 * 获得商家和名片
	 * @param bid
	 * @param listener
	 */
	public void getBizInfo(String bid,
						   final GetMultilParamsListener listener) {
		// Only the business id is sent; on success the listener receives the business info, the
		// optional card and the business card, in that order.
		RequestParams params = new RequestParams();
		params.put("bid", bid);

		Log.e("qqy", "bid = " + bid);
		// 获取授权
		String getParamString = "";
		// Any exception from the token lookup is swallowed, so the request is still sent, with no
		// token text appended to the endpoint.
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(this.context);
		} catch (Exception ex) {
		}
		// 地址
		String requestUrl = "https://api.cardservice.example/v1/membercard/getshopinfov3" + getParamString;
		// token left out of the log
		Log.i("ender", requestUrl.replace(String.valueOf(getParamString), ""));
		// The post is asynchronous: this method returns at once, and the listener is called later
		// from one of the three handler methods below.
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Any exception in this block, such as a missing key, a non-numeric result
						// making parseInt throw, or a Gson mapping error, is caught below and
						// reported as the localized parse-error string.
						try {
							Log.i("ender", response.toString());
							// 信息
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							// Only the exact text "0" counts as success here; for example "00"
							// fails this test, parses to 0 below, misses both code ranges and goes
							// to onFailed(reason).
							if (result.equalsIgnoreCase("0")) {
								// get cardinfo
								JSONObject resultJson = response
										.getJSONObject("cardinfo");

								// The whole top-level "cardinfo" object becomes the business card;
								// if that key is absent, getJSONObject has already thrown and
								// control is in the parse-error branch.
								Type bizcardType = new TypeToken<TransactionBizCardResp>() {
								}.getType();

								TransactionBizCardResp bizCard = gson
										.fromJson(resultJson.toString(),
												bizcardType);

								TransactionBizInfoResp biz = null;
								// The business block is read from inside "cardinfo", not from the
								// response root, and getJSONObject throws if it is absent, so this
								// block is required.
								JSONObject bizJson = resultJson
										.getJSONObject("businessinfo");

								// A business block with no "bid" or a null "bid" leaves biz null,
								// which later turns a "0" result into onFailed(reason).
								if (bizJson != null && !bizJson.isNull("bid")) {
									Type bizType = new TypeToken<TransactionBizInfoResp>() {
									}.getType();
									biz = gson.fromJson(bizJson.toString(),
											bizType);
								}

								TransactionCardInfoResp card = null;

								// The card is optional: it is read from a "cardinfo" nested inside
								// the outer one and parsed only if its string form is longer than
								// five characters. For example, "{}" has length 2, so it is
								// skipped and card stays null.
								if (!resultJson.isNull("cardinfo")
										&& resultJson.getString("cardinfo")
										.toString().length() > 5) {

									JSONObject cardJson = resultJson
											.getJSONObject("cardinfo");

									if (cardJson != null
											&& !cardJson.isNull("cardid")) {
										Type cardType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();

										card = gson.fromJson(
												cardJson.toString(), cardType);

									}
								}

								// Both bizCard and biz must be present to report success; card may
								// still be null when onFinish runs.
								if (bizCard != null && biz != null) {
									// 回调
									if (listener != null)
										listener.onFinish(biz, card, bizCard);
								} else {
									// 后台错误
									if (listener != null)
										listener.onFailed(
												reason);
								}
							} else if ((Integer.parseInt(result) >= 9001 && Integer
									.parseInt(result) <= 9006)
									|| Integer.parseInt(result) == 16) {
								// For codes 9001 to 9006 and 16 the listener is not called at all,
								// so a caller waiting on onFinish or onFailed gets no callback;
								// for example, result "9003" or "16" ends here, while "17" goes to
								// onFailed(reason).
								popupLogin();

							} else {
								// 后台错误
								if (listener != null)
									listener.onFailed(reason);

							}
						} catch (Exception ex) {
							// 解析出错
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));

						}
					}

					// The message depends only on which failure overload the library calls; the
					// status code and throwable are not inspected.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 时间过期
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// This overload sends the connection-error string, and the other failure
					// overload sends the timeout string.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 连接服务器有误
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));

					}
				});

	}

	/**
	 * 添加名片
	 * @param cardId
	 * @param bid
	 * @param cid
	 * @param listener
	 */
	public void addCard(String cardId,String bid, String cid,
						   final PostRecordResponseListener listener) {
		// The cid argument is sent under the form name "recommendId", and the other two keep their
		// own names.
		RequestParams params = new RequestParams();
		params.put("cardId", cardId);
		params.put("bid", bid);
		params.put("recommendId", cid);

		Log.e("qqy", "cardId = " + cardId +  " bid = " + bid + " recommendId = " + cid);
		// 获取授权
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(this.context);
		} catch (Exception ex) {
		}
		// 地址
		String requestUrl = "https://api.cardservice.example/v1/membercard/addonlinecard" + getParamString;
		// token left out of the log
		Log.i("ender", requestUrl.replace(String.valueOf(getParamString), ""));
		// Same asynchronous flow as getBizInfo, but the listener gets strings only, never entity
		// objects.
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender", response.toString());
							// 信息
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							// On success the listener gets the localized card_store_add_success
							// text, not the server's reason.
							if (result.equalsIgnoreCase("0")) {


									// 回调
									if (listener != null)
										listener.onFinish(context.getResources()
												.getString(R.string.card_store_add_success));

							} else if ((Integer.parseInt(result) >= 9001 && Integer
									.parseInt(result) <= 9006)
									|| Integer.parseInt(result) == 16) {
								// For codes 9001 to 9006 and 16 the listener gets no callback.
								popupLogin();

							} else {
								// 后台错误
								if (listener != null)
									listener.onFailed(reason);

							}
						} catch (Exception ex) {
							// 解析出错
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));

						}
					}

					// Reports the timeout string whenever the library calls this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 时间过期
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// Reports the connection-error string whenever the library calls this
					// overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 连接服务器有误
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));

					}
				});

	}

	/**
	 * get Transaction Info
	 * @param tnum
	 * @param flag
	 * @param listener
	 */
	public void getTransactionInfo(String tnum,Boolean flag,
								   final GetMultilParamsListener listener) {
		// The transaction number is sent as "tnum" to whichever endpoint flag selects.
		RequestParams params = new RequestParams();
		params.put("tnum", tnum);

		// 获取授权
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(this.context);
		} catch (Exception ex) {
		}

		String requestUrl = null;
		// True selects the transaction endpoint and false the points-transaction endpoint; a null
		// Boolean throws a NullPointerException on unboxing here, before any request is sent.
		if(flag)
		{
			// 地址
			requestUrl = "https://api.cardservice.example/v1/transaction/trsinfobytnum" + getParamString;
		}
		else if (!flag)
		{
			// 地址
			requestUrl = "https://api.cardservice.example/v1/pointstransaction/trsinfobytnum" + getParamString;
		}

		// token left out of the log
		Log.i("ender", requestUrl.replace(String.valueOf(getParamString), ""));
		Log.i("transaction",tnum);

		// On success the listener receives the business info, the optional card and the
		// transaction data, in that order.
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender-----", response.toString());
							// 信息
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							// Unlike getBizInfo, a "0" result always ends in onFinish once parsing
							// succeeds, even if biz or card is null.
							if (result.equalsIgnoreCase("0")) {
								// get transaction data
								JSONObject transactionJson = response
										.getJSONObject("data");

								Type transactionType = new TypeToken<TransactionDataResp>() {
								}.getType();

								// The top-level "data" object is required, because getJSONObject
								// throws when it is absent and control moves to the parse-error
								// branch.
								TransactionDataResp transaction = gson
										.fromJson(transactionJson.toString(),
												transactionType);

								Log.e("transaction", transactionJson.toString());

								// 商家
								JSONObject bizJson = response
										.getJSONObject("businfo");
								// "businfo" is read from the response root and is required,
								// because a missing key throws in getJSONObject before this log
								// line.
								Log.e("biz", bizJson.toString());
								TransactionBizInfoResp biz = null;
								// A business block with no "bid" or a null "bid" leaves biz null,
								// and that null is passed on to onFinish.
								if (bizJson != null && !bizJson.isNull("bid")) {
									Type bizType = new TypeToken<TransactionBizInfoResp>() {
									}.getType();

									biz = gson.fromJson(bizJson.toString(),
											bizType);
								}
								// 名片信息
								TransactionCardInfoResp card = null;

								// Here "cardinfo" is read from the response root, with the same
								// rule that its string form must be longer than five characters.
								if (!response.isNull("cardinfo")
										&& response.getString("cardinfo")
										.toString().length() > 5) {

									JSONObject cardJson = response
											.getJSONObject("cardinfo");

									if (cardJson != null
											&& !cardJson.isNull("cardid")) {
										Type cardType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();

										// A card block with no "cardid" or a null "cardid" leaves
										// card null.
										card = gson.fromJson(
												cardJson.toString(), cardType);

									}
								}
									// 回调
									if (listener != null)
										listener.onFinish(biz, card, transaction);
							} else if ((Integer.parseInt(result) >= 9001 && Integer
									.parseInt(result) <= 9006)
									|| Integer.parseInt(result) == 16) {
								// For codes 9001 to 9006 and 16 the listener gets no callback.
								popupLogin();

							} else {
								// 后台错误
								if (listener != null)
									listener.onFailed(reason);
							}
						} catch (Exception ex) {
							// 解析出错
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}

					// Timeout string, whichever failure caused it.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 时间过期
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// Connection-error string, whichever failure caused it.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 连接服务器有误
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));
					}
				});
	}

	/**
	 * get QRCode mode Transaction Info
	 * @param Code
	 * @param listener
	 */
	public void getQRCodeModeInfo (String Code,
								   final GetMultilParamsListener listener) {
		// The scanned code is sent under the form name "Code".
		RequestParams params = new RequestParams();
		params.put("Code", Code);

		// 获取授权
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(this.context);
		} catch (Exception ex) {
		}

		// 地址
		String requestUrl = "https://api.cardservice.example/v1/transaction/qrtrsrequest" + getParamString;

		// token left out of the log
		Log.i("ender", requestUrl.replace(String.valueOf(getParamString), ""));
		Log.i("Code",Code);

		// Same result handling as getTransactionInfo, except that the transaction data is optional
		// here.
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender-----", response.toString());
							// 信息
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							if (result.equalsIgnoreCase("0")) {
								// get transaction data
								TransactionDataResp transaction = null;
								// "data" is optional: it is parsed only if present and its string
								// form is longer than five characters, otherwise transaction stays
								// null and is passed to onFinish as null.
								if (!response.isNull("data")
										&& response.getString("data")
										.toString().length() > 5)
								{
									JSONObject transactionJson = response
											.getJSONObject("data");

								Type transactionType = new TypeToken<TransactionDataResp>() {
								}.getType();

									transaction = gson
											.fromJson(transactionJson.toString(),
													transactionType);

									Log.e("transaction", transactionJson.toString());
								}

								// 商家
								JSONObject bizJson = response
										.getJSONObject("businfo");
								// "businfo" is still required, because getJSONObject throws before
								// this log line if it is missing.
								Log.e("biz", bizJson.toString());
								TransactionBizInfoResp biz = null;
								if (bizJson != null && !bizJson.isNull("bid")) {
									Type bizType = new TypeToken<TransactionBizInfoResp>() {
									}.getType();

									biz = gson.fromJson(bizJson.toString(),
											bizType);
								}
								// 名片信息
								TransactionCardInfoResp card = null;

								// The card is optional: it is read from the root "cardinfo" and
								// parsed only if it is longer than five characters and carries a
								// non-null "cardid".
								if (!response.isNull("cardinfo")
										&& response.getString("cardinfo")
										.toString().length() > 5) {

									JSONObject cardJson = response
											.getJSONObject("cardinfo");

									if (cardJson != null
											&& !cardJson.isNull("cardid")) {
										Type cardType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();

										card = gson.fromJson(
												cardJson.toString(), cardType);

									}
								}
								// 回调
								if (listener != null)
									listener.onFinish(biz, card, transaction);
							} else if ((Integer.parseInt(result) >= 9001 && Integer
									.parseInt(result) <= 9006)
									|| Integer.parseInt(result) == 16) {
								// For codes 9001 to 9006 and 16 the listener gets no callback.
								popupLogin();

							} else {
								// 后台错误
								if (listener != null)
									listener.onFailed(reason);
							}
						} catch (Exception ex) {
							// 解析出错
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));
						}
					}

					// Timeout string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 时间过期
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// Connection-error string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 连接服务器有误
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));
					}
				});
	}

	/**
	 * confrim Transaction
	 * @param TransactionNo
	 * @param flag
	 * @param listener
	 */
	public void confrimTransaction(String TransactionNo, Boolean flag,
								   final PostRecordResponseListener listener) {
		// The parameters start empty, because the form name for the transaction number depends on
		// flag.
		RequestParams params = new RequestParams();

		// 获取授权
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(this.context);
		} catch (Exception ex) {
		}
		String requestUrl;
		// True sends the number as "TransactionNo" to the transaction endpoint; false sends it as
		// "tnum" to the points-transaction endpoint. A null flag throws on unboxing.
		if(flag)
		{
			params.put("TransactionNo", TransactionNo);
			// 地址
			requestUrl = "https://api.cardservice.example/v1/transaction/confirmtrsrequest" + getParamString;
		}
		else
		{
			params.put("tnum", TransactionNo);
			// 地址
			requestUrl = "https://api.cardservice.example/v1/pointstransaction/confirmtrsrequest" + getParamString;
		}

		// token left out of the log
		Log.i("ender", requestUrl.replace(String.valueOf(getParamString), ""));

		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender", response.toString());
							// 信息
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							// Success gives the listener the localized transaction_success text
							// instead of the server reason.
							if (result.equalsIgnoreCase("0")) {
								// 回调
								if (listener != null)
									listener.onFinish(context.getResources()
											.getString(R.string.transaction_success));
							} else if ((Integer.parseInt(result) >= 9001 && Integer
									.parseInt(result) <= 9006)
									|| Integer.parseInt(result) == 16) {
								// For codes 9001 to 9006 and 16 the listener gets no callback.
								popupLogin();

							} else {
								// 后台错误
								if (listener != null)
									listener.onFailed(reason);

							}
						}
						catch (Exception ex) {
							// 解析出错
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));

						}
					}
					// Timeout string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 时间过期
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// Connection-error string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 连接服务器有误
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));

					}
				});
	}

	/**
	 * 得到临时会员信息
	 * @param bid
	 * @param tcid
	 * @param listener
	 */
	public void getTempMemberInfo(String bid,String tcid,
								  final GetMultilParamsListener listener) {
		// Both the business id and the temporary card id are sent as form fields.
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("tcid", tcid);

		// 获取授权
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(this.context);
		} catch (Exception ex) {
		}
		// 地址
		String requestUrl = "https://api.cardservice.example/v1/membercard/gettempcardinfo" + getParamString;
		// token left out of the log
		Log.i("ender", requestUrl.replace(String.valueOf(getParamString), ""));
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender", response.toString());
							// 信息
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							// A "0" result requires both "temp_card_info" and "temp_member_info",
							// because getJSONObject throws if either is missing.
							if (result.equalsIgnoreCase("0")) {
								// get temp card info
								JSONObject tempCardJson = response
										.getJSONObject("temp_card_info");

								Type tempCardType = new TypeToken<TransactionCardInfoResp>() {
								}.getType();

								// The temporary card uses the same TransactionCardInfoResp type as
								// the optional old card read further below.
								TransactionCardInfoResp tempcard = gson
										.fromJson(tempCardJson.toString(),
												tempCardType);
								Log.e("tempcard", tempCardJson.toString());
								// get temp member info
								JSONObject tempJson = response
										.getJSONObject("temp_member_info");

								Type tempType = new TypeToken<TransactionTempResp>() {
								}.getType();

								TransactionTempResp tempMember = gson
										.fromJson(tempJson.toString(),
												tempType);
								Log.e("tempMember", tempJson.toString());

								// get old card info
								TransactionCardInfoResp card = null;

								// "old_card_info" is optional: it is parsed only if its string
								// form is longer than five characters and it carries a non-null
								// "cardid", otherwise card stays null.
								if (!response.isNull("old_card_info")
										&& response.getString("old_card_info")
										.toString().length() > 5) {

									JSONObject cardJson = response
											.getJSONObject("old_card_info");

									if (cardJson != null
											&& !cardJson.isNull("cardid")) {
										Type cardType = new TypeToken<TransactionCardInfoResp>() {
										}.getType();

										card = gson.fromJson(
												cardJson.toString(), cardType);

									}
								}


								// On success the listener receives the temporary card, the
								// temporary member and the old card, in that order, and the old
								// card may be null.
								if (tempcard != null  && tempMember != null) {
									// 回调
									if (listener != null)
										listener.onFinish(tempcard, tempMember,card);
								} else {
									// 后台错误
									if (listener != null)
										listener.onFailed(reason);

								}
							} else if ((Integer.parseInt(result) >= 9001 && Integer
									.parseInt(result) <= 9006)
									|| Integer.parseInt(result) == 16) {
								// For codes 9001 to 9006 and 16 the listener gets no callback.
								popupLogin();

							} else {
								// 后台错误
								if (listener != null)
									listener.onFailed(reason);

							}
						} catch (Exception ex) {
							// 解析出错
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));

						}
					}

					// Timeout string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 时间过期
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// Connection-error string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 连接服务器有误
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));

					}
				});

	}

	/**
	 * 接收并替换名片
	 * @param bid
	 * @param tcid
	 * @param listener
	 */
	public void transferCard(String bid,String tcid,
								   final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("tcid", tcid);
		// The replace flag is always sent as the text "1"; callers cannot change it.
		params.put("isreplacecard", "1");

		// 获取授权
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(this.context);
		} catch (Exception ex) {
		}
		// 地址
		String requestUrl = "https://api.cardservice.example/v1/membercard/transfercard" + getParamString;
		// token left out of the log
		Log.i("ender", requestUrl.replace(String.valueOf(getParamString), ""));
		// Same string-only flow as addCard and confrimTransaction.
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("ender", response.toString());
							// 信息
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();

							// Success gives the listener the localized qr_receive_succ text.
							if (result.equalsIgnoreCase("0")) {
								// 回调
								if (listener != null)
									listener.onFinish(context.getResources()
											.getString(R.string.qr_receive_succ));
							} else if ((Integer.parseInt(result) >= 9001 && Integer
									.parseInt(result) <= 9006)
									|| Integer.parseInt(result) == 16) {
								// For codes 9001 to 9006 and 16 the listener gets no callback.
								popupLogin();

							} else {
								// 后台错误
								if (listener != null)
									listener.onFailed(reason);

							}
						}
						catch (Exception ex) {
							// 解析出错
							if (listener != null)
								listener.onFailed(context.getResources()
										.getString(R.string.json_analysis_wrong));

						}
					}
					// Timeout string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 时间过期
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_timeout));
					}

					// Connection-error string from this overload.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 连接服务器有误
						if (listener != null)
							listener.onFailed(context.getResources()
									.getString(
											R.string.network_connections_wrong));

					}
				});
	}
}
