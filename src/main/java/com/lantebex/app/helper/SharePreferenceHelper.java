/*
 * Keeps app settings and cached server data in one private SharedPreferences file. Small getters
 * and setters wrap each single-value read or write. Each typed save/get pair turns an entity or
 * list into JSON with Gson and stores it as a string through setStringValue and getStringValue.
 * Most list caches add a user ID to their key so each user gets a separate entry, and saving null
 * writes an empty string that the matching getter turns into null. Card usage counts move between
 * the shared SortUtilHelper.map and a JSON string through simpleMapToJsonStr and getMapForJson.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.DoorInfoCacheResp;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.MoreMenuEntity;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.entity.WeatherResp;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Every member is static and every call takes a Context, so the preferences file is opened by name
 * on each call instead of being held in a field.
 */
public class SharePreferenceHelper {

	/**
	 * Name of the one preferences file that every accessor opens; values stored under another name
	 * would not be seen by any method here.
	 */
	public final static String SHAREPREFENCENAME = "WeiTown";
	public final static String Login_TOKEN = "WeiTown_Token";
	public final static String Login_Error = "login_error";
	public final static String latlng = "latlng";
	public final static String ISLOGINACTIVITY = "ISLOGINACTIVITY";
	public final static String WeiTown_Account = "WeiTown_Account";
	public final static String WEITOWN_REMEMBER = "WeiTown_Remember";
	public final static String WEITOWN_REMEMBER_ENTITY = "WeiTown_Remember_Entity";
	/**
	 * Keys from here on whose save/get methods take a userID are prefixes: the ID is appended, so
	 * this key with user "42" is stored as "WEITOWN_HOME_CARD_LIST42".
	 */
	public final static String WeiTown_home_card_list= "WEITOWN_HOME_CARD_LIST";
	public final static String WeiTown_weather_entity= "WEITOWN_WEATHER_ENTITY";
	public final static String WeiTown_Home_Module= "WEITOWN_HOME_MODULE";
	public final static String WeiTown_More_Module= "WEITOWN_MORE_MODULE";
	public final static String WeiTown_Bulltin_entity= "WEITOWN_BULLTIN_ENTITY";
	public final static String WeiTown_opendoor_community_list= "WEITOWN_OPENDOOR_COMMUNITY_LIST";
	public final static String WeiTown_authorization_community_list= "WEITOWN_AUTHORIZATION_COMMUNITY_LIST";
	public final static String WeiTown_current_community_entity= "WEITOWN_CURRENT_COMMUNITY_ENTITY";
	public final static String WeiTown_Msg_entity= "WEITOWN_MSG_ENTITY";
	public final static String WeiTown_STRING_entity= "WeiTown_STRING_entity";
	public final static String SURRUNTDING_HISTORY_KEY= "SURRUNTDING_HISTORY_KEY";
	public final static String WeiTown_RecommendCard_entity= "WeiTown_RecommendCard_entity";
	public final static String WeiTown_SearchCommunity_entity= "WeiTown_SearchCommunity_entity";
	public final static String WeiTown_DoorControl_entity= "WeiTown_DoorControl_entity";
	public final static String WeiTown_USEFREQUENCY_CARD= "WeiTown_Usefrequency_card";
	public final static String WeiTown_weather_time= "WEITOWN_WEATHER_TIME";
	public final static String WeiTown_RecommendCard_time= "WEITOWN_RECOMMENDCARD_TIME";
	public final static String FIRST_LOGIN_SUCCEED = "FIRST_LOGIN_SUCCEED";
    
    /**
     * 版本号
     */
    public static final String LOCALVERSIONNUM = "LocalVersionNum";
    
    /**
     * 服务器上文件名
     */
    public static final String CLIENTURLPATH = "ClientUrlPath";
    
    /**
     * 服务器上版本号
     */
    public static final String SERVERVERSIONNUM = "ServerVersionNum";
    
	/**
	 * 移动设备号
	 */
	public final static String mDeviceID = "mDeviceID";

	public final static String INTRO = "Wei_Town";

