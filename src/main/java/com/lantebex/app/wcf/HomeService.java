/*
 * Serves the home screen: community search, the full and openable community lists, the community
 * nearest a coordinate, paged recommended merchants, and adding or removing saved and online
 * cards. Every request is posted asynchronously and answers only through the listener, whose null
 * is tolerated throughout. The three community list calls share postCommunityList, which fixes the
 * parsed type to a CommunityAllResp list. Search, nearby and the card changes build their URL with
 * kakaUrl, while the full list, openable list and recommendations use tokenUrl.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页：小区（搜索、全部、可开门、附近）、推荐商户和会员卡收藏/删除。
 */
public class HomeService extends BaseService {

	public HomeService(Context context) {
		super(context);
	}

	/** 应答 list 为小区列表的请求 */
	private void postCommunityList(String url, RequestParams params,
			final GetOneRecordListener<List<CommunityAllResp>> listener) {
		// The TypeToken keeps the element type that erasure would drop, so Gson builds
		// CommunityAllResp objects instead of generic maps.
		AsyncHttpServiceHelper.postList(this, url, params,
				new TypeToken<List<CommunityAllResp>>() {
				}.getType(), listener);
	}

	/**
	 * 搜索小区，关键字可为小区名称或小区编号(bid)
	 */
	public void getSearchCommunityList(String keyword, final GetOneRecordListener<List<CommunityAllResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		postCommunityList(AsyncHttpServiceHelper.kakaUrl(context, Constant.GET_SEARCH_COMMINITY), params, listener);
	}

	/**
	 * 所有小区
	 */
	public void getCommunityAllList(final GetOneRecordListener<List<CommunityAllResp>> listener) {
		postCommunityList(AsyncHttpServiceHelper.tokenUrl(context, Constant.COMMUNITYALLLIST_URL), new RequestParams(), listener);
	}

	/**
	 * 用户可自助开门的小区
	 */
	public void getAuthorizationCommunityList(final GetOneRecordListener<List<CommunityAllResp>> listener) {
		postCommunityList(AsyncHttpServiceHelper.tokenUrl(context, Constant.GET_Authorization_COMMINITY), new RequestParams(), listener);
	}

	/**
	 * 离坐标最近的小区
	 */
	public void getNearbyCommunity(String longitude, String latitude,
			final GetOneRecordListener<CommunityAllResp> listener) {
		RequestParams params = new RequestParams();
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// Unlike the list calls, this expects a single community and passes CommunityAllResp.class
		// to postInfo.
		AsyncHttpServiceHelper.postInfo(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.GET_Nearby_COMMINITY), params, CommunityAllResp.class, listener);
	}

	/**
	 * 推荐商户
	 */
	public void recommendCard(String last_id, String pagesize, final GetListListener<CardStoreResp> listener) {
		RequestParams params = new RequestParams();
		// last_id is the paging cursor taken from the previous page's response; the first page's
		// value is up to the caller.
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.tokenUrl(context, Constant.CARD_RECOMMEND_URL), params,
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						// An absent or null list field leaves this empty list in place, so the
						// listener never receives null.
						List<CardStoreResp> list = new ArrayList<CardStoreResp>();
						if (!response.isNull("list")) {
							Type type = new TypeToken<List<CardStoreResp>>() {
							}.getType();
							list = gson.fromJson(response.getJSONArray("list").toString(), type);
						}
						// The server's last_id becomes the next cursor, or empty text when absent;
						// for example, a page answering last_id 57 means the next call sends
						// last_id 57.
						String lastid = response.isNull("last_id") ? "" : response.get("last_id").toString();
						if (listener != null) {
							// The middle argument is always empty text here, so the server's
							// reason is not forwarded.
							listener.onFinish(list, "", lastid);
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
	 * 收藏会员卡
	 * @param cardtype 1交易、2网络
	 */
	public void addCard(String cardid, String cardtype, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);
		params.put("cardtype", cardtype);
		// cardtype is sent unchanged, and a fixed success text is passed to postSimple rather than
		// the server's reason.
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.FAV_CARD_ADD_URL), params, "收藏成功", listener);
	}

	/**
	 * 取消收藏
	 */
	public void removeCard(String cardid, String cardtype, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);
		params.put("cardtype", cardtype);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.FAV_CARD_REMOVE_URL), params, "已取消收藏", listener);
	}

	/**
	 * 从卡包删除在线会员卡
	 */
	public void removeOnlineCard(String cardid, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.CARD_REMOVE_ONLINE_URL), params, "删除成功", listener);
	}
}
