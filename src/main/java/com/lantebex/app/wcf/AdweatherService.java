/*
 * Requests weather from the town service, either by community id or by coordinates, and delivers a
 * WeatherResp to a GetOneRecordListener. Both methods put their arguments into POST params, append
 * the token string from TokenHelper to the URL and send the request through
 * AsyncHttpServiceHelper. The JSON handler then checks the "result" code and parses the "weather"
 * object with the inherited gson. On success it caches the weather and its fetch time in shared
 * preferences and then calls the listener. Some result codes trigger the inherited login prompt
 * instead of a listener callback.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.WeatherResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdweatherService extends BaseService {
	public AdweatherService(Context context) {
		super(context);
	}

	/**
	 * 通过BID获取天气
	 * 
	 * @param bid
	 * @param listener
	 */
	public void getWeatherByCommunity(String bid,
			final GetOneRecordListener<WeatherResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		String getParamString = "";
		try {
			// If fetching the token throws, the exception is dropped and the request goes out with
			// no token suffix.
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}
		String requestUrl = "http://town-service.example/api/v1/weather/getbycommunity" + getParamString;
		// Removes the appended token string from the URL before logging so the token is not
		// written to the log.
		Log.i("getWeatherByCommunity", requestUrl.replace(getParamString, ""));
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("getWeatherByCommunity", response.toString());
						try {
							// Both "result" and "reason" must be present even on success; a
							// missing key makes get throw, and the catch reports "解析错误".
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								// 没有错
								JSONObject weatherJson = response.getJSONObject("weather");
								Type wearherType = new TypeToken<WeatherResp>() {
								}.getType();
								WeatherResp wearherresp = gson
										.fromJson(weatherJson.toString(),
												wearherType);
								if (wearherresp != null) {
									//成功后保存天气和缓存时间到本地
									SharePreferenceHelper.saveWeatherResp(context, wearherresp);
									SharePreferenceHelper.setLongValue(context, "WEITOWN_WEATHER_TIME", DateUtils.getCurrentDate());
									
									if (listener != null) {
										listener.onFinish(wearherresp);
									}
								} else {
									if (listener != null) {
										listener.onFailed(reason);
									}
								}
							} else {
								// Result codes 9001 through 9006 and 16 go to popupLogin and the
								// listener gets no callback. For example, "9003" prompts a login,
								// while "12" calls onFailed with the server's reason. A
								// non-numeric result other than "0" makes parseInt throw, which
								// ends in the parse-error callback.
								if ((Integer.parseInt(result) >= 9001 &&Integer.parseInt(result) <= 9006)||(Integer.parseInt(result)==16)) {
									// 弹出登录
									popupLogin();
								} else {
									if (listener != null) {
										listener.onFailed(reason);
									}
								}
							}				
							
						} catch (Exception e) {
							// Any exception while parsing, including a "weather" value that is not
							// an object or does not fit WeatherResp, is reported as "解析错误".
							if (listener != null) {
								listener.onFailed("解析错误");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Both failure overloads, one for a plain-text error body and one for a
						// JSON error body, report the same network-error string.
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_wrong));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_wrong));
						}
					}

				});
	}

	/**
	 * Follows the same flow as getWeatherByCommunity, but the server locates the weather from
	 * latitude and longitude passed as strings. The cache update and the login-code handling are
	 * identical.
	 */
	public void getWeather(String lat, String lng,
			final GetOneRecordListener<WeatherResp> listener) {
		RequestParams params = new RequestParams();
		params.put("latitude", lat);
		params.put("longitude", lng);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}
		String requestUrl = "http://town-service.example/api/v1/weather/get" + getParamString;
		// Logs only the coordinates and not the URL, so the token does not reach the log here
		// either.
		Log.i("getWeather", "lat = "+lat+", lng = "+lng);
		AsyncHttpServiceHelper.post(requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("getWeather", response.toString());
						try {
								String result = response.get("result")
										.toString();
								String reason = response.get("reason")
										.toString();
								if (result.equalsIgnoreCase("0")) {
									// 没有错
									JSONObject weatherJson = response.getJSONObject("weather");
									Type wearherType = new TypeToken<WeatherResp>() {}.getType();
									WeatherResp wearherresp = gson.fromJson(weatherJson.toString(), wearherType);
									
									if (wearherresp != null) {
										//成功后保存天气和缓存时间到本地
										SharePreferenceHelper.saveWeatherResp(context, wearherresp);
										SharePreferenceHelper.setLongValue(context, "WEITOWN_WEATHER_TIME", DateUtils.getCurrentDate());
										
										if (listener != null) {
											listener.onFinish(wearherresp);
										}
									} else {
										if (listener != null) {
											listener.onFailed(reason);
										}
									}
								} else {
									if ((Integer.parseInt(result) >= 9001 &&Integer.parseInt(result) <= 9006)||(Integer.parseInt(result)==16)) {
										// 弹出登录
										popupLogin();
									} else {
										if (listener != null) {
											listener.onFailed(reason);
										}
									}
								}									
							
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailed("解析错误");
							}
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

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connections_wrong));
						}
					}

				});
	}
}
