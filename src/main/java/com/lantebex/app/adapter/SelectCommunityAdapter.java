/*
 * Shows a community list in which one position is marked as selected. The row whose index equals
 * whichCommunitySel has both its text and its tag icon set to the selected state. The selected
 * index comes from the constructor and can be changed with setWhichCommunitySel. Rows are recycled
 * through a holder in the view tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class SelectCommunityAdapter extends CTHAdapter<CommunityAllResp> {

	/**
	 * -1 matches no position, so no row is selected until a non-negative index is set.
	 */
	private int whichCommunitySel = -1;
	
	public SelectCommunityAdapter(Context context, List<CommunityAllResp> data, int whitch) {
		super(context, data);
		whichCommunitySel = whitch;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		CommunityAllResp communityResp = data.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_community_list_item, null);
			viewContent.textView = (TextView) convertView.findViewById(R.id.textview);
			viewContent.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// Both states are written on every bind, so a recycled row that was selected is cleared.
		// For example, with index 3 selected, only row 3 ends up selected.
		if (whichCommunitySel == position) {
			viewContent.textView.setSelected(true);
			viewContent.iv_tag.setSelected(true);
		} else {
			viewContent.textView.setSelected(false);
			viewContent.iv_tag.setSelected(false);
		}
		
		if (communityResp != null) {
			viewContent.textView.setText(communityResp.getName());
		}
		
		return convertView;
	}
	
	/**
	 * Only rows bound after this call see the new index; rows already on screen change when the
	 * list rebinds them, for example after notifyDataSetChanged.
	 */
	public void setWhichCommunitySel(int whichCommunitySel) {
		this.whichCommunitySel = whichCommunitySel;
	}
	
	static class HolderViewStatic {
		TextView textView;
		ImageView iv_tag;
	}
}
