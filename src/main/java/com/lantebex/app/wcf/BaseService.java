/*
 * Base for the service classes: holds the Context and a per-instance Gson that subclasses use to
 * parse responses. popupLogin shows an expiry toast and asks the main activity to open login, but
 * only when the "login_error" preference equals 1.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.Gson;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.zhb.activity.WeiTownApplication;

public class BaseService {
	public Context context;
	public final Gson gson = new Gson();
	public BaseService(Context context) {
		this.context = context;
	}
	//弹出登录dialog
	public void popupLogin(){
		if (SharePreferenceHelper.getIntValue(context, "login_error") == 1) {
			// 提示登录过期
			ToastHelper.showMsg(context, "登录信息已经过期，请重新登录", false);
			WeiTownApplication.getInstance().mainActivity.popupLogin();
		}
	}

}
