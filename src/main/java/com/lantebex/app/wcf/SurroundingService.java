/*
 * Sends three POST requests to a community web API and turns their JSON replies into entity
 * objects for a caller's listener. Each method fills RequestParams, appends whatever string
 * TokenHelper returns to a fixed URL, and posts through AsyncHttpServiceHelper; the reply arrives
 * later in an anonymous JsonHttpResponseHandler. Every handler reads "result" and "reason" first,
 * then parses the payload with the inherited gson when result is "0", calls popupLogin for codes
 * 9001–9006 or 16, and otherwise passes reason to onFailed. Parse errors and network failures also
 * reach onFailed, as localized strings.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CommunityBizResp;
import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.app.entity.SurroundingListResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context and gson used below come from BaseService, so the constructor must pass a usable
 * context before any request is made.
 */
public class SurroundingService extends BaseService {

	public SurroundingService(Context context) {
		super(context);
	}

	// longitude / latitude / limit / skip
	/**
	 * 查找附近的商圈
	 * @param mLimit
	 * 			：需要获取结果的个数
	 * @param mSkip
	 * 		：从第几个结果开始拿
	 */
	public void getLocalCommunity(String trackLongitude,
			String trackLatitude, String mLimit, String mSkip,
			final GetThreeRecordListener<SurroundingCommunityResp, List<SurroundingListResp>, Integer> listener){
		RequestParams params = new RequestParams();
		params.put("longitude", trackLongitude);
		params.put("latitude", trackLatitude);
		params.put("limit", mLimit);
		params.put("skip", mSkip);

		String getParamString = "";
		// If the token lookup throws, the suffix stays empty and the request is still sent to the
		// bare URL.
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.service.example/v1/community/getlocalcommunity";
		String url = baseUrl + getParamString;
		// the token part of the url is kept out of the log
		Log.i("GET_LOCAL_COMMINITY", baseUrl);

		// The post call returns at once; the listener is only reached from the handler callbacks
		// below, never from this method itself.
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("GET_LOCAL_COMMINITY", response.toString());
					// JSONObject.get throws when "result" or "reason" is absent, which lands in
					// the catch block and reports json_analysis_wrong.
					String resultStr = response.get("result").toString();
					String reason = response.get("reason").toString();

					// Only the exact text "0" counts as success; any other value goes to the
					// numeric checks in the else branch.
					if (resultStr.equalsIgnoreCase("0")) {
						// Total is read before the payload checks, so a reply without "total"
						// fails as a parse error even when "community" is present.
						int total = response.getInt("total");

						SurroundingCommunityResp communityResp = null;
						List<SurroundingListResp> shopList = null;
						// getString returns the value's JSON text, so an empty object "{}" has
						// length 2 and is skipped, leaving communityResp null.
						if(!response.isNull("community") && response.getString("community").length() > 5){
							JSONObject communityJsonObject = response.getJSONObject("community");
							Type communiType = new TypeToken<SurroundingCommunityResp>() {}.getType();
							communityResp = gson.fromJson(communityJsonObject.toString(), communiType);
						}
						// An empty array "[]" is skipped the same way, so shopList can be null
						// while communityResp is set, and the listener then receives a null list.
						if(!response.isNull("shoplist") && response.getString("shoplist").length() > 5){
							JSONArray shopJsonArray = response.getJSONArray("shoplist");
							Type shopType = new TypeToken<List<SurroundingListResp>>() {}.getType();
							shopList = gson.fromJson(shopJsonArray.toString(), shopType);
						}

						// Success depends only on the community object; with result "0" but no
						// usable community, the server's reason is reported as a failure.
						if(communityResp != null){
							if (listener != null) {
								listener.onFinish(communityResp, shopList, total);
							}
						}else{
							if (listener != null) {
								listener.onFailed(reason);
							}
						}
					} else {
						// A non-numeric result makes parseInt throw into the catch block; for
						// example "9003" calls popupLogin and the listener gets no callback at
						// all.
						if((Integer.parseInt(resultStr) >= 9001 && Integer.parseInt(resultStr) <= 9006) || Integer.parseInt(resultStr) == 16){
							// Toke失效或被踢需要重新登录
							popupLogin();
						}else{
							if (listener != null) {
								listener.onFailed(reason);
							}
						}
					}
				} catch (Exception e) {
					// This catch also covers exceptions thrown from listener.onFinish, so a
					// listener that throws is then called again through onFailed.
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
		});
	}
	//bid / keyword / radius / limit / skip / industryid
	public void searchSurroundingShop(String mBid, String keyword,
			String mRadius, String mLimit, String mSkip, String mIndustryid,
			final GetThreeRecordListener<List<SurroundingListResp>, Integer, CommunityBizResp> listener){
		RequestParams params = new RequestParams();
		params.put("bid", mBid);
		params.put("keyword", keyword);
		params.put("radius", mRadius);
		params.put("limit", mLimit);
		params.put("skip", mSkip);
		params.put("industryid", mIndustryid);

		// Only the bid is logged; the other search fields are sent but not written to the log.
		Log.i("searchSurroundingShop", "bid = " + mBid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.service.example/v1/community/searchbygis4open";
		String url = baseUrl + getParamString;
		// the token part of the url is kept out of the log
		Log.i("SEARCH_SURROUNDING_SHOP", baseUrl);

		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("SEARCH_SURROUNDING_SHOP", response.toString());
					String resultStr = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (resultStr.equalsIgnoreCase("0")) {
						CommunityBizResp communityBizResp = null;
						// Unlike getLocalCommunity there is no length check, so an empty "biz"
						// object is still parsed, and a missing one gives a null third argument.
						if(!response.isNull("biz")){
							JSONObject bizJsonObject = response.getJSONObject("biz");
							Type bizType = new TypeToken<CommunityBizResp>() {}.getType();
							communityBizResp = gson.fromJson(bizJsonObject.toString(), bizType);
						}

						// A null or missing shoplist yields an empty list and a total of 0 without
						// reading "total", so that field is only required when shops are returned.
						if(response.isNull("shoplist")){
							if (listener != null) {
								listener.onFinish(new ArrayList<SurroundingListResp>(), 0, communityBizResp);
							}
						}else{
							// Here a missing "total" aborts the reply through the catch block even
							// though the shop array itself may be valid.
							int total = response.getInt("total");
							JSONArray shopJsonArray = response.getJSONArray("shoplist");
							Type shopType = new TypeToken<List<SurroundingListResp>>() {}.getType();
							List<SurroundingListResp> shopList = gson.fromJson(shopJsonArray.toString(), shopType);
							if (listener != null) {
								listener.onFinish(shopList, total, communityBizResp);
							}
						}
					} else {
						// The same login codes apply here: 9001 to 9006 inclusive, or 16.
						if((Integer.parseInt(resultStr) >= 9001 && Integer.parseInt(resultStr) <= 9006) || Integer.parseInt(resultStr) == 16){
							// Toke失效或被踢需要重新登录
							popupLogin();
						}else{
							if (listener != null) {
								listener.onFailed(reason);
							}
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
		});
	}


	// cityid / districtid
	public void getDistrictCommunityList(String mCityid, String mDistrictid, final GetOneRecordListener<List<SurroundingCommunityResp>> listener){
		// Both ids are sent as form fields; their format is checked only by the server.
		RequestParams params = new RequestParams();
		params.put("cityid", mCityid);
		params.put("districtid", mDistrictid);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.service.example/v1/community/getlist";
		String url = baseUrl + getParamString;
		// the token part of the url is kept out of the log
		Log.i("GET_DISTRICT_COMMUNITY_LIST", baseUrl);

		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("GET_DISTRICT_COMMUNITY_LIST", response.toString());
					String resultStr = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (resultStr.equalsIgnoreCase("0")) {
						// A null or absent list gives the listener a new empty list rather than
						// null, so callers can iterate the result directly.
						if (response.isNull("communitylist")) {
							if (listener != null) {
								listener.onFinish(new ArrayList<SurroundingCommunityResp>());
							}
						} else {
							JSONArray jsonArray = response.getJSONArray("communitylist");
							Type type = new TypeToken<List<SurroundingCommunityResp>>() {}.getType();
							// Gson builds the whole list in one pass; a malformed element throws
							// and is reported as json_analysis_wrong.
							List<SurroundingCommunityResp> communityList = gson.fromJson(jsonArray.toString(), type);
							if (listener != null) {
								listener.onFinish(communityList);
							}
						}
					} else {
						// A login code triggers popupLogin, and the listener is left waiting with
						// no result.
						if((Integer.parseInt(resultStr) >= 9001 && Integer.parseInt(resultStr) <= 9006) || Integer.parseInt(resultStr) == 16){
							// Toke失效或被踢需要重新登录
							popupLogin();
						}else{
							if (listener != null) {
								listener.onFailed(reason);
							}
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					// The same two failure messages are used as in the other requests, so callers
					// cannot tell these endpoints apart from the text.
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}

		});
	}

}
