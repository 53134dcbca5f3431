/*
 * Fetches advertisements, paged notices, home modules and the "more" module list from the API.
 * Every method follows one path: business fields go in the POST form body, FetchToken(context,
 * true) supplies the signed query string, the URL is logged with the token value masked, and the
 * JSON reply is sent to a GetOneRecordListener. The context and gson fields and popupLogin come
 * from BaseService. A result of "0" leads to onFinish, result codes 9001 to 9006 and 16 call
 * popupLogin without any listener call, and anything else leads to onFailed, including parse
 * errors and transport failures.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.MoreMenuEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.zhb.activity.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdCustomService extends BaseService {

	public AdCustomService(Context context) {
		super(context);
	}
	
	/**
	 * Posts ownerid and delivers the "adv" array of the reply as a list of AllNewBulletin.
	 */
	public void getAllBulltin(String ownerid,final GetOneRecordListener<List<AllNewBulletin>> listener){
		RequestParams params = new RequestParams();
		params.put("ownerid", ownerid);
		String getParamString = "";
		try{
			// If this throws, getParamString stays empty and the post goes out with no query
			// string at all.
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception e ) {
		}
		String requestUrl = "http://api.service.example/api/v1/notice/getadv"+getParamString;
		// The regex replaces everything after token= up to the next '&' or the end, so
		// "&token=3f2a&x=1" is logged as "&token=***&x=1"; the other query fields are logged as
		// they are.
		Log.i("NOTICE_GETADV",requestUrl.replaceAll("token=[^&]*", "token=***"));
		AsyncHttpServiceHelper.post(requestUrl ,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("NOTICE_GETADV", response.toString());
					// get throws when result or reason is absent; the catch below reports that as
					// json_analysis_wrong.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){
						JSONArray allnewbulletinJson = response.getJSONArray("adv"); 
						Type allnewbulletinType = new TypeToken<List<AllNewBulletin>>(){}.getType();
						// An empty JSON array gives an empty list, which is not null and so still
						// goes to onFinish.
						List<AllNewBulletin>  allNewBulletins = gson.fromJson(allnewbulletinJson.toString(), allnewbulletinType);
						if( allNewBulletins != null ) {
							if( listener != null ) 
								listener.onFinish(allNewBulletins);
						}else{
							if( listener != null ) 
								listener.onFailed(reason);
						}
					}
					else if ( (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006) || Integer.parseInt(result) == 16 ) {
						// Reached when result parses to 9001 to 9006 or to 16. For example, "9003"
						// comes here, "5" goes to onFailed(reason), and a non-numeric value such
						// as "err" throws NumberFormatException into the catch below.
						popupLogin();
					}
					else{
						if(listener != null)
							listener.onFailed(reason);
					}
				} catch (Exception e) {
					if( listener != null )
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}
			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	// The JSONObject overload handles failures whose body parsed as JSON or was
            	// absent; the String overload below handles a body that was not JSON, so the
            	// listener gets one of two different messages.
            	super.onFailure(statusCode, headers, throwable, errorResponse);
            	if( listener!=null ) 
            		listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	// The body was text rather than JSON, so network_connections_wrong is reported
            	// instead.
            	super.onFailure(statusCode, headers, responseString, throwable);
            	if(listener != null)
            		listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
            }
		});
	}
	
	/**
	 * Same flow as getAllBulltin; it adds skip and limit to the form body as given and reads the
	 * "notice" array.
	 */
	public void getNoticeList(String ownerid,String skip, String limit,final GetOneRecordListener<List<AllNewBulletin>> listener){
		RequestParams params = new RequestParams();
		params.put("ownerid", ownerid);
		params.put("skip", skip);
		params.put("limit", limit);
		String getParamString = "";
		try{
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception e ) {
		}
		String requestUrl = "http://api.service.example/api/v1/notice/getnotice"+getParamString;
		Log.i("NOTICE_GETNOTICE",requestUrl.replaceAll("token=[^&]*", "token=***"));
		AsyncHttpServiceHelper.post(requestUrl ,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("NOTICE_GETNOTICE", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){
						// Only the key differs from getAllBulltin; a reply without "notice" throws
						// JSONException and reports json_analysis_wrong.
						JSONArray allnewbulletinJson = response.getJSONArray("notice"); 
						Type allnewbulletinType = new TypeToken<List<AllNewBulletin>>(){}.getType();
						List<AllNewBulletin>  allNewBulletins = gson.fromJson(allnewbulletinJson.toString(), allnewbulletinType);
						if( allNewBulletins != null ) {
							if( listener != null ) 
								listener.onFinish(allNewBulletins);
						}else{
							if( listener != null ) 
								listener.onFailed(reason);
						}
					}
					else if ( (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006) || Integer.parseInt(result) == 16 ) {
						// This path makes no listener call, so a caller waiting on onFinish or
						// onFailed gets neither.
						popupLogin();
					}
					else{
						if(listener != null)
							listener.onFailed(reason);
					}
				} catch (Exception e) {
					if( listener != null )
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}
			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	super.onFailure(statusCode, headers, throwable, errorResponse);
            	if( listener!=null ) 
            		listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	super.onFailure(statusCode, headers, responseString, throwable);
            	if(listener != null)
            		listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
            }
		});
	}
	
	/**
	 * Asks for up to limit home modules; unlike the other methods, it caches a successful list
	 * before notifying the listener.
	 */
	public void getHomeModule(String limit,final GetOneRecordListener<List<MenuItemEntity>> listener){
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		String getParamString = "";
		try{
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception e ) {
			
		}
		String requestUrl = "http://api.service.example/api/v1/module/get"+getParamString;
		Log.i("getHomeModule",requestUrl.replaceAll("token=[^&]*", "token=***"));
		AsyncHttpServiceHelper.post(requestUrl,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("getHomeModule", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){
						JSONArray homeModuleJson = response.getJSONArray("list");
						Type homeModuleType = new TypeToken<List<MenuItemEntity>>(){}.getType();
						List<MenuItemEntity>  menuItemEntities = gson.fromJson(homeModuleJson.toString(), homeModuleType);
						if( menuItemEntities != null ) {
							// Saved before the listener check, so the stored copy is refreshed
							// even when no listener is passed; an empty list is saved too.
							SharePreferenceHelper.saveHomeModule(context, menuItemEntities);
							if( listener!=null ) 
								listener.onFinish(menuItemEntities);
						}else{
							if( listener!=null ) 
								listener.onFailed(reason);
						}
					} else if ( (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006) || Integer.parseInt(result) == 16 ) {
						popupLogin();
					}else{
			            if(listener != null)
			            	listener.onFailed(reason);
					}
				} catch (Exception e) {
					if( listener != null )
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}
			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	super.onFailure(statusCode, headers, throwable, errorResponse);
            	if( listener!=null ) 
            		listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	super.onFailure(statusCode, headers, responseString, throwable);
            	if(listener != null)
            		listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
            }
		});
	}
	
	/**
	 * Sends no form fields, only the signed query string, and reads the "list" array into
	 * MoreMenuEntity objects; the result is not cached.
	 */
	public void getMoreModule(final GetOneRecordListener<List<MoreMenuEntity>> listener){
		RequestParams params = new RequestParams();
		String getParamString = "";
		try{
			getParamString = TokenHelper.FetchToken(context, true);
		} catch (Exception e ) {
			
		}
		String requestUrl = "http://api.service.example/api/v1/module/more"+getParamString;
		Log.i("getMoreModule",requestUrl.replaceAll("token=[^&]*", "token=***"));
		AsyncHttpServiceHelper.post(requestUrl,params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					Log.i("getMoreModule", response.toString());
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){
						JSONArray moreModuleJson = response.getJSONArray("list");
						Type moreModuleType = new TypeToken<List<MoreMenuEntity>>(){}.getType();
						// Uses the inherited gson instance, so the parse follows whatever
						// configuration BaseService gave it.
						List<MoreMenuEntity>  moreMenuEntities = gson.fromJson(moreModuleJson.toString(), moreModuleType);
						if( moreMenuEntities != null ) {
							if( listener!=null ) 
								listener.onFinish(moreMenuEntities);
						} else {
							if( listener!=null )
								listener.onFailed(reason);
						}
					} else if ( (Integer.parseInt(result) >= 9001 && Integer.parseInt(result) <= 9006) || Integer.parseInt(result) == 16 ) {
						// Same code range as the other three methods; all four copies must change
						// together if the range changes.
						popupLogin();
					} else {
						if(listener != null)
			            	listener.onFailed(reason);
					}
				} catch (Exception e) {
					// An exception thrown inside the listener's onFinish also lands here and
					// produces a second callback, to onFailed.
					if( listener != null )
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}
			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	super.onFailure(statusCode, headers, throwable, errorResponse);
            	if( listener!=null ) 
            		listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	super.onFailure(statusCode, headers, responseString, throwable);
            	// The last fallback, for a failure body that is not JSON, as in the other three
            	// methods.
            	if(listener != null)
            		listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
            }
		});
	}
}
