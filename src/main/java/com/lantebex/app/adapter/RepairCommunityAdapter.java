/*
 * Renders a list of communities as rows from repair_community_item, each showing the community
 * name. getCount reports the full size of the inherited data list. getView inflates a row only
 * when no recycled view is offered, and caches its TextView in a static holder set as the tag, so
 * findViewById runs once per inflated row.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class RepairCommunityAdapter extends CTHAdapter<CommunityAllResp> {

	public RepairCommunityAdapter(Context context, List<CommunityAllResp> data) {
		super(context, data);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = null;
		final CommunityAllResp communityAllResp = data.get(position);
		
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.repair_community_item, null);
			viewContent.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// The entry at this position must be non-null: there is no guard before getName, unlike in
		// the popup community adapter.
		viewContent.tv_name.setText(communityAllResp.getName());
		
		return convertView;
	}
	
	static class HolderViewStatic {
		TextView tv_name;
	}
}
