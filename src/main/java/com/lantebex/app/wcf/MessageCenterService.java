/*
 * Reads and updates the message center: paged full and unread lists, the unread count, marking
 * read, deleting, and transaction or points detail. postMsgList serves both list calls and returns
 * the parsed messages with the server's last_id, which the caller sends back as last_id for the
 * next page. Mark-read and delete go through AsyncHttpServiceHelper.postSimple with fixed success
 * texts, and detail lookups through postInfo with a response class. Delete and the two detail
 * calls build their URL with kakaUrl; the rest use tokenUrl.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.MessageDetailsResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息中心：消息列表、未读数、已读、删除和交易/积分消息详情。
 */
public class MessageCenterService extends BaseService {

	public MessageCenterService(Context context) {
		super(context);
	}

	/** 应答为 list、last_id 的分页消息列表 */
	private void postMsgList(String url, RequestParams params, final GetListListener<MessageCenterResp> listener) {
		AsyncHttpServiceHelper.post(url, params, new AsyncHttpServiceHelper.ResultHandler(this) {
			@Override
			void onResult(JSONObject response, String reason) throws Exception {
				// Defaults to an empty list so an absent or null list field never gives the
				// listener null.
				List<MessageCenterResp> list = new ArrayList<MessageCenterResp>();
				if (!response.isNull("list")) {
					Type type = new TypeToken<List<MessageCenterResp>>() {
					}.getType();
					list = gson.fromJson(response.getJSONArray("list").toString(), type);
				}
				// An absent last_id becomes empty text; the listener's middle argument is always
				// empty, so the server's reason is dropped.
				String lastid = response.isNull("last_id") ? "" : response.get("last_id").toString();
				if (listener != null) {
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
	 * 消息列表
	 * @param type 0全部，2、3按类别
	 */
	public void getList(String type, String last_id, String pagesize, final GetListListener<MessageCenterResp> listener) {
		RequestParams params = new RequestParams();
		// type 0 asks for every category; last_id and pagesize page through results the same way
		// as in getUnreadList.
		params.put("type", type);
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		postMsgList(AsyncHttpServiceHelper.tokenUrl(context, Constant.MESSAGE_CENTER_URL), params, listener);
	}

	/**
	 * 未读消息列表
	 */
	public void getUnreadList(String last_id, String pagesize, final GetListListener<MessageCenterResp> listener) {
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		postMsgList(AsyncHttpServiceHelper.tokenUrl(context, Constant.MESSAGE_CENTER_UNREADLIST), params, listener);
	}

	/**
	 * 未读消息条数，成功时回调条数文字
	 */
	public void countUnRead(final PostRecordResponseListener listener) {
		AsyncHttpServiceHelper.post(AsyncHttpServiceHelper.tokenUrl(context, Constant.MESSAGE_CENTER_COUNTUNREAD), new RequestParams(),
				new AsyncHttpServiceHelper.ResultHandler(this) {
					@Override
					void onResult(JSONObject response, String reason) throws Exception {
						// count is read with get, so a response without it throws out of onResult
						// rather than reporting zero; a present value is passed on as text, so a
						// numeric 3 arrives as "3".
						String count = response.get("count").toString();
						if (listener != null) {
							listener.onFinish(count);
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
	 * 把一类消息全部设为已读
	 */
	public void setAllRead(String type, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		// Marks a whole category at once, whereas setRead targets the messages of one record by
		// relatedid and subtype.
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.tokenUrl(context, Constant.MESSAGE_CENTER_SETALLREADLIST), params, "设置成功", listener);
	}

	/**
	 * 把某条记录（relatedid、subtype）对应的消息设为已读
	 */
	public void setRead(String relatedid, String subtype, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("relatedid", relatedid);
		params.put("subtype", subtype);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.tokenUrl(context, Constant.MESSAGE_CENTER_SETREADLIST), params, "设置成功", listener);
	}

	/**
	 * 删除消息
	 */
	public void delMsg(String id, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpServiceHelper.postSimple(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.MESSAGE_CENTER_DEL), params, "删除成功", listener);
	}

	/**
	 * 交易消息详情
	 */
	public void getTrsinfo(String tid, final GetOneRecordListener<MessageDetailsResp> listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		// The MessageDetailsResp class passed to postInfo is the type the listener receives.
		AsyncHttpServiceHelper.postInfo(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.MESSAGE_CENTER_TRSINFOV3), params, MessageDetailsResp.class, listener);
	}

	/**
	 * 积分消息详情
	 */
	public void messagePointsDetail(String tid, final GetOneRecordListener<PointConsumeListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		// Takes the same tid parameter as getTrsinfo but calls a different endpoint and yields
		// PointConsumeListResp.
		AsyncHttpServiceHelper.postInfo(this, AsyncHttpServiceHelper.kakaUrl(context, Constant.MESSAGE_CENTER_POINTS), params, PointConsumeListResp.class, listener);
	}
}
