/*
 * Asks the version endpoint for the latest release, using the query from FetchToken without the
 * token fields. It compares the returned versionid with the number stored under LocalVersionNum.
 * When the server's number is higher, it saves the new number and file path to preferences,
 * reports through the listener and shows an upgrade dialog. The public isShowing flag is true from
 * the moment that dialog is shown until one of its buttons is pressed.
 */
package com.lantebex.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.VersionResp;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdateVersionHelper {
	private Context context;
	/**
	 * Set by showUpgrade and cleared only in its two button handlers; nothing in this class reads
	 * it.
	 */
	public Boolean isShowing = false;
	public UpdateVersionHelper(Context ctx) {
		context = ctx;
	}
	//版本更新
	public  void checkUpdate(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		String getParamString = "";
		try{
			// If building the query throws, getParamString stays empty and the request is still
			// sent without the common parameters.
			getParamString = TokenHelper.FetchToken(context,false);
		} catch (Exception e ) {}
		String requestUrl = "http://api.service.example/api/v1/version/ver"+getParamString;
		Log.i("checkUpdate",requestUrl);
		AsyncHttpServiceHelper.post(requestUrl , params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.e("checkUpdate", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){
						JSONObject data = response.getJSONObject("data");
						Gson gson = new Gson();
						Type mType = new TypeToken<VersionResp>() {}.getType();
						VersionResp resp = gson.fromJson(data.toString(), mType);
						if( resp != null ) {
							// A non-numeric versionid throws here and lands in the outer catch,
							// which reports onFailed.
							int newVersionNum = Integer.parseInt(resp.getVersionid());
							// Used when LocalVersionNum is missing or not an integer: against this
							// default, a server versionid of 105 counts as newer while 99 does
							// not.
							int versionNum = 100;
							try {
								versionNum = Integer.parseInt(SharePreferenceHelper.getStringValue(context, "LocalVersionNum") );
							} catch (Exception e) { 
								e.printStackTrace();
								Log.e("Update", "int解析错误"+e.getLocalizedMessage());
							}
							//返回版本号大于当前版本号弹出框
							if( versionNum < newVersionNum ){
								Log.e("Update", "has new one");
								// Both values are in preferences before onFinish runs and before
								// the dialog appears, so they are already set when any button is
								// pressed.
								SharePreferenceHelper.setStringValue(context, "ServerVersionNum", String.valueOf(newVersionNum) );
								SharePreferenceHelper.setStringValue(context, "ClientUrlPath", resp.getFilepath() );
								String title = context.getResources().getString(R.string.new_version)+resp.getVersion();
								String content = resp.getLog();
								if( listener!=null )
									listener.onFinish(context.getResources().getString(R.string.vision_findnew ));
								showUpgrade(title,content);
							} else {
								if( listener!=null )
									listener.onFailed(context.getResources().getString(R.string.present_new_version));
							}
						}
					} else {
						if( listener!=null )
                            listener.onFailed(context.getResources().getString(R.string.present_new_version));
					}
				} catch (Exception e) {
					// Missing result, reason or data keys, data Gson cannot map, and number parse
					// errors all end here with the same present_new_version message used for a
					// non-zero result.
					Log.e("Update", "json解析错误"+e.getLocalizedMessage());
					if( listener!=null )
						listener.onFailed(context.getResources().getString(R.string.present_new_version));
				}
			}
			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	super.onFailure(statusCode, headers, throwable, errorResponse);
            	// Only the JSONObject failure overload is handled; it reports the
            	// network_connections_timeout string.
            	if( listener!=null ) 
            		listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
            }
		});
	}
	
	/**
	 * 如果存在新版本，跳转查看
	 */
	public void showUpgrade(String title,String content) {
		// context must be able to host a dialog, such as an Activity; title and content come
		// straight from the server response.
		isShowing = true;
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title)
		.setMessage(content)
		.setPositiveButton(context.getResources().getString(R.string.vision_update), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("upgrade dialog", "jump to service");
						// The update button hands off to ApkHelper's download dialog and clears
						// the flag after that call returns.
						ApkHelper helper = new ApkHelper(context);
						helper.showDownloadDialog();
						isShowing = false;
					}
				})
		.setNegativeButton(context.getResources().getString(R.string.vision_cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isShowing = false;
					}
				});
		AlertDialog alertDialog = b.create();
		// Touching outside would close the dialog without running either button handler, which
		// would leave isShowing true.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
