/*
 * Sends account requests through AsyncHttpServiceHelper and reports either a fixed success text or
 * the failure reason to the caller's listener. Requests before login build their address with
 * publicUrl, requests for a logged-in user use tokenUrl, and the avatar upload appends the
 * KaKaTool token itself. Login and registration go through postLogin, which counts a reply as
 * success only when it has both token and info and then persists them through saveLogin. Mobile
 * and profile updates call saveLogin directly and accept replies that lack either field.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AccountUpdateRequest;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户：验证码、注册、登录、密码、手机号和个人资料。
 * 登录和注册成功时保存应答里的账户(info)和 token，之后的请求由 TokenHelper 带上它们。
 */
public class AccountService extends BaseService {
	private static final String TAG = "AccountService";

	public AccountService(Context context) {
		super(context);
	}

	/** 保存应答中的账户(info)，有 token 时一并保存 */
	private void saveLogin(JSONObject response) throws Exception {
		if (!response.isNull("token")) {
			SharePreferenceHelper.updateToken(response.getString("token"), context);
		}
		if (!response.isNull("info")) {
			Type type = new TypeToken<Account>() {
			}.getType();
			Account account = gson.fromJson(response.getJSONObject("info").toString(), type);
			SharePreferenceHelper.saveAccount(context, account);
		}
	}

	/** 登录类请求：成功时保存账户与 token */
	private void postLogin(String url, RequestParams params, final String succString,
			final PostRecordResponseListener listener) {
		AsyncHttpServiceHelper.post(url, params, new AsyncHttpServiceHelper.ResultHandler(this) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				// A result of "0" without token or info is reported as a failure with the server's
				// reason, so nothing is saved and the listener never sees success.
				if (response.isNull("token") || response.isNull("info")) {
					onFailed(reason);
					return;
				}
				saveLogin(response);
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

	/**
	 * 获取注册/更换手机号用的短信验证码
	 */
	public void getSMSCode(String mobile, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// The success text is fixed on the client side; the server's reason is shown only when the
		// request fails.
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_SENDSMSCODE), params, "验证码已发送", listener);
	}

	/**
	 * 收不到短信时再次获取验证码
	 */
	public void getSMSVerfyCode(String mobile, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_SMSVERFYCODE), params, "验证码已发送", listener);
	}

	/**
	 * 校验短信验证码
	 */
	public void getCheckSMSCheckCode(String mobile, String code, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_SMS_CHECKCODE_URL), params, "验证成功", listener);
	}

	/**
	 * 注册，成功即登录
	 */
	public void Reg(String password, String mobile, String realname, String gender, String birthday,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("realname", realname);
		params.put("gender", gender);
		params.put("birthday", birthday);
		postLogin(AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_REG), params, "注册成功", listener);
	}

	/**
	 * 手机号密码登录
	 */
	public void Login(String mobile, String password, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		postLogin(AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_LOGIN), params, "登录成功", listener);
	}

	/**
	 * 第三方账号登录
	 */
	public void colorLogin(String username, String password, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		postLogin(AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_COLOR_LOGIN), params, "登录成功", listener);
	}

	/**
	 * 邀请码登录
	 */
	public void invitationCodeLogin(String code, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		postLogin(AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_CODE_LOGIN), params, "登录成功", listener);
	}

	/**
	 * 找回密码：获取验证码
	 */
	public void getForgetSMSCode(String mobile, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_FORGET_PSW_URL), params, "验证码已发送", listener);
	}

	/**
	 * 找回密码：凭验证码设置新密码
	 */
	public void getForgetPassword(String code, String mobile, String password,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("mobile", mobile);
		params.put("password", password);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.publicUrl(context, Constant.ACCOUNT_HOME_FORGET_PSW_URL), params, "密码重置成功", listener);
	}

	/**
	 * 修改密码
	 */
	public void getResetPassword(String oldpassword, String newpassword, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("oldpassword", oldpassword);
		params.put("newpassword", newpassword);
		// This request uses tokenUrl, while the forgot-password flow above uses publicUrl.
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.tokenUrl(context, Constant.ACCOUNT_RESET_PSW_URL), params, "修改密码成功", listener);
	}

	/**
	 * 更换手机号，成功后保存应答中的账户
	 */
	public void updateMobile(String mobile, String code, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.tokenUrl(context, Constant.ACCOUNT_UPDATEMOBILE_URL), params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						// Unlike postLogin, a reply missing token or info still counts as success,
						// and saveLogin stores whichever part is present.
						saveLogin(response);
						if (listener != null) {
							listener.onFinish("手机号码修改成功");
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
	 * 修改个人资料：提交 AccountUpdateRequest 的各字段，成功后保存应答中的账户
	 */
	public void update(AccountUpdateRequest request, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		// Gson serializes the request and only primitive fields become form parameters. Nested
		// objects and arrays are dropped, and null fields are not sent because Gson omits nulls by
		// default.
		JsonObject fields = gson.toJsonTree(request).getAsJsonObject();
		for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
			if (field.getValue().isJsonPrimitive()) {
				// getAsString turns numbers and booleans into text, so 3 becomes "3" and true
				// becomes "true".
				params.put(field.getKey(), field.getValue().getAsString());
			}
		}
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.tokenUrl(context, Constant.ACCOUNT_UPDATE_URL), params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						saveLogin(response);
						if (listener != null) {
							listener.onFinish("保存成功");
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
	 * 上传头像，成功时回调新头像地址
	 */
	public void updateAccountIcon(String path, final GetOneRecordListener<String> listener) {
		RequestParams params = new RequestParams();
		// An empty path sends the request with no avatar part. A path whose file cannot be opened
		// fails at once with a local message and sends nothing.
		if (StringUtils.isNotEmpty(path)) {
			try {
				// Putting a File into RequestParams makes loopj send the request as a multipart
				// upload.
				params.put("avatar", new File(path));
			} catch (FileNotFoundException e) {
				if (listener != null) {
					listener.onFailed("获取图片失败");
				}
				return;
			}
		}
		String key = "";
		try {
			// A failure to fetch the KaKaTool token is ignored, and the address is sent with an
			// empty key.
			key = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		Log.i(TAG, Constant.ACCOUNT_UPDATE_ICON_URL);
		// The address is built here rather than through kakaUrl, with the same shape: the constant
		// followed by the key.
		AsyncHttpServiceHelper.post(Constant.ACCOUNT_UPDATE_ICON_URL + key, params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						// getString throws when iconurl is absent, and ResultHandler turns that
						// into the parse-error message.
						String iconurl = response.getString("iconurl");
						if (listener != null) {
							listener.onFinish(iconurl);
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