	/**
	 * Writes with commit(), which blocks until the value is on disk and returns whether that
	 * succeeded; a null context returns false without writing.
	 */
	public static Boolean setStringValue(Context context, String strKey, String strValue) {
		if (context == null) {
			return false;
		}
		// MODE_PRIVATE makes the file readable and writable only by this app.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(strKey, strValue);
		Boolean result = editor.commit();
		return result;
	}
	/**
	 * Returns "" both for a null context and for a missing key, so callers cannot tell the two
	 * cases apart.
	 */
	public static String getStringValue(Context context, String sKey) {
		if (context == null) {
			return "";
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		String id = "";
		id = sharedPreferences.getString(sKey, "");
		return id;
	}
	/**
	 * Same commit-and-report pattern as setStringValue, for int values such as the remember-me
	 * code.
	 */
	public static Boolean setIntValue(Context context, String strKey, int strValue) {
		if (context == null) {
			return false;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(strKey, strValue);
		Boolean result = editor.commit();
		return result;
	}

	/**
	 * A missing key and a null context both read as 0, which getRememberMe treats as the unset
	 * state.
	 */
	public static int getIntValue(Context context, String sKey) {
		int id = 0;
		if (context == null) {
			return id;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		id = sharedPreferences.getInt(sKey, 0);
		return id;
	}

	public static Boolean setLongValue(Context context, String strKey, Long strValue) {
		if (context == null) {
			return false;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(strKey, strValue);
		Boolean result = editor.commit();
		return result;
	}
	
	/**
	 * Uses -1 instead of 0 as the default for a missing value, so a stored 0 can still be told
	 * apart from no entry.
	 */
	public static Long getLongValue(Context context, String sKey) {
		long id = -1;
		if (context == null) {
			return id;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		id = sharedPreferences.getLong(sKey, -1);
		return id;
	}
	/**
	 * Same commit-and-report pattern as the other setters, for float values.
	 */
	public static Boolean setFloatValue(Context context, String strKey, Float strValue) {
		if (context == null) {
			return false;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(strKey, strValue);
		Boolean result = editor.commit();
		return result;
	}
	
	/**
	 * A missing key and a null context both read as 0.0.
	 */
	public static Float getFloatValue(Context context, String sKey) {
		Float id = (float)0.0;
		if (context == null) {
			return id;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHAREPREFENCENAME, Context.MODE_PRIVATE);
		id = sharedPreferences.getFloat(sKey, 0);
		return id;
	}
	
	 /**
	  * Stores the list as JSON, using fileName as the key; the result only reports whether nList
	  * was non-null, not whether the write succeeded.
	  */
	 public static <T> boolean saveCacheData(Context context, String fileName, List<T> nList) {
        if (nList != null) {
        	Gson gson = new Gson();
          	SharePreferenceHelper.setStringValue(context,fileName,gson.toJson(nList) );
            return true;
        }
        return false;
    }
	 /**
	  * Login state comes only from whether GetAccount returns an Account; the saved token is not
	  * checked here.
	  */
	 public static Boolean IsLogin(Context context){
		 Account accountEntity = GetAccount(context);
		 if(accountEntity == null){
			 return false;
		 }
		 return true;
	 }
	 
	 /**
	  * Null clears the entry by storing an empty string instead of removing the key; returns true
	  * whatever the write outcome.
	  */
	 public static boolean saveAccount(Context context,Account entity){
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_Account,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_Account,gson.toJson(entity) );
		 }
		 return true;
	 }
	 public static Account GetAccount(Context context){
		  String accountJson = SharePreferenceHelper.getStringValue(context,WeiTown_Account); 
		  if(accountJson == ""){
			  return null;
		  }
		  // TypeToken captures the target type for Gson; for this non-generic class the result is
		  // the same as passing Account.class.
		  Type type = new TypeToken<Account>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(accountJson, type);
	 }
	    
	/**
	 * Null becomes an empty string, so getToken later returns "" instead of null.
	 */
	public static void updateToken(String aToken,Context context){
		if(aToken == null){
			SharePreferenceHelper.setStringValue(context,Login_TOKEN,"" );
		}
		else{
			SharePreferenceHelper.setStringValue(context,Login_TOKEN,aToken );
		}
 	}
	public static String getToken(Context context){
		String token =  SharePreferenceHelper.getStringValue(context,Login_TOKEN);
		if(token == null){
			token = "";
		}
		return token;
	}
	/**
	 * Stored codes: 0 (never set) and 1 mean remember, 2 means do not. Any other value also
	 * returns true, so remembering is the default until updateRememberMe(false) stores 2.
	 */
	public static Boolean getRememberMe(Context context){
		int remember = SharePreferenceHelper.getIntValue(context,WEITOWN_REMEMBER);
		if(remember == 0){
			return true;
		}else if(remember == 1){
			return true;
		}else if(remember == 2){
			return false;
		}
		return true;
	}
	/**
	 * Writes only 1 or 2, never 0, so after the first call the stored code differs from the unset
	 * default, even though 0 and 1 both read as true.
	 */
	public static void updateRememberMe(Boolean isRemember,Context context){
		if(!isRemember){
			SharePreferenceHelper.setIntValue(context,WEITOWN_REMEMBER,2 );
		}
		else{
			SharePreferenceHelper.setIntValue(context,WEITOWN_REMEMBER,1 );
		}
 	}
	/**
	 * Null clears the saved entity by writing an empty string; returns true whatever the commit
	 * result.
	 */
	public static boolean saveRememberEntiy(Context context,RememberEntity entity){
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WEITOWN_REMEMBER_ENTITY,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WEITOWN_REMEMBER_ENTITY,gson.toJson(entity) );
		 }
		 return true;
	}
	/**
	 * Same read path as GetAccount, but for the remembered-login entity, under its own key.
	 */
	public static RememberEntity GetRememberEntity(Context context){
		  String entityJson = SharePreferenceHelper.getStringValue(context,WEITOWN_REMEMBER_ENTITY); 
		  if(entityJson == ""){
			  return null;
		  }
		  Type type = new TypeToken<RememberEntity>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	/**
	 * 首页卡片列表
	 */
	 public static boolean saveCardListResp(Context context,List<CardStoreResp> entity,String userID){
		 // Per-user entry: userID is joined onto the key, and a null userID becomes the literal
		 // suffix "null" through Java string concatenation.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_home_card_list + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_home_card_list + userID,gson.toJson(entity) );
		 }
		 return true;
	 }
	 /**
	  * Returns null when nothing is cached for this user. Otherwise Gson rebuilds the list from
	  * the generic type that the TypeToken captures; with List.class alone the elements would come
	  * back as generic maps, not CardStoreResp.
	  */
	 public static List<CardStoreResp> GetCardListResp(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_home_card_list + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<CardStoreResp>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 天气信息
	  */
	 public static boolean saveWeatherResp(Context context,WeatherResp entity){
		 // Unlike the card caches, this key has no user suffix, so all accounts on the device
		 // share one weather entry.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_weather_entity,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_weather_entity,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static WeatherResp GetWeatherResp(Context context){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_weather_entity); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<WeatherResp>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * home 编辑模块列表
	  */
	 public static boolean saveHomeModule(Context context,List<MenuItemEntity> entity){
		 // Not keyed by user: one home-module layout is kept for the device whichever account is
		 // logged in.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_Home_Module,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_Home_Module,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 /**
	  * Returns null when no layout was saved or it was cleared with null, so callers must supply
	  * their own default list.
	  */
	 public static List<MenuItemEntity> getHomeModule(Context context){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_Home_Module); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<MenuItemEntity>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 
	 /**
	  * more 模块列表
	  */
	 public static boolean saveMoreModule(Context context,List<MoreMenuEntity> entity){
		 // Also shared across users, under a key separate from the home module list.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_More_Module,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_More_Module,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<MoreMenuEntity> getMoreModule(Context context){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_More_Module); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<MoreMenuEntity>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * bulltin list
	  */
	 public static boolean saveAllBulltin(Context context,List<AllNewBulletin> entity,String userID){
		 // Per-user bulletin cache; passing null clears only this user's entry.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_Bulltin_entity + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_Bulltin_entity + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<AllNewBulletin> GetAllBulltin(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_Bulltin_entity + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<AllNewBulletin>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 首页开门小区列表
	  */
	 public static boolean saveOpendoorCommunityList(Context context,List<CommunityAllResp> entity,String userID){
		 // Holds CommunityAllResp lists like the authorization list below, but under its own key
		 // prefix, so the two caches never overwrite each other.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_opendoor_community_list + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_opendoor_community_list + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<CommunityAllResp> getOpendoorCommunityList(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_opendoor_community_list + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<CommunityAllResp>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 小区列表
	  */
	 public static boolean saveAuthorizationCommunityList(Context context,List<CommunityAllResp> entity,String userID){
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_authorization_community_list + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_authorization_community_list + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<CommunityAllResp> getAuthorizationCommunityList(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_authorization_community_list + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<CommunityAllResp>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 当前选中小区
	  */
	 public static boolean saveCurrentCommunityResp(Context context,CommunityAllResp entity,String userID){
		 // Stores one CommunityAllResp, not a list; passing null clears the selection for this
		 // user only.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_current_community_entity + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_current_community_entity + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 /**
	  * Null means no community has been selected or cached for this user.
	  */
	 public static CommunityAllResp getCurrentCommunityResp(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_current_community_entity + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<CommunityAllResp>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 消息
	  */
	 public static boolean saveMsgList(Context context,List<MessageCenterResp> entity,String userID){
		 // Per-user message cache, replaced as a whole on each save; no merging with earlier
		 // messages happens here.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_Msg_entity + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_Msg_entity + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<MessageCenterResp> getMsgList(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_Msg_entity + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<MessageCenterResp>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 通用String列表
	  */
	 public static boolean saveStringList(Context context,List<String> entity,String userID){
		 // General-purpose string list slot: every caller of saveStringList for one user shares
		 // this single key, so different uses overwrite each other.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_STRING_entity + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_STRING_entity + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<String> getStringList(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_STRING_entity + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<String>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 周边搜索通过历史关键词
	  */
	 public static boolean saveStringHistoryKey(Context context,List<String> entity,String userID){
		 // Search keywords are kept per user under their own prefix, apart from the general string
		 // list above.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,SURRUNTDING_HISTORY_KEY + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,SURRUNTDING_HISTORY_KEY + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<String> getStringHistoryKey(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,SURRUNTDING_HISTORY_KEY + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<String>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 推荐卡列表
	  */
	 public static boolean saveRecommendCard(Context context,List<CardStoreResp> entity,String userID){
		 // Same CardStoreResp element type as the home card list but a separate key, so the
		 // recommended cards and the home cards are cached independently.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_RecommendCard_entity + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_RecommendCard_entity + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<CardStoreResp> getRecommendCard(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_RecommendCard_entity + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<CardStoreResp>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 搜索通过小区
	  */
	 public static boolean saveSearchCommunity(Context context,List<CommunityAllResp> entity,String userID){
		 // Per-user search result cache of communities, stored under its own key like the other
		 // community lists.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_SearchCommunity_entity + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_SearchCommunity_entity + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<CommunityAllResp> getSearchCommunity(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_SearchCommunity_entity + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<CommunityAllResp>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 /**
	  * 保存门禁卡
	  */
	 public static boolean saveDoorControl(Context context,List<DoorInfoCacheResp> entity,String userID){
		 // Door-control entries are cached per user; null clears them by storing an empty string.
		 Gson gson = new Gson();
		 if(entity == null){
			 SharePreferenceHelper.setStringValue(context,WeiTown_DoorControl_entity + userID,"" );
		 }else{
			 SharePreferenceHelper.setStringValue(context,WeiTown_DoorControl_entity + userID,gson.toJson(entity) );
		 }
		 return true;
		 
	 }
	 public static List<DoorInfoCacheResp> getDoorControl(Context context,String userID){
		String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_DoorControl_entity + userID); 
	   if(StringUtils.isEmpty(entityJson)){
			  return null;
		  }
		  Type type = new TypeToken<List<DoorInfoCacheResp>>(){}.getType();
		  Gson gson = new Gson();
		  return gson.fromJson(entityJson, type);
	 }
	 //保存卡的使用频率
		public static boolean saveCardFrequency(Context context,String userID){
			 // Nothing is passed in: the counts written are whatever SortUtilHelper.map holds at
			 // the time of the call, serialized by simpleMapToJsonStr.
			 String entityJson =SharePreferenceHelper.simpleMapToJsonStr(SortUtilHelper.map);
			 SharePreferenceHelper.setStringValue(context,WeiTown_USEFREQUENCY_CARD + userID,entityJson );
			 return true;
		 }
		 /**
		  * Merges the saved counts into SortUtilHelper.map instead of returning them. Keys already
		  * in the map but not in storage stay, and the boolean result is always true.
		  */
		 public static boolean getCardFrequency(Context context,String userID){
		   String entityJson = SharePreferenceHelper.getStringValue(context,WeiTown_USEFREQUENCY_CARD + userID); 
		   if(!StringUtils.isEmpty(entityJson)){
			   SharePreferenceHelper.getMapForJson(entityJson);
		   }
		   return true;
		 }
		 /**
		  * Builds the JSON by hand: each entry becomes "key":value followed by a comma, and the
		  * last comma is cut afterwards. For {a=3, b=5} it builds {"a":3,"b":5, and trims it to
		  * {"a":3,"b":5}; entry order follows HashMap iteration.
		  */
		 public static String simpleMapToJsonStr(HashMap<String, Integer> map) {
			    if(map == null || map.isEmpty()){
			         return "{}";
			    }
			    String str = "{";
			    Set keys = map.keySet();
			    for (Object key : keys) {
			         str += "\"" + key + "\":"  + map
			                    .get(key) + ",";
			    }
			    // Safe to cut one character here because the empty-map case returned "{}" earlier,
			    // so at least one trailing comma exists.
			    str = str.substring(0,str.length()-1);
			    str += "}";
			    return str;
		 }
		 
		 /**
		  * Parses a JSON object of integer counts and puts each pair into SortUtilHelper.map,
		  * overwriting any count already held for the same key.
		  */
		 public static boolean getMapForJson(String jsonStr){ 
		     JSONObject jsonObj;  
		     try {  
		         jsonObj = new JSONObject(jsonStr);  
		  
		         Iterator<String> keyIter= jsonObj.keys();  
		         String key;  
		         Integer value;   
		         
		         while (keyIter.hasNext()) {  
		             key = keyIter.next();  
		             // getInt throws JSONException when a value is not numeric; the catch then
		             // prints the trace, and entries already put stay in the map.
		             value = jsonObj.getInt(key);  
		             SortUtilHelper.map.put(key, value);  
		         }  
		         return true;  
		     } catch (Exception e) {  
		         e.printStackTrace();  
		     }  
		     // Reached only after a parse failure; the method returns true on both paths.
		     return true;  
		 }
}
