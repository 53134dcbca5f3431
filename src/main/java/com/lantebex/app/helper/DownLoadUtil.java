/*
 * Opens a blocking HTTP connection with 15-second connect and read timeouts and returns the raw
 * body stream only on status 200. Closing that stream is left to the caller, and any IOException
 * or other status yields null.
 */
package com.lantebex.app.helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载（在后台线程调用）
 */
public class DownLoadUtil {

	private static final int TIMEOUT = 15 * 1000;

	/** 打开地址的输入流，失败或非 200 返回 null */
	public static InputStream inputStreamFromURL(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
