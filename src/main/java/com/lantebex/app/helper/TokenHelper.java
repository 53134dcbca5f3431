/*
 * Builds the query string that is appended to API URLs. It carries the device id from preferences,
 * the version code, the platform and app id resources, the manufacturer, "Android" plus the OS
 * release, and the fixed ct value. FetchToken can also add cid, a timestamp and an MD5 signature
 * over cid, the stored token and the timestamp. FetchKaKaToolToken instead sends the stored token
 * itself, URL-encoded. Both apply the same character escaping at the end.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.os.Build;

import com.lantebex.app.entity.Account;
import com.lantebex.zhb.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenHelper {
    /**
     * Returns a string that starts with '?', ready to append to a base URL; isCarryToken chooses
     * whether cid, timestamp and the signed token are added.
     */
    public static String FetchToken(Context ctx, boolean isCarryToken) throws UnsupportedEncodingException {
    	String result = "";
		//公共参数
        //设备标识
        String device = SharePreferenceHelper.getStringValue(ctx, "mDeviceID");
        //手机客户端的版本号
        String ver = String.valueOf(VersionHelper.getVersionCode(ctx));
        //手机平台
        String platform = ctx.getString(R.string.kakatool_app_platform);
        //手机型号
        String model = Build.MANUFACTURER;
        //手机系统版本
        String sdkver = "Android" + Build.VERSION.RELEASE;
        //客户端接口编码
        String appid = ctx.getString(R.string.kakatool_app_id);
        //token加密方式:c
        String ct = "c";
        //业务参数
        //客户编码
        String cid;
        //时间戳
        String timestamp;
        //安全参数
        String tokenUrl;
        if( isCarryToken ){//为需携带token的接口
	        String token = SharePreferenceHelper.getToken(ctx);
	        Account account = SharePreferenceHelper.GetAccount(ctx);
	        if (account != null){
	        	cid = account.getCid();
	        }else {
	        	// With no saved account, cid is empty, so the signature becomes md5(token +
	        	// timestamp) and the query carries an empty cid= field.
	        	cid = "";
	        }
	        timestamp = String.valueOf(DateUtils.getCurrentDate());
	        // Only the hash goes into the query, never the raw token; the three values are joined
	        // in this order with no separator.
	        tokenUrl = md5(cid + token + timestamp);
	        result = "?device=" + device +
	                "&ver=" + ver +
	                "&platform=" + platform +
	                "&model=" + model +
	                "&sdkver=" + sdkver +
	                "&appid=" + appid +
	                "&ct=" + ct +
	                "&cid=" + cid +
	                "&timestamp=" + timestamp +
	                "&token=" + tokenUrl;
        } else {
        	result = "?device=" + device +
	                "&ver=" + ver +
	                "&platform=" + platform +
	                "&model=" + model +
	                "&sdkver=" + sdkver +
	                "&appid=" + appid +
	                "&ct=" + ct;
        }
        // Only space, double quote and braces are escaped, e.g. a manufacturer "A B" becomes
        // model=A%20B; no other character is changed.
        return result.toString().replace(" ", "%20").replace("\"", "%22").replace("{","%7b").replace("}","%7d");
    }
    
    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes of s (16 bytes, two digits
     * each).
     */
    public static String md5(String s) {
        try {
          MessageDigest digest = MessageDigest.getInstance("MD5");
          byte[] bytes = digest.digest(s.getBytes("UTF-8"));
          StringBuilder hash = new StringBuilder(bytes.length * 2);
          for (byte b : bytes) {
            // toHexString drops leading zeros, so bytes below 0x10 get a padding 0: byte 5 gives
            // "05", and byte -1 (255 after masking) gives "ff".
            if ((b & 0xFF) < 0x10)
              hash.append("0");
            hash.append(Integer.toHexString(b & 0xFF));
          }
          return hash.toString();
        } catch (NoSuchAlgorithmException e) {
          throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }
    public static String FetchKaKaToolToken(Context ctx) throws UnsupportedEncodingException {
    	String result = "";
		//公共参数
        //设备标识
        String device = SharePreferenceHelper.getStringValue(ctx, "mDeviceID");
        //手机客户端的版本号
        String ver = String.valueOf(VersionHelper.getVersionCode(ctx));
        //手机平台
        String platform = ctx.getString(R.string.kakatool_app_platform);
        //手机型号
        String model = Build.MANUFACTURER;
        //手机系统版本
        String sdkver = "Android" + Build.VERSION.RELEASE;
        String token = SharePreferenceHelper.getToken(ctx);
        //客户端接口编码
        String appid = ctx.getString(R.string.kakatool_app_id);
        // URLEncoder turns spaces into '+' and escapes braces and quotes itself, so the replace
        // calls at the end no longer touch the token; "a b{" becomes "a+b%7B". If encoding throws,
        // the unencoded token is kept.
        try {
        	String url = URLEncoder.encode(token,"utf-8");
        	token = url;
        } catch (Exception e) {
        	
        }
        //token加密方式:c
        String ct = "c";
        result = "?device=" + device +
                "&ver=" + ver +
                "&platform=" + platform +
                "&model=" + model +
                "&sdkver=" + sdkver +
                "&appid=" + appid +
                "&token="+token +
                "&ct=" + ct;
        return result.toString().replace(" ", "%20").replace("\"", "%22").replace("{","%7b").replace("}","%7d");
    }
}
