/*
 * Shows the same rows as SearchCardHistoryAdapter; this subclass only passes the context and the
 * string list to its constructor.
 */
package com.lantebex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * 交易详情里使用的优惠券，每行一条“标题(券号)”，与搜索历史同一种行（SearchCardHistoryAdapter）。
 */
public class MessageCenterDetailsAdapter extends SearchCardHistoryAdapter {

	public MessageCenterDetailsAdapter(Context context, List<String> data) {
		super(context, data);
	}
}
