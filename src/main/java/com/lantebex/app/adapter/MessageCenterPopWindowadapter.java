package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.zhb.activity.R;

import java.util.List;

/**
 * 消息中心标题下拉菜单的分类项，用 pop_community_item 布局的 txt_communityName 显示。
 */
public class MessageCenterPopWindowadapter extends CTHAdapter<String> {

	public MessageCenterPopWindowadapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			textView = (TextView) convertView.findViewById(R.id.txt_communityName);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(data.get(position));
		return convertView;
	}
}
