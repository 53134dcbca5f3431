/*
 * Sends every service request through one shared AsyncHttpClient, rewriting the host from a system
 * property before sending. The URL builders append a key from TokenHelper and leave it empty on
 * any exception. postSimple, postList and postInfo cover the common reply shapes. ResultHandler
 * reads result and reason, sends login errors to the service's popupLogin, and turns parse and
 * network errors into fixed resource messages.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import org.apache.http.Header;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有接口请求的唯一出口：一个共用的 AsyncHttpClient，回调回到发起请求的线程。
 * 设置了系统属性 weitown.server（如 http://127.0.0.1:18080）时，请求地址的 scheme 和 host(:port)
 * 换成它，路径与参数不变；未设置时地址原样发出。
 */
public class AsyncHttpServiceHelper {
	private static final String TAG = "AsyncHttpServiceHelper";
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Set once when the class loads, this timeout applies to every request on the shared
		// client.
		client.setTimeout(15 * 1000);
	}

	public static RequestHandle post(String url, ResponseHandlerInterface responseHandler) {
		return client.post(serverUrl(url), responseHandler);
	}

	public static RequestHandle post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return client.post(serverUrl(url), params, responseHandler);
	}

	/** 不带 token 的地址（BaseUrl 主机：注册、登录、找回密码） */
	static String publicUrl(Context context, String baseUrl) {
		String key = "";
		try {
			// Any exception from TokenHelper leaves key empty, so the bare base URL is sent and
			// the request still goes out.
			key = TokenHelper.FetchToken(context, false);
		} catch (Exception e) {
		}
		Log.i(TAG, baseUrl);
		return baseUrl + key;
	}

	/** 带 token 的地址（BaseUrl 主机） */
	static String tokenUrl(Context context, String baseUrl) {
		String key = "";
		try {
			key = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}
		Log.i(TAG, baseUrl);
		return baseUrl + key;
	}

	/** BaseKaKaTool 主机的地址 */
	static String kakaUrl(Context context, String baseUrl) {
		String key = "";
		try {
			key = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		Log.i(TAG, baseUrl);
		return baseUrl + key;
	}

	/** 只回报成功文字或失败原因的请求 */
	static void postSimple(BaseService service, String url, RequestParams params, final String succString,
			final PostRecordResponseListener listener) {
		post(url, params, new ResultHandler(service) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				if (listener != null) {
					listener.onFinish(succString);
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

	/** 应答 list 为 type 所指列表的请求，没有 list 时回调空列表 */
	static <T> void postList(final BaseService service, String url, RequestParams params, final Type type,
			final GetOneRecordListener<List<T>> listener) {
		post(url, params, new ResultHandler(service) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				// list starts empty, so a missing or JSON-null list gives an empty list, never
				// null. type must describe a List of T because Gson cannot recover T through
				// erasure.
				List<T> list = new ArrayList<T>();
				if (!response.isNull("list")) {
					list = service.gson.fromJson(response.getJSONArray("list").toString(), type);
				}
				if (listener != null) {
					listener.onFinish(list);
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

	/** 应答 info 为 cls 对象的请求，没有 info 时回调 null */
	static <T> void postInfo(final BaseService service, String url, RequestParams params, final Class<T> cls,
			final GetOneRecordListener<T> listener) {
		post(url, params, new ResultHandler(service) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				T info = null;
				if (!response.isNull("info")) {
					// A missing or JSON-null info reaches the listener as null.
					info = service.gson.fromJson(response.getJSONObject("info").toString(), cls);
				}
				if (listener != null) {
					listener.onFinish(info);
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

	/** 按 weitown.server 替换地址的 scheme 和 host(:port) */
	static String serverUrl(String url) {
		String server = System.getProperty("weitown.server");
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = url.length();
		// The host part ends at the first '/', '?' or '#' after "://". If none exists, the whole
		// rest is host and only the server string is returned.
		for (int i = start + 3; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		server = server.trim();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	/**
	 * 新服务共用的应答处理，与各服务的写法一致：result 为 "0" 时交给 onResult；
	 * 9001-9006 与 16 弹出登录；其它 result 以 reason 回调 onFailed；解析出错、网络错误用固定提示。
	 */
	static abstract class ResultHandler extends JsonHttpResponseHandler {
		/**
		 * The service supplies the context for message resources and popupLogin for expired
		 * sessions.
		 */
		private final BaseService service;

		ResultHandler(BaseService service) {
			this.service = service;
		}

		/** result 为 "0" 时调用 */
		abstract void onResult(JSONObject response, String reason) throws Exception;

		abstract void onFailed(String message);

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				Log.i(TAG, response.toString());
				// get throws when result or reason is absent, which ends in the catch and reports
				// the parse-error message even for status 200.
				String result = response.get("result").toString();
				String reason = response.get("reason").toString();
				if (result.equalsIgnoreCase("0")) {
					// Exceptions from onResult are caught below and reported as a parse error. In
					// the next branch parseInt throws for a non-numeric result, which also ends in
					// the parse-error message. Codes 9001 to 9006 and 16 call popupLogin without
					// calling onFailed, so the caller's listener gets no callback.
					onResult(response, reason);
				} else if (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006 || Integer.parseInt(result) == 16) {
					// Token失效或被踢需要重新登录
					service.popupLogin();
				} else {
					onFailed(reason);
				}
			} catch (Exception e) {
				// 数据解析出现问题
				onFailed(service.context.getResources().getString(R.string.json_analysis_wrong));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Which failure overload runs depends on how JsonHttpResponseHandler parsed the error
			// body. Both report only a fixed message, so the status code and body never reach the
			// listener.
			onFailed(service.context.getResources().getString(R.string.network_connections_timeout));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			onFailed(service.context.getResources().getString(R.string.network_connections_wrong));
		}
	}
}
