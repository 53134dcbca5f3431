/*
 * Registers, checks and removes this device's push token with the backend for the logged-in
 * account. Each method first requires SharePreferenceHelper.IsLogin and a stored Account, then
 * pairs the account's cid with the device id saved under the "mDeviceID" preference. If any of
 * these checks fails, the method returns without a request or any listener callback. Registering
 * and checking post to the message center with the FetchKaKaToolToken string appended, while
 * unregistering posts to the community logout endpoint with the FetchToken string. Replies use the
 * same result/reason scheme as the other services, with 9001 to 9006 and 16 routed to popupLogin
 * instead of the listener.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviceService extends BaseService {

	public DeviceService(Context context) {
		super(context);
	}

	/**
	 * 注册设备令牌
	 * @param listener
	 */
	public void registerDeviceToken(final PostRecordResponseListener listener) {
		if(SharePreferenceHelper.IsLogin(context)){

			Log.i("device", "registerDeviceToken");

			final Account mAccount = SharePreferenceHelper.GetAccount(context);
			if (mAccount != null) {
				String cid = mAccount.getCid();
				// The pushtoken field is filled from the device id stored under mDeviceID.
				String IMEI = SharePreferenceHelper.getStringValue(context, "mDeviceID");
				Log.i("device", "cid:" + cid + ",IMEI:" + IMEI);
			
				if (cid != null && IMEI != null && !StringUtils.isEmpty(cid) || !StringUtils.isEmpty(IMEI)) {
					// The fields are MemberIDType fixed to "cid", objid set to the account cid,
					// pushtoken set to the stored device id, and type set to the constant "5".
					// checkDevice sends the identical four fields, so a change here should be
					// mirrored there.
					final RequestParams params = new RequestParams();
					params.put("MemberIDType", "cid");
					params.put("objid", cid);
					params.put("pushtoken", IMEI);
					params.put("type", "5");
					String regDeviceURL = "";
					try {
						// An exception leaves the string empty, and the bare path is posted.
						regDeviceURL = TokenHelper.FetchKaKaToolToken(context);
					} catch (Exception e) {

					}
					
					String regDevicePath = "https://api.msgcenter.example/v1/pushtoken/regtoken";
					regDeviceURL = regDevicePath + regDeviceURL;
					// the token query is kept out of the log
					Log.i("device", regDevicePath);

					AsyncHttpServiceHelper.post(regDeviceURL, params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers,
											response);
									try {
										Log.i("http", response.toString());
										String result = response.get("result")
												.toString();
										String reason = response.get("reason")
												.toString();
										// Success reports a fixed message; the server's reason is
										// used only for failure codes.
										if (result.equalsIgnoreCase("0")) {

											if (listener != null) {
												listener.onFinish("注册设备成功");
											}
										} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {					
											popupLogin();
										} else {
											if (listener != null) {
												listener.onFailed(reason);
											}
										}
									} catch (Exception e) {
										// Also reached when result is non-numeric, since parseInt
										// throws inside the try.
										if (listener != null) {
											listener.onFailed(context
													.getResources().getString(
															R.string.json_analysis_wrong));
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									// A failed request with a JSON body maps to the timeout text
									// regardless of status code; a non-JSON body goes to the next
									// overload.
									if (listener != null) {
										listener.onFailed(context
												.getResources()
												.getString(
														R.string.network_connections_timeout));
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									super.onFailure(statusCode, headers,
											responseString, throwable);
									if (listener != null) {
										listener.onFailed(context
												.getResources()
												.getString(
														R.string.network_connections_wrong));
									}
								}

							});
				 
				}
			}
		}
	}

	/**
	 * 撤销设备令牌
	 * @param listener
	 */
	public void unregisterDeviceToken(final PostRecordResponseListener listener) {
		if(SharePreferenceHelper.IsLogin(context)){ 
			Account mAccount = SharePreferenceHelper.GetAccount(context);
			if (mAccount != null) {
				String cid = mAccount.getCid();
				String IMEI = SharePreferenceHelper.getStringValue(context, "mDeviceID");
				Log.i("device", cid + "IMEI:" + IMEI);
				// Unlike registration, this check rejects only null, so an empty cid or device id
				// still sends a request.
				if (cid != null && IMEI != null) {
					// Only MemberIDType and objid are sent; pushtoken and type are left out.
					final RequestParams params = new RequestParams();
					params.put("MemberIDType", "cid");
					params.put("objid", cid); 
					String regDeviceURL = "";

					try {
						// The community host gets the FetchToken string, as in ComplaintService,
						// not the message-center token used by the other two methods here.
						regDeviceURL = TokenHelper.FetchToken(context, true);
					} catch (Exception e) {

					}
					String regDevicePath = "https://community.example/api/v1/user/logout";
					regDeviceURL=  regDevicePath + regDeviceURL;
					// the token query is kept out of the log
					Log.i("http", regDevicePath);					 
					AsyncHttpServiceHelper.post(regDeviceURL, params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers,
											response);
									try {
										Log.i("http", response.toString());
										String result = response.get("result")
												.toString();
										String reason = response.get("reason")
												.toString();
										if (result.equalsIgnoreCase("0")) {

											if (listener != null) {
												// Success reports a fixed message rather than the
												// server reason.
												listener.onFinish("撤销设备成功");
											}
										} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {					
											popupLogin();
										} else {
											if (listener != null) {
												listener.onFailed(reason);
											}
										}
									} catch (Exception e) {
										if (listener != null) {
											listener.onFailed(context
													.getResources().getString(
															R.string.json_analysis_wrong));
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									if (listener != null) {
										listener.onFailed(context
												.getResources()
												.getString(
														R.string.network_connections_timeout));
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									super.onFailure(statusCode, headers,
											responseString, throwable);
									if (listener != null) {
										listener.onFailed(context
												.getResources()
												.getString(
														R.string.network_connections_wrong));
									}
								}

							});
				 
				}
			}
		}
	}

	/**
	 * 检验设备令牌
	 * @param listener
	 */
	public void checkDevice(final PostRecordResponseListener listener) {
		if(SharePreferenceHelper.IsLogin(context)){ 
			Account mAccount = SharePreferenceHelper.GetAccount(context);
			if (mAccount != null) {
				String cid = mAccount.getCid();
				String IMEI = SharePreferenceHelper.getStringValue(context, "mDeviceID");
				Log.i("device", cid + " IMEI:" + IMEI);
				// This is the same null-only check as in unregisterDeviceToken.
				if (cid != null && IMEI != null) {

					final RequestParams params = new RequestParams();
					params.put("MemberIDType", "cid");
					params.put("objid", cid);
					params.put("pushtoken", IMEI);
					params.put("type", "5");
					String regDeviceURL = "";

					try {
						regDeviceURL = TokenHelper.FetchKaKaToolToken(context);
					} catch (Exception e) {

					}
					// Posts to the check endpoint with the same four fields that registration
					// sends.
					String regDevicePath = "https://api.msgcenter.example/v1/pushtoken/checktoken";
					regDeviceURL=  regDevicePath + regDeviceURL;
					// the token query is kept out of the log
					Log.i("http", regDevicePath);					 
					AsyncHttpServiceHelper.post(regDeviceURL, params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers,
											response);
									Log.i("http", response.toString());

									try {
										String result = response.get("result")
												.toString();
										String reason = response.get("reason")
												.toString();
										if (result.equalsIgnoreCase("0")) {
											// With result "0", the r field decides the outcome. An
											// r of "1" (case-insensitive) reports onFinish with a
											// fixed message, and any other value, such as "0",
											// reports onFailed with the server reason. getString
											// throws when r is absent, so such a reply reaches the
											// catch and is reported as json_analysis_wrong.
											String r = response.getString("r");
											if (r != null) {
												if (r.equalsIgnoreCase("1")) {
													if (listener != null) {
														listener.onFinish("设备重复登陆");
													}
												} else {
													if (listener != null) {
														listener.onFailed(reason);
													}
												}
											} else {
												if (listener != null) {
													listener.onFailed(reason);
												}
											}
												
										} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {					
											popupLogin();
										} else {
											if (listener != null) {
												listener.onFailed(reason);
											}
										}
									} catch (Exception e) {
										// Covers missing result, reason or r fields and
										// non-numeric result codes alike.
										if (listener != null) {
											listener.onFailed(context
													.getResources().getString(
															R.string.json_analysis_wrong));
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									if (listener != null) {
										listener.onFailed(context
												.getResources()
												.getString(
														R.string.network_connections_timeout));
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									super.onFailure(statusCode, headers,
											responseString, throwable);
									if (listener != null) {
										listener.onFailed(context
												.getResources()
												.getString(
														R.string.network_connections_wrong));
									}
								}

							});
				  
				}
			}
		}
	}
}
