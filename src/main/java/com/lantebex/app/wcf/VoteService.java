/*
 * Posts a vote lookup for a business and turns the JSON reply into a list of vote items plus one
 * vote summary, which go to a two-record listener. getVoteList builds form parameters, appends the
 * token string to the vote URL and posts the request asynchronously. The anonymous handler then
 * sorts each reply into success, re-login or failure. gson, context and popupLogin come from
 * BaseService. The listener gets at most one callback per request, and none when the login popup
 * is shown.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.VoteInfo;
import com.lantebex.app.entity.VoteItem;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.constant.Constant;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class VoteService extends BaseService {

    public VoteService(Context context) {
        super(context);
    }

    /**
     * item_id travels as one form field holding a JSON array string, not as repeated fields, so
     * ["3","5"] is sent as the text ["3","5"]. listener may be null, and every callback below
     * checks for that before use.
     */
    public void getVoteList(String bid, String vote_id, List<String> item_id,
                            final GetTwoRecordListener<List<VoteItem>, VoteInfo> listener) {
        RequestParams params = new RequestParams();
        params.put("bid", bid);
        params.put("vote_id", vote_id);
        params.put("item_id", gson.toJson(item_id));
        String getParamString = "";
        // If fetching the token throws, getParamString stays empty and the request goes to the
        // bare vote URL.
        try {
            getParamString = TokenHelper
                    .FetchKaKaToolToken(context);
        } catch (Exception e) {
        }
        // The token string is appended directly, with no separator added here.
        String requestUrl = Constant.VOTE_CHECKED_URL
                + getParamString;
        // the token query string is kept out of the log
        Log.i("ender", Constant.VOTE_CHECKED_URL);
        // post returns at once, and the callbacks below run later, after getVoteList has returned.
        AsyncHttpServiceHelper.post(requestUrl, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        String result = "";
                        String reason = "";
                        try {
                            {
                                Log.i("ender", response.toString());

                                // get throws when a key is missing, which lands in the catch below
                                // and reports json_analysis_wrong rather than the server reason.
                                result = response.get("result").toString();
                                reason = response.get("reason").toString();
                            }
                            // result is compared as text, so a numeric 0 in the JSON also matches
                            // after toString. Success needs both the vote_item array and the info
                            // object; a missing one throws into the catch.
                            if (result.equalsIgnoreCase("0")) {
                                JSONArray entityJson = response.getJSONArray("vote_item");
                                Type entityType = new TypeToken<List<VoteItem>>() {
                                }.getType();
                                List<VoteItem> lists = gson.fromJson(entityJson.toString(), entityType);
                                Type entityType1 = new TypeToken<VoteInfo>() {
                                }.getType();
                                JSONObject entityJson1 = response.getJSONObject("info");
                                VoteInfo voteInfo = gson.fromJson(entityJson1.toString(), entityType1);
                                Log.e("info", entityJson1.toString());
                                // The listener gets the pair only when both parses produced a
                                // value; otherwise it gets the server's reason string.
                                if (lists != null && voteInfo != null) {
                                    if (listener != null) {
                                        listener.onFinish(lists, voteInfo);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed(reason);
                                    }
                                }

                            } else {

                                // 9001-9006 and 16 require a new login
                                if ((Integer.parseInt(result) >= 9001 && Integer
                                        .parseInt(result) <= 9006)
                                        || Integer.parseInt(result) == 16) {
                                    // In this branch only the login popup appears and the listener
                                    // is never called, so callers waiting on onFinish or onFailed
                                    // get nothing for codes 9001 to 9006 or 16.
                                    popupLogin();
                                } else {
                                    if (listener != null) {
                                        listener.onFailed(reason);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // This catch also takes non-numeric result codes: "abc" fails the "0"
                            // test, then Integer.parseInt throws and ends here.
                            if (listener != null)
                                listener.onFailed(context.getResources()
                                        .getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // This overload reports the timeout text, while the string-body overload
                        // below reports the connection-wrong text; which one runs depends on the
                        // error body the library delivers.
                        if (listener != null)
                            listener.onFailed(context.getResources().getString(
                                    R.string.network_connections_timeout));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        if (listener != null)
                            listener.onFailed(context.getResources().getString(
                                    R.string.network_connections_wrong));
                    }
                });
    }


}
