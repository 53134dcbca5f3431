/*
 * Marks messages as read on the server and in the message list cached per account cid. The local
 * list is updated right after the server call is issued and does not depend on its result. An
 * entry matches on equal relatedid and, when subtype is non-null, an equal subtype; the server
 * instead receives "" for a null subtype. The list is saved back only if an entry changed.
 */
package com.lantebex.app.helper;

import android.content.Context;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.wcf.MessageCenterService;

import java.util.List;

/**
 * 看过一条记录后，把对应的消息在服务器（messagecenter/setread）和本地缓存的消息中心列表里标为已读。
 */
public class MessageCenterReadHelper {

	/**
	 * @param relatedid 记录编号（消息的 relatedid）
	 * @param subtype   消息类型（消息的 subtype），如 6 预约、7 反馈
	 */
	public static void setisRead(Context context, String relatedid, String subtype) {
		if (context == null || StringUtils.isEmpty(relatedid)) {
			return;
		}
		Account account = SharePreferenceHelper.GetAccount(context);
		if (account == null) {
			return;
		}
		new MessageCenterService(context.getApplicationContext()).setRead(relatedid, subtype == null ? "" : subtype, null);
		List<MessageCenterResp> list = SharePreferenceHelper.getMsgList(context, account.getCid());
		if (list == null) {
			return;
		}
		boolean changed = false;
		for (MessageCenterResp msg : list) {
			if (relatedid.equals(msg.getRelatedid())
					&& (subtype == null || subtype.equals(msg.getSubtype()))
					&& !"1".equals(msg.getIsread())) {
				msg.setIsread("1");
				changed = true;
			}
		}
		if (changed) {
			SharePreferenceHelper.saveMsgList(context, list, account.getCid());
		}
	}
}
