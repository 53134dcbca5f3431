/*
 * Binds each community in the list to a row inflated from pop_community_item and shows its name. A
 * new row is inflated only when the list supplies no convertView, and its TextView is then cached
 * in a ViewHolder stored as the view's tag. Later calls reuse that holder, and a null entry skips
 * the binding.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class PopCommunityAdapter extends CTHAdapter<CommunityAllResp>{

	public PopCommunityAdapter(Context context, List<CommunityAllResp> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityAllResp communityResp = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_communityName = (TextView) convertView.findViewById(R.id.txt_communityName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (communityResp != null) {
			viewHolder.txt_communityName.setText(communityResp.getName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView txt_communityName;
	}
}
