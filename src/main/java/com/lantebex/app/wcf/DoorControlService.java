/*
 * Wraps the door-access endpoints: community list, grant-right check, application and
 * authorization lists and histories, applying, approving, authorizing, cancelling, door info from
 * a QR code, and opening a door. Every call builds RequestParams, takes its URL from
 * AsyncHttpServiceHelper.tokenUrl and posts asynchronously, so results arrive only through the
 * listener. Two private helpers cover the shared response shapes: postSimple hands back the
 * server's reason, and postRecordList parses the list field into the element type named by a
 * TypeToken. Every callback checks the listener for null, so a caller may pass null to ignore the
 * outcome.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.AuthorizationHistoryListResp;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.DoorInfoResp;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.constant.Constant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 门禁：开门、门禁信息、授权与申请。地址后接 FetchToken(context, true) 的参数。
 */
public class DoorControlService extends BaseService {

	public DoorControlService(Context context) {
		super(context);
	}

	/** 成功时回调服务器的 reason */
	private void postSimple(String url, RequestParams params, final GetOneRecordListener<String> listener) {
		// Unlike AsyncHttpServiceHelper.postSimple, which is given a fixed success text by its
		// caller, this passes on whatever reason the server sent, so apply and the authorize calls
		// surface server wording.
		AsyncHttpServiceHelper.post(url, params, new AsyncHttpServiceHelper.ResultHandler(this) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				if (listener != null) {
					listener.onFinish(reason);
				}
			}

			@Override
			void onFailed(String message) {
				if (listener != null) {
					listener.onFailed(message);
				}
			}
		});
	}

	/** 应答 list 为 type 所指列表（授权/申请记录或历史记录）的请求 */
	private <T> void postRecordList(String url, RequestParams params, final Type type,
			final GetMutilResultListener<T> listener) {
		AsyncHttpServiceHelper.post(url, params, new AsyncHttpServiceHelper.ResultHandler(this) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				// Starts empty so an absent or JSON-null list field gives the listener an empty
				// list instead of null; for example, a response with list null yields onFinish
				// with an empty list and the reason.
				List<T> list = new ArrayList<T>();
				if (!response.isNull("list")) {
					// The Type comes from a TypeToken at the call site because erasure leaves T
					// unknown here; the assignment is unchecked, so a token that does not match T
					// is not caught at this point.
					list = gson.fromJson(response.getJSONArray("list").toString(), type);
				}
				if (listener != null) {
					listener.onFinish(list, reason);
				}
			}

			@Override
			void onFailed(String message) {
				if (listener != null) {
					listener.onFailed(message);
				}
			}
		});
	}

	/**
	 * 用户所在（可授权）的小区
	 */
	public void getCommunityList(final GetOneRecordListener<List<CommunityAllResp>> listener) {
		// Same CommunityAllResp list shape as the HomeService community calls, but from
		// COMMUNITYLIST_URL and with no request parameters.
		AsyncHttpServiceHelper.postList(this, AsyncHttpServiceHelper.tokenUrl(context, Constant.COMMUNITYLIST_URL), new RequestParams(),
				new TypeToken<List<CommunityAllResp>>() {
				}.getType(), listener);
	}

	/**
	 * 是否有授权权限，回调 "1" 为有
	 */
	public void isGranted(final GetOneRecordListener<String> listener) {
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.tokenUrl(context, Constant.AUTHORIZATION_IS_GRANTED), new RequestParams(),
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						// A missing or null isgranted falls back to "0"; any present value is
						// turned into text, so a numeric 1 and a string "1" both reach the
						// listener as "1".
						String isgranted = response.isNull("isgranted") ? "0" : response.get("isgranted").toString();
						if (listener != null) {
							listener.onFinish(isgranted);
						}
					}

					@Override
					void onFailed(String message) {
						if (listener != null) {
							listener.onFailed(message);
						}
					}
				});
	}

	/**
	 * 我的申请列表（我是申请人/被授权人）
	 */
	public void getApplyHistoryList(final GetMutilResultListener<AuthorizationListResp> listener) {
		// Application and authorization lists share AuthorizationListResp and postRecordList; they
		// differ only in endpoint.
		postRecordList(AsyncHttpServiceHelper.tokenUrl(context, Constant.APPLY_HISTORY_LIST), new RequestParams(),
				new TypeToken<List<AuthorizationListResp>>() {
				}.getType(), listener);
	}

	/**
	 * 我的授权列表（我是授权人：待批复的申请和我给出的授权）
	 */
	public void getAuthorizationList(final GetMutilResultListener<AuthorizationListResp> listener) {
		postRecordList(AsyncHttpServiceHelper.tokenUrl(context, Constant.AUTHORIZATION_LIST), new RequestParams(),
				new TypeToken<List<AuthorizationListResp>>() {
				}.getType(), listener);
	}

	/**
	 * 申请记录的历史
	 * @param cid 申请人
	 */
	public void getAppForHistoryList(String cid, final GetMutilResultListener<AuthorizationHistoryListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		postRecordList(AsyncHttpServiceHelper.tokenUrl(context, Constant.APPLYFOR_HISTORY_LIST), params,
				new TypeToken<List<AuthorizationHistoryListResp>>() {
				}.getType(), listener);
	}

	/**
	 * 授权记录的历史
	 */
	public void getAuthorizationHistoryList(String bid, String toid, String fromid,
			final GetMutilResultListener<AuthorizationHistoryListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("toid", toid);
		params.put("fromid", fromid);
		postRecordList(AsyncHttpServiceHelper.tokenUrl(context, Constant.AUTHORIZATION_HISTORY_LIST), params,
				new TypeToken<List<AuthorizationHistoryListResp>>() {
				}.getType(), listener);
	}

	/**
	 * 向手机号对应的用户申请开门权限
	 */
	public void apply(String mobile, String memo, final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("memo", memo);
		// Success delivers the server's reason through the private postSimple rather than a fixed
		// message.
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.APPLY_APPLY1), params, listener);
	}

	/**
	 * 再次申请
	 * @param cid 被申请人
	 */
	public void reapply(String cid, String memo, final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		params.put("memo", memo);
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.APPLY_REAPPLY), params, listener);
	}

	/**
	 * 批复申请
	 * @param approve 1同意，2拒绝
	 */
	public void approveNew(String id, String bid, String approve, String usertype, String autype,
			String granttype, String starttime, String stoptime, String memo,
			final GetOneRecordListener<String> listener) {
		// All nine values pass through unchanged; this method checks neither approve nor the start
		// and stop times before sending.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("bid", bid);
		params.put("approve", approve);
		params.put("usertype", usertype);
		params.put("autype", autype);
		params.put("granttype", granttype);
		params.put("starttime", starttime);
		params.put("stoptime", stoptime);
		params.put("memo", memo);
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.APPLY_APPROVE), params, listener);
	}

	/**
	 * 按手机号授权
	 */
	public void authorizeNew(String mobile, String bid, String usertype, String granttype, String autype,
			String starttime, String stoptime, String memo, final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("bid", bid);
		params.put("usertype", usertype);
		params.put("granttype", granttype);
		params.put("autype", autype);
		params.put("starttime", starttime);
		params.put("stoptime", stoptime);
		params.put("memo", memo);
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.AUTHORIZATION_AUTHORIZE), params, listener);
	}

	/**
	 * 再次授权
	 * @param toid 被授权人
	 */
	public void reAuthorize(String toid, String bid, String usertype, String granttype, String autype,
			String starttime, String stoptime, String memo, final GetOneRecordListener<String> listener) {
		// Same fields as authorizeNew except that toid names the existing grantee in place of a
		// mobile number.
		RequestParams params = new RequestParams();
		params.put("toid", toid);
		params.put("bid", bid);
		params.put("usertype", usertype);
		params.put("granttype", granttype);
		params.put("autype", autype);
		params.put("starttime", starttime);
		params.put("stoptime", stoptime);
		params.put("memo", memo);
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.AUTHORIZATION_RE_AUTHORIZE), params, listener);
	}

	/**
	 * 取消授权
	 */
	public void cancelAuthorize(String id, final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		postSimple(AsyncHttpServiceHelper.tokenUrl(context, Constant.AUTHORIZATION_CANCEL), params, listener);
	}

	/**
	 * 门禁二维码对应的门禁信息
	 */
	public void getDoorInfo(String qrcode, final GetOneRecordListener<DoorInfoResp> listener) {
		RequestParams params = new RequestParams();
		params.put("qrcode", qrcode);
		// The DoorInfoResp class passed to postInfo is the type the listener receives.
		AsyncHttpServiceHelper.postInfo(this, AsyncHttpServiceHelper.tokenUrl(context, Constant.DOOR_GET_INFO), params, DoorInfoResp.class, listener);
	}

	/**
	 * 开门。result 为 "0"（已开门）和 "2306"（无权限等，reason 为提示）时回调
	 * onFinish(reason, result, communityid)，其它失败回调 onFailed(reason)。
	 */
	public void openDoor(String qrcode, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("qrcode", qrcode);
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.tokenUrl(context, Constant.DOOR_OPEN), params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					// Overrides the raw success callback so result 2306 is caught before the
					// inherited handling; optString yields empty text for absent fields, so a 2306
					// response lacking reason or communityid still calls onFinish with empty
					// strings.
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// 2306 也要交给调用方显示，其余交给共用处理
						if ("2306".equals(response.optString("result"))) {
							if (listener != null) {
								listener.onFinish(response.optString("reason"), "2306", response.optString("communityid"));
							}
							// Returning here keeps a 2306 response away from the inherited path,
							// so onResult never sees it.
							return;
						}
						// Every other result goes on to the inherited onSuccess; without this call
						// those responses would never reach the listener.
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						// Uses get rather than optString, so a response lacking result throws out
						// of onResult instead of reporting an empty code, while communityid falls
						// back to empty text.
						String result = response.get("result").toString();
						String communityid = response.isNull("communityid") ? "" : response.get("communityid").toString();
						if (listener != null) {
							listener.onFinish(reason, result, communityid);
						}
					}

					@Override
					void onFailed(String message) {
						if (listener != null) {
							listener.onFailed(message);
						}
					}
				});
	}
}
