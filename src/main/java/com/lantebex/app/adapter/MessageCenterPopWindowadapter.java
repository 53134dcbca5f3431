/*
 * Reuses SearchCardHistoryAdapter's rows unchanged; the subclass only forwards the context and the
 * string list.
 */
package com.lantebex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * 消息中心标题下拉菜单的分类项，与搜索历史同一种行（SearchCardHistoryAdapter）。
 */
public class MessageCenterPopWindowadapter extends SearchCardHistoryAdapter {

	public MessageCenterPopWindowadapter(Context context, List<String> data) {
		super(context, data);
	}
}
