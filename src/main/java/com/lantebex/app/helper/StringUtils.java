/*
 * Provides blank checks that treat whitespace-only text as empty, email and 11-digit mobile
 * validators, an image-extension test, and placeholder substitution in web addresses from the
 * saved account and token. The validators trim before matching, so surrounding spaces are
 * accepted.
 */
package com.lantebex.app.helper;

import android.content.Context;

import com.lantebex.app.entity.Account;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** null、空串或只有空白时为 true */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.toString().trim().length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/** 以常见图片后缀结尾（可带查询串）的地址或文件名 */
	public static boolean isImageUrl(String url) {
		if (isEmpty(url)) {
			return false;
		}
		String u = url.trim().toLowerCase();
		int q = u.indexOf('?');
		// The condition q > 0 leaves a string that starts with '?' unchanged. "a.PNG?v=2" is
		// lowercased and cut to "a.png", which matches.
		if (q > 0) {
			u = u.substring(0, q);
		}
		return u.endsWith(".jpg") || u.endsWith(".jpeg") || u.endsWith(".png")
				|| u.endsWith(".gif") || u.endsWith(".bmp") || u.endsWith(".webp");
	}

	public static boolean checkEmail(String email) {
		return isNotEmpty(email) && EMAIL.matcher(email.trim()).matches();
	}

	/** 11 位、以 1 开头的手机号 */
	public static boolean checkPhoneNumberValid(String mobile) {
		return isNotEmpty(mobile) && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * 替换网页地址中的参数占位符：{ownerid} 小区编号，{bid} 商户编号，{cid} 用户编号，
	 * {mobile} 手机号，{token} 登录令牌。未登录时用户相关的占位符替换为空。
	 */
	public static String replaceParams(Context context, String url, String ownerid, String bid) {
		if (isEmpty(url)) {
			return "";
		}
		String cid = "";
		String mobile = "";
		Account account = SharePreferenceHelper.GetAccount(context);
		if (account != null) {
			cid = nullToEmpty(account.getCid());
			mobile = nullToEmpty(account.getMobile());
		}
		String token = nullToEmpty(SharePreferenceHelper.getToken(context));
		// String.replace changes every occurrence. For example, "x?bid={bid}" with bid "12" gives
		// "x?bid=12", and a null bid gives "x?bid=".
		return url.replace("{ownerid}", nullToEmpty(ownerid))
				.replace("{bid}", nullToEmpty(bid))
				.replace("{cid}", cid)
				.replace("{mobile}", mobile)
				.replace("{token}", token);
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
