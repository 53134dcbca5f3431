/*
 * Fetches one promotional message by ID from the message-center endpoint and turns the JSON reply
 * into a SalesPromotionListResp for a GetOneRecordListener. The request URL is the fixed endpoint
 * plus a token query string from TokenHelper, and the reply is handled in the
 * JsonHttpResponseHandler callbacks. A result of "0" builds the record, codes 9001–9006 or 16 call
 * popupLogin, and every other outcome reaches onFailed with a message.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.MsgExtinfo;
import com.lantebex.app.entity.MsgResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessagePopularizeService extends BaseService {

	public MessagePopularizeService(Context context) {
		super(context);
	}

	/**
	 * The listener may be null; each callback checks it before use, and on the login codes no
	 * listener method is called at all.
	 */
	public void getMsgInfo(String msgID,
			final GetOneRecordListener<SalesPromotionListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("msgID", msgID);
		String getParamString = "";
		// If fetching the token throws, the exception is dropped and the request goes to baseUrl
		// with an empty query string.
		try {
			getParamString = TokenHelper.FetchToken(context,true);
		} catch (Exception e) {
		}
		String baseUrl = "https://town.example/api/v1/messagecenter/getmsginfo";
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
							// get throws if result or reason is absent, which lands in the catch
							// below and reports json_analysis_wrong instead of a server reason.
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								SalesPromotionListResp salesPromotionListResp = new SalesPromotionListResp();
								// The length test skips values too short to hold real data: an
								// empty object serializes as "{}", length 2, so msg_extinfo stays
								// unset; a non-object string longer than 5 makes getJSONObject
								// throw and the catch reports a parse error.
								if(response.isNull("msg_extinfo") == false && response.getString("msg_extinfo").length() > 5){
									JSONObject msg_extinfobgj = response.getJSONObject("msg_extinfo");
									Type msg_extinfType = new TypeToken<MsgExtinfo>() {}.getType();
									MsgExtinfo msgExtinfo = gson.fromJson(msg_extinfobgj.toString(), msg_extinfType);
									salesPromotionListResp.setMsg_extinfo(msgExtinfo);
								}
								// Both blocks are optional, so a reply with neither field still
								// reaches onFinish with an empty record; only the eight listed
								// fields are copied from MsgResp.
								if(response.isNull("Msg") == false && response.getString("Msg").length() > 5){
									JSONObject msgObject = response.getJSONObject("Msg");
									Type MsgType = new TypeToken<MsgResp>() {}.getType();
									MsgResp msgResp = gson.fromJson(msgObject.toString(), MsgType);
									salesPromotionListResp.setBid(msgResp.getBid());
									salesPromotionListResp.setImageurl(msgResp.getImageurl());
									salesPromotionListResp.setContent(msgResp.getContent());
									salesPromotionListResp.setTitle(msgResp.getTitle());
									salesPromotionListResp.setCreationtime(msgResp.getCreationtime());
									salesPromotionListResp.setOutlink(msgResp.getOutlink());
									salesPromotionListResp.setIstime(msgResp.getIstime());
									salesPromotionListResp.setSendtime(msgResp.getSendtime());
								}
								
								if (listener != null)
									listener.onFinish(salesPromotionListResp);
							} else {
								// && binds before ||, so this reads (9001 to 9006) or 16: 9003 or
								// 16 open the login prompt, 9007 goes to onFailed with reason, and
								// a non-numeric result makes parseInt throw into the catch.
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

					// Failure with a JSON error body; reported as the timeout string whatever the
					// statusCode.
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

					// Failure whose body is plain text; reported with the generic connection-error
					// string.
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
}
