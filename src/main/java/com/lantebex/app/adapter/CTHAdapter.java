/*
 * Base for list adapters: holds the context, a LayoutInflater made from it and the item list, and
 * answers count, item and id, leaving getView to subclasses.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共基类：持有 context、mInflater 和数据列表 data，子类只需实现 getView。
 */
public abstract class CTHAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater mInflater;
	protected List<T> data;

	public CTHAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when the list changes.
		return position;
	}
}
