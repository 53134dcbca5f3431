package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 商户 WiFi：向所连 WiFi 网关(wifidog)认证本机，再按网关编号查商户、登记用户、判定会员。
 */
public class WifiDogService extends BaseService {
	private static final String TAG = "WifiDogService";
	/** WiFi 网关的认证地址 */
	public static final String WIFIDOG_AUTH_URL = "http://gateway.wifidog.example:2060/wifidog/appauth";
	/** 按网关编号查商户 */
	public static final String WIFIDOG_BID_URL = Constant.BaseKaKaTool + "wifidog/getbidbymac";
	/** 在网关所属商户登记用户 */
	public static final String WIFIDOG_REGIST_URL = Constant.BaseKaKaTool + "wifidog/registuser";

	public WifiDogService(Context context) {
		super(context);
	}

	/**
	 * 网关认证。应答能解析时回调 onFinish(是否成功, 网关编号 gw_id, 提示 message)，
	 * 网络不通（不在商户 WiFi 下）回调 onFailed。
	 */
	public void appAuthWiFi(String cid, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		Log.i(TAG, WIFIDOG_AUTH_URL);
		AsyncHttpServiceHelper.post(WIFIDOG_AUTH_URL, params, new AsyncHttpServiceHelper.ResultHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// 网关的失败应答也带 gw_id，照样交给调用方
				String result = response.optString("result");
				if (!"0".equals(result) && response.has("gw_id")) {
					if (listener != null) {
						listener.onFinish(Boolean.FALSE, response.optString("gw_id"), response.optString("reason"));
					}
					return;
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				String gw_id = response.isNull("gw_id") ? "" : response.getString("gw_id");
				String message = response.isNull("message") ? reason : response.getString("message");
				if (listener != null) {
					listener.onFinish(Boolean.TRUE, gw_id, message);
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
	 * 按网关编号查所属商户，成功时回调商户 bid
	 */
	public void getWifiBidByMac(String mac, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.kakaUrl(context, WIFIDOG_BID_URL), params, new AsyncHttpServiceHelper.ResultHandler(this) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				String bid = response.isNull("bid") ? "" : response.getString("bid");
				if (listener != null) {
					listener.onFinish(bid);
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
	 * 在网关所属商户登记当前用户
	 */
	public void getWifiRegistUser(String mac, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.kakaUrl(context, WIFIDOG_REGIST_URL), params, new AsyncHttpServiceHelper.ResultHandler(this) {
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

	/**
	 * 判定是否为商户会员（不是则由服务器发卡）。成功时回调 onFinish(isnew, 商户会员卡)，
	 * isnew 为 "1" 表示本次新成为会员。
	 */
	public void checkIfMember(String bid, final GetTwoRecordListener<String, CardStoreResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.kakaUrl(context, Constant.CHECK_IF_MEMBER_URL), params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						String isnew = response.isNull("isnew") ? "0" : response.get("isnew").toString();
						Type type = new TypeToken<CardStoreResp>() {
						}.getType();
						CardStoreResp card = gson.fromJson(response.getJSONObject("info").toString(), type);
						if (listener != null) {
							listener.onFinish(isnew, card);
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
