/*
 * Same rows as SearchCardHistoryAdapter; this subclass only forwards the context and the string
 * list.
 */
package com.lantebex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * 历史搜索关键词（最后一项可为“清空搜索历史”），与搜索历史同一种行（SearchCardHistoryAdapter）。
 */
public class SearchHistyKeywordAdapter extends SearchCardHistoryAdapter {

	public SearchHistyKeywordAdapter(Context context, List<String> data) {
		super(context, data);
	}
}
