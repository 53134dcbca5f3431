/*
 * Wraps a set of card-related server endpoints behind asynchronous calls that report results
 * through listener callbacks. Each public method builds form parameters, appends a token from
 * TokenHelper to the endpoint, logs the URL without that token, and posts it through
 * AsyncHttpServiceHelper with an inline JsonHttpResponseHandler. Every success handler reads
 * "result" and "reason" first. A result of "0" means success: the named payload key is then
 * deserialized with the inherited gson into entity types and passed to onFinish. Any other result,
 * a missing payload, a parse exception or a transport failure goes to onFailed, with either the
 * server's reason or a localized resource string. The only exception is the login-code branch of
 * getCardInfo.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardListResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.entity.TopSearchResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own and relies on context, gson and popupLogin inherited from
 * BaseService, so each call keeps its state in local variables and in its own handler instance.
 */
public class CardService extends BaseService {
	
	/**
	 * The context passed to BaseService is used later for token lookup and for resolving the
	 * localized failure strings inside the callbacks.
	 */
	public CardService(Context context) {
		super(context);
	}
	
	/** 获取会员卡列表
	 * - 【功能描述】获取会员卡列表
	 * - 【URL】http://{serverurl}/api/v1/membercard/cardlist
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 */
	public void getCardList(final GetOneRecordListener<List<CardListResp>> listener){
		// Sends an empty parameter set, so the only thing that selects the cards is the token
		// appended to the URL.
		RequestParams params = new RequestParams();
		String auth = "";
		// A failing token fetch is swallowed, and the request still goes out with auth left at its
		// initial value.
		try {
			auth = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}
		
		// The token is concatenated straight after the path and no separator is added here, so any
		// separator has to come from the string that FetchToken returns.
		String url = "http://web.cardservice.example/api/v1/membercard/cardlist"+auth;
		// 不记录URL中的token
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		// The post is asynchronous: getCardList returns at once, and the listener is called later
		// from one of the overridden handler methods.
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("ender", response.toString());
					// Both keys are read before branching, so a response missing either one makes
					// get throw a JSONException, which the catch reports as json_analysis_wrong
					// rather than as a server failure.
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(msg.equalsIgnoreCase("0")){
						List<CardListResp> cardlist = null;
						// An absent or JSON-null CardList is reported with the connection-wrong
						// string, not the server reason. The early return skips the null check
						// below.
						if (!response.isNull("CardList")) {
							JSONArray cardlistjson = response.getJSONArray("CardList");
							Type cardType = new TypeToken<List<CardListResp>>() {}.getType();
							// The anonymous TypeToken captures the full generic type
							// List<CardListResp>, so Gson builds typed items instead of generic
							// maps.
							cardlist = gson.fromJson(cardlistjson.toString(), cardType);
						}else {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
							}
							return;
						}
						
						// An empty array still reaches onFinish as an empty list. The reason
						// branch only covers a null result from gson.
						if(cardlist != null){
							if(listener != null){
								listener.onFinish(cardlist);
							}
						}else{
							if(listener != null){
								listener.onFailed(reason);
							}
						}
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			// In loopj, this overload is used when the failed response body parsed as a JSON
			// object or when there was no body. It always reports the timeout string, whatever the
			// statusCode.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			// This overload receives a failure whose body was plain text. It is always reported as
			// the connection-wrong string.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	}
	
	/** 通过bid和cid获取数据
	 * - 【功能描述】根据bid和cid获取企业详细信息
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】bid, cid
	 */
	public void getBizCard(String bid, String cid, final GetOneRecordListener<CardStoreResp> listener){
		RequestParams params = new RequestParams();
		// bid and cid are sent together as form fields, and the response is expected to describe a
		// single store.
		params.put("bid", bid);
		params.put("cid", cid);
		String auth = "";
		try {
			// This method and the other endpoints below use FetchKaKaToolToken. getCardList,
			// searchStore and topSearch use FetchToken(context, true) instead, so the choice of
			// helper decides which credential each endpoint receives.
			auth = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardservice.example/v1/bizstore/get4Open"+auth;
		// Cutting auth.length() characters off the end logs only the bare endpoint. For example, a
		// 60-character URL with a 12-character token logs its first 48 characters.
		Log.i("getBizCard", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("getBizCard", response.toString());
					
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					// Uses equals where the other methods use equalsIgnoreCase. For the digit
					// string "0" the two give the same answer.
					if(msg.equals("0")){
						// A missing or null info object yields the connection-wrong string, not
						// the reason. No return is needed because nothing follows this branch.
						if (!response.isNull("info")) {
							JSONObject cardstoreJson = response.getJSONObject("info");
							Type cardstoreType = new TypeToken<CardStoreResp>() {}.getType();
							CardStoreResp csr = gson.fromJson(cardstoreJson.toString(), cardstoreType);
							if(listener != null){
								listener.onFinish(csr);
							}
						}else {
							if (listener != null) {
								listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
							}
						}
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	}
	
	/** 获取会员卡促销信息
	 * - 【功能描述】获取企业相关的会员卡促销信息
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】bid 企业id
	 * - 		                    last_datetime, last_id 分页参数，后续值应设为返回值中的last_datetime, last_id
	 * - 		                    limits 每页记录数
	 */
	public void getSalesPromotionList(String bid,String last_datetime, String last_id, String limits, final GetListListener<SalesPromotionListResp> listener){
		// Pagination cursor: later pages pass in the last_datetime and last_id that the previous
		// onFinish delivered, and limits sets the page size.
		RequestParams params = new RequestParams();
		params.put("last_datetime", last_datetime);
		params.put("last_id", last_id);
		params.put("limits", limits);
		params.put("bid", bid);
		String auth = "";
		try {
			auth = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		
		String url = "https://api.cardservice.example/v1/bizmessage/getonlinecardmsg2"+auth;
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("ender", response.toString());
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(msg.equalsIgnoreCase("0")){
						// Unlike getCardList, CardList is required here. If it is missing, or if
						// last_id or last_datetime is missing, the call throws and the caller gets
						// json_analysis_wrong.
						JSONArray cardinfojson = response.getJSONArray("CardList");
						// These locals shadow the method parameters. The values forwarded to
						// onFinish are the new cursor from the server, not the values that were
						// sent.
						String last_id 			= response.get("last_id").toString();
						String last_datetime	= response.get("last_datetime").toString();
						
						Type cardType = new TypeToken<List<SalesPromotionListResp>>() {}.getType();
						List<SalesPromotionListResp> list = gson.fromJson(cardinfojson.toString(), cardType);
						if(list != null){
							Log.i("ender", "lastid = "+last_id);
							if(listener != null){
								// The listener receives the page plus the cursor to pass into the
								// next getSalesPromotionList call.
								listener.onFinish(list, last_datetime, last_id);
							}
						}else{
							if(listener != null){
								listener.onFailed(reason);
							}
						}
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	
	}
	
	/** 获取某个会员卡详细信息
	 * - 【功能描述】根据会员卡ID号，获取会员卡详细信息
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】cardID：String 会员卡号码；cardType：String 会员卡类型
	 */
	public void getCardInfo(String cardid, String cardtype, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		// The form keys sent are cardID and cardType, while the Java parameters are named in
		// lowercase.
		params.put("cardID", cardid);
		params.put("cardType", cardtype);

		String auth = "";
		try {
			auth = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}

		String url = "https://api.cardservice.example/v1/membercard/getcardinfo" + auth;
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("------------------------------->>>" + response.toString());
				try {
					Log.i("ender", response.toString());
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (msg.equalsIgnoreCase("0")) {
						// Card is mandatory: getJSONObject throws if it is absent or null, which
						// sends the caller json_analysis_wrong.
						JSONObject cardinfojson = response.getJSONObject("Card");
						Type cardType = new TypeToken<CardResp>() {}.getType();
						CardResp ch = gson.fromJson(cardinfojson.toString(), cardType);
						
						// bizswitch is optional. When it is absent or JSON null, bizSwitchResp
						// stays null and is passed to onFinish that way, so the listener must
						// accept null as its second argument.
						BizSwitchResp bizSwitchResp = null;
						if (!response.isNull("bizswitch")) {
							JSONObject bizswitchjson = response.getJSONObject("bizswitch");
							Type bizswitchType = new TypeToken<BizSwitchResp>() {}.getType();
							bizSwitchResp = gson.fromJson(bizswitchjson.toString(), bizswitchType);
						}
						
						// branch is optional in the same way, and a missing branch list arrives at
						// onFinish as a null third argument rather than an empty list.
						List<SubBranchListResp> subBranchLists = null;
						if (!response.isNull("branch")) {
							JSONArray branchJsonArray = response.getJSONArray("branch");
							Type branchType = new TypeToken<List<SubBranchListResp>>() {}.getType();
							subBranchLists = gson.fromJson(branchJsonArray.toString(), branchType);
						}				

						// Only the Card object decides success. The two optional results are
						// passed through without any check.
						if (ch != null) {
							if (listener != null) {
								listener.onFinish(ch, bizSwitchResp, subBranchLists);
							}
						} else {
							if (listener != null) {
								listener.onFailed(reason);
							}
						}
					} else {
						//弹出登录
						if (Integer.parseInt(msg) >= 9001 && Integer.parseInt(msg) <= 9006 || Integer.parseInt(msg) == 16) {
							// Because && binds tighter than ||, the test is: result between 9001
							// and 9006 inclusive, or exactly 16. Such a result calls popupLogin,
							// and the listener hears nothing. For example, "9003" and "16" take
							// this path, while "9007" falls through to onFailed with the reason. A
							// non-numeric result makes parseInt throw, which the catch turns into
							// json_analysis_wrong.
							popupLogin();
						} else {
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
		});

	}
	
	/** 获取积分消费记录
	 * - 【功能描述】获取积分消费记录列表
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】last_datetime, last_id  分页参数，后续值应设为返回值中的last_datetime, last_id
	 * - 		                    limits  每页记录数
	 * - 		                    bid       企业id
	 * - 		                    cid
	 */
	public void getPointConsumeList(String bid, String last_datetime, String last_id, String limits, String cid, 
			final GetListListener<PointConsumeListResp> listener){
		// Sends cid in addition to the paging fields and bid, so the records are narrowed by both
		// identifiers.
		RequestParams params = new RequestParams();
		params.put("last_datetime", last_datetime);
		params.put("last_id", last_id);
		params.put("limits", limits);
		params.put("bid", bid);
		params.put("cid", cid);
		String auth = "";
		try {
			auth = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardservice.example/v1/pointstransaction/trslist"+auth;
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("ender", response.toString());
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(msg.equalsIgnoreCase("0")){
						// Records come under "data" here, not "CardList". The data, last_id and
						// last_datetime keys are all required, and any missing key ends in
						// json_analysis_wrong.
						JSONArray trsinfojson = response.getJSONArray("data");
						String last_id 			= response.get("last_id").toString();
						String last_datetime	= response.get("last_datetime").toString();
						// The TypeToken again keeps the element type, so each array entry becomes
						// a PointConsumeListResp.
						Type trsType = new TypeToken<List<PointConsumeListResp>>() {}.getType();
						List<PointConsumeListResp> list = gson.fromJson(trsinfojson.toString(), trsType);
						if(list != null){
							Log.i("ender", last_id);
							if(listener != null){
								Log.i("ender", last_id);
							}
							listener.onFinish(list, last_datetime, last_id);
						}else{
							if(listener != null){
								listener.onFailed(reason);
							}
						}
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	}
	
	/** 获取现金消费记录
	 * - 【功能描述】获取现金消费记录列表
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】last_datetime, last_id 分页参数，后续值应设为返回值中的last_datetime, last_id
	 * - 		                    limits  每页记录数
	 * - 		                    bid       企业id
	 */
	public void getConsumeList(String bid, String last_datetime, String last_id, String limits, 
			final GetListListener<ConsumeListResp> listener){
		// Same paging contract as getPointConsumeList, without cid.
		RequestParams params = new RequestParams();
		params.put("last_datetime", last_datetime);
		params.put("last_id", last_id);
		params.put("limits", limits);
		params.put("bid", bid);
		String auth = "";
		try {
			auth = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardservice.example/v1/transaction/trslist"+auth;
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("ender", response.toString());
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(msg.equalsIgnoreCase("0")){
						// Reads the same "data" and cursor keys as the points list, but
						// deserializes them as ConsumeListResp items.
						JSONArray cinfojson = response.getJSONArray("data");
						String last_id 			= response.get("last_id").toString();
						String last_datetime	= response.get("last_datetime").toString();
						
						Type trsType = new TypeToken<List<ConsumeListResp>>() {}.getType();
						List<ConsumeListResp> list = gson.fromJson(cinfojson.toString(), trsType);
						if(list != null){
							Log.i("ender", last_id);
							if(listener != null){
								// The returned last_datetime and last_id are the values to send
								// with the next page request.
								listener.onFinish(list, last_datetime, last_id);
							}
						}else{
							if(listener != null){
								listener.onFailed(reason);
							}
						}
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	}
	
	/** 删除消费记录
	 * - 【功能描述】删除消费记录
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】
	 * - 		                    tid
	 */
	public void removeConsumeRecord(String tid,
			final PostRecordResponseListener listener){
		RequestParams params = new RequestParams();
		// The only field sent is tid, which identifies the record to delete.
		params.put("tid", tid);
		String auth = "";
		try {
			auth = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		
		String url = "https://api.cardservice.example/v1/transaction/delete"+auth;
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("ender", response.toString());
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					// A successful delete carries no payload. The listener gets the localized
					// delete_success string as its message instead of any server text.
					if(msg.equalsIgnoreCase("0")){
						if(listener != null){
							listener.onFinish(context.getResources().getString(R.string.delete_success));
						}
						
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	}
	
	/** 搜索店铺
	 * - 【功能描述】搜索企业
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】skeys 搜索关键字；last_id分页；pagesize 每页大小
	 * 							response中 list返回 搜索到的企业列表； last_id 用于获取下一页
	 */
	public void searchStore(String last_id, String pagesize, String skeys, 
			final GetListListener<CardStoreResp> listener){
		// Search pages use only last_id and pagesize. There is no datetime cursor, and skeys
		// carries the search keywords.
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		params.put("skeys", skeys);
		String auth = "";
		try {
			auth = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}

		String url = "http://web.cardservice.example/api/v1/membercard/search"+auth;
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("ender", response.toString());
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(msg.equalsIgnoreCase("0")){
						List<CardStoreResp> searchstorelist = null;
						// Shadows the parameter of the same name. It stays null only on the
						// early-return path, where it is never used.
						String last_id = null;
						// If list is missing, the server reason is reported and the method
						// returns. When list is present, last_id is required too, and get throws
						// if it is absent.
						if (!response.isNull("list")) {
							JSONArray searchjson = response.getJSONArray("list");
							last_id 			= response.get("last_id").toString();
							Type searchType = new TypeToken<List<CardStoreResp>>() {}.getType();
							searchstorelist = gson.fromJson(searchjson.toString(), searchType);
						}else {
							if (listener != null) {
								listener.onFailed(reason);
							}
							return;
						}
						
						if(searchstorelist != null){
							if(listener != null){
								// The literal "0" fills the last_datetime slot of GetListListener
								// because search has no datetime cursor. Callers paging through
								// search results should reuse only the third argument.
								listener.onFinish(searchstorelist, "0", last_id);
							}
						}else{
							if(listener != null){
								listener.onFailed(reason);
							}
						}
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	}
	
	/** 获取搜索关键字热度
	 * - 【功能描述】获取搜索关键字热度
	 * - 【请求方式】POST
	 * - 【安全验证】token验证
	 * - 【请求参数】limits 一共需要多少条关键字
	 */
	public void topSearch(String limits, final GetOneRecordListener<List<TopSearchResp>> listener){
		// limits gives the number of keywords to request and is sent as a string form field.
		RequestParams params = new RequestParams();
		params.put("limits", limits);
		String auth = "";
		try {
			auth = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}

		String url = "http://web.cardservice.example/api/v1/membercard/topsearch"+auth;
		Log.i("ender", url.substring(0, url.length() - auth.length()));
		AsyncHttpServiceHelper.post(url,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The response is logged before the try block, so the logging runs even when
				// parsing later fails.
				Log.i("ender", response.toString());
				try{
					
					String msg = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(msg.equalsIgnoreCase("0")){
						List<TopSearchResp> searchlist = null;
						// Same shape as getCardList, except that a missing list reports the server
						// reason instead of the connection-wrong string.
						if (!response.isNull("list")) {
							JSONArray searchjson = response.getJSONArray("list");
							Type searchType = new TypeToken<List<TopSearchResp>>() {}.getType();
							searchlist = gson.fromJson(searchjson.toString(), searchType);
						}else {
							if (listener != null) {
								listener.onFailed(reason);
							}
							return;
						}
						
						// An empty list array still produces an empty list for onFinish. Only a
						// null result from gson goes to the reason branch.
						if(searchlist != null){
							if(listener != null){
								listener.onFinish(searchlist);
							}
						}else{
							if(listener != null){
								listener.onFailed(reason);
							}
						}
					}else{
						if(listener != null){
							listener.onFailed(reason);
						}
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			
			}
			
			// Failure handling matches every other method here: the timeout string in this
			// overload, and the connection-wrong string in the text-body overload below.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
			});
		
	}
}
