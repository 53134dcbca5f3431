// Stand-in for ShareSDK's one-click share: shows the share's title and text in a dialog; its share button calls the app's listener.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

	private PlatformListFakeActivity.OnShareButtonClickListener listener;
	private boolean sso = true;
	private String title, titleUrl, text, url, comment, site, siteUrl;

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
		this.listener = listener;
	}

	public void disableSSOWhenAuthorize() {
		sso = false;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share: " + title + " | " + text + " | " + url + " | " + titleUrl + " | " + comment
				+ " | " + site + " | " + siteUrl + " | sso " + sso);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setNegativeButton(android.R.string.cancel, null).create();
		// Where ShareSDK shows a grid of platforms and shares to them, this button only hands the
		// listener a fixed one-item list holding a name, and nothing is shared.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					List<Object> platforms = new ArrayList<Object>();
					platforms.add("ShortMessage");
					listener.onClick(dialog.getButton(DialogInterface.BUTTON_POSITIVE), platforms);
				}
			}
		});
		dialog.show();
	}
}
