/*
 * Shows saved search keywords, one string per row. It reuses the pop_community_item layout and its
 * txt_communityName view. Rows are inflated once and then recycled through a holder kept in the
 * view tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.zhb.activity.R;

import java.util.List;

public class SearchCardHistoryAdapter  extends CTHAdapter<String>{

	public SearchCardHistoryAdapter(Context context, List<String> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_key = (TextView) convertView.findViewById(R.id.txt_communityName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The text colour is written on every bind, so each recycled row shows form_text
		// regardless of which layout owner set it before.
		viewHolder.txt_key.setTextColor(context.getResources().getColor(R.color.form_text));
		
		if (data != null) {
			viewHolder.txt_key.setText(data.get(position));
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView txt_key;
	}
}
