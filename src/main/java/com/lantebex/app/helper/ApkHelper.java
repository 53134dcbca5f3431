/*
 * Downloads an update package into the cache directory and then opens the system installer on it.
 * showDownloadDialog reads the saved URL, shows a progress dialog that runs from 0 to 100 and
 * cannot be cancelled, and passes a file handler to AsyncHttpServiceHelper.post. The handler's
 * callbacks share the progressDialog field: progress updates it, and success or failure dismisses
 * it and sets it to null, then installs or shows a toast.
 */
package com.lantebex.app.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.zhb.activity.R;

import org.apache.http.Header;

import java.io.File;

/**
 * 下载新版本安装包（地址为 UpdateVersionHelper 保存的 ClientUrlPath），显示进度，下载完成后打开安装界面。
 */
public class ApkHelper {

	/**
	 * The same file name is reused for every download in the chosen directory.
	 */
	private static final String APK_NAME = "update.apk";

	private final Context context;
	private ProgressDialog progressDialog;

	public ApkHelper(Context context) {
		this.context = context;
	}

	/** 显示下载进度框并开始下载 */
	public void showDownloadDialog() {
		String url = SharePreferenceHelper.getStringValue(context, SharePreferenceHelper.CLIENTURLPATH);
		// A missing or empty URL shows the failure toast and returns before any dialog is created.
		if (StringUtils.isEmpty(url)) {
			ToastHelper.showMsg(context, context.getString(R.string.apk_download_failed), false);
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(R.string.apk_downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Setting the dialog as not cancelable keeps it on screen until the success or failure
		// callback dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// getExternalCacheDir can return null when external storage is unavailable, so the code
		// falls back to the internal cache directory.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		final File apk = new File(dir, APK_NAME);
		AsyncHttpServiceHelper.post(url, new RequestParams(), new FileAsyncHttpResponseHandler(apk) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (totalSize > 0 && progressDialog != null) {
					// The 100L makes the multiply a long so large files do not overflow int. For
					// example, 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
					// The totalSize > 0 check skips the update when the length is unknown, which
					// also avoids dividing by zero.
					progressDialog.setProgress((int) (bytesWritten * 100L / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				dismiss();
				install(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				dismiss();
				ToastHelper.showMsg(context, context.getString(R.string.apk_download_failed), false);
			}
		});
	}

	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Setting the field to null makes any late onProgress call skip its update through the
		// null check.
		progressDialog = null;
	}

	/** 打开系统安装界面 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
		// not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
