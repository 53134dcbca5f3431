/*
 * Fetches per-card message counters from the message center into the shared badge state, and posts
 * message updates back to it. Both requests append the string from TokenHelper.FetchKaKaToolToken
 * to a fixed path, post asynchronously through AsyncHttpServiceHelper and report only through the
 * given PostRecordResponseListener. A result of "0" is success; 9001 to 9006 and 16 go to
 * popupLogin from BaseService instead of the listener. checkMsg passes a non-empty msgs object to
 * afterCheckMsg, which rebuilds every badge through the BadgeHelper singleton.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMsgService extends BaseService{
	
	public static boolean isNotMainActivityDownload = false;

	public CheckMsgService(Context context) {
		super(context);
	}

	/**
	 * @param listener
	 */
	public void checkMsg(final PostRecordResponseListener listener) {
		// No form fields are added; the appended token string is the only per-call data sent.
		final RequestParams params = new RequestParams();
		String checkMsgUrl = "";
		try {
			// If fetching the token throws, the empty string stays and the bare path is posted.
			checkMsgUrl = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
	         
		} 
		String checkMsgPath = "https://api.msgcenter.example/v1/bizmessage/checkmsg";
		checkMsgUrl = checkMsgPath + checkMsgUrl; 
		// the token query is kept out of the log
		Log.i("http", checkMsgPath);
 
		AsyncHttpServiceHelper.post(checkMsgUrl, params,
				new JsonHttpResponseHandler() { 
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("http", response.toString());
							// get() throws when result or reason is absent, and the catch below
							// reports that as json_analysis_wrong.
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// A null msgs, or a msgs whose text is five characters or fewer,
								// counts as no messages: onFailed gets the server reason and the
								// badges stay as they were. For example "{}" is 2 characters and
								// takes this branch.
								if (response.isNull("msgs") || response.get("msgs").toString().length()<=5) {
									if (listener != null) {
										listener.onFailed(reason); 
									}
								} else {
									JSONObject cardJson = response.getJSONObject("msgs");
									afterCheckMsg(cardJson);
									if (listener != null) {
										listener.onFinish(reason); 
									}
								}
							} else if((Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006) || Integer.parseInt(result) == 16){
								popupLogin();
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
						// A failed request with a JSON body maps to the timeout text whatever the
						// status code; a non-JSON body goes to the next overload instead.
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
	 * clearBadge runs once before the loop, so cards missing from data lose their badges. Every
	 * key of data is taken as a card id whose value holds integer counters c1 to c16.
	 */
	private void afterCheckMsg(JSONObject data) {
		String cardid = "";
		JSONObject cardObj = null;
		Iterator<String> it = data.keys();
		 BadgeHelper mBadgeHelper = BadgeHelper.getBadgeHelper();
		 mBadgeHelper.clearBadge();
		while (it.hasNext()) {
			cardid = it.next();
			CheckMsgResp  mCheckMsgResp = new  CheckMsgResp (); 
			mCheckMsgResp.setCardid(cardid); 
			try {
				// The value's text is parsed again as an object. A missing or non-integer counter
				// throws partway through: if c9 is absent, c1 to c8 are set and c9 to c16 keep
				// whatever CheckMsgResp starts with.
				cardObj = new JSONObject(data.getString(cardid));
				mCheckMsgResp.setC1(cardObj.getInt("c1"));
				mCheckMsgResp.setC2(cardObj.getInt("c2"));
				mCheckMsgResp.setC3(cardObj.getInt("c3"));
				mCheckMsgResp.setC4(cardObj.getInt("c4"));
				mCheckMsgResp.setC5(cardObj.getInt("c5"));
				mCheckMsgResp.setC6(cardObj.getInt("c6"));
				mCheckMsgResp.setC7(cardObj.getInt("c7"));
				mCheckMsgResp.setC8(cardObj.getInt("c8"));
				mCheckMsgResp.setC9(cardObj.getInt("c9"));
				mCheckMsgResp.setC10(cardObj.getInt("c10"));
				mCheckMsgResp.setC11(cardObj.getInt("c11"));
				mCheckMsgResp.setC12(cardObj.getInt("c12"));
				mCheckMsgResp.setC13(cardObj.getInt("c13"));
				mCheckMsgResp.setC14(cardObj.getInt("c14"));
				mCheckMsgResp.setC15(cardObj.getInt("c15"));
				mCheckMsgResp.setC16(cardObj.getInt("c16"));
			} catch (JSONException e) {
				Log.e("CheckMsgService", "JSONException:" + e.toString());
			}
			// This runs after a parse failure too, so each card id still gets an update, possibly
			// from a partly filled response.
			mBadgeHelper.updateBadge(cardid, mCheckMsgResp);
		}
	}
	
	
	
	/**
	 * Sends msgs as a form field. Unlike checkMsg, any other non-zero result reaches onFailed with
	 * the server reason, and no badges change.
	 */
	public void checkMsgUpdate(String msgs,final PostRecordResponseListener listener) { 
		final RequestParams params = new RequestParams();
		params.put("msgs", msgs);
		Log.i("msgs", msgs);
		String checkMsgUrl = "";
		try {
			checkMsgUrl = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
	       
		} 
		String checkMsgPath = "https://api.msgcenter.example/v1/bizmessage/checkmsgupdate";
		checkMsgUrl = checkMsgPath + checkMsgUrl; 
		// the token query is kept out of the log
		Log.i("CHECK_MSG_UPDATE_URL",checkMsgPath);
		AsyncHttpServiceHelper.post(checkMsgUrl, params,
				new JsonHttpResponseHandler() { 
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("http", response.toString());
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) { 
								if (listener != null) {
									listener.onFinish(reason); 
								}
							} else if((Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006) || Integer.parseInt(result) == 16){
								popupLogin();
							}else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								// This is a fixed literal rather than the json_analysis_wrong
								// resource, so editing that resource does not change this text.
								listener.onFailed("JSON 解析错误");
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
