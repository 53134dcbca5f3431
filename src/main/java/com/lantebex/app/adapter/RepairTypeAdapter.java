/*
 * Lists repair subtypes, one name per row from repair_type_item. getCount returns the size of the
 * backing list. getView inflates a row only when the list offers no recycled view, and caches its
 * TextView in a static holder set as the tag for later reuse.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.RepairSubtypeResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class RepairTypeAdapter extends CTHAdapter<RepairSubtypeResp>{

	public RepairTypeAdapter(Context context, List<RepairSubtypeResp> data) {
		super(context, data);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = null;
		final RepairSubtypeResp repairSubtypeResp = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.repair_type_item, null);
			viewContent.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// Entries must be non-null, because getName is called with no guard.
		viewContent.tv_name.setText(repairSubtypeResp.getName());
		
		return convertView;
	}
	
	static class HolderViewStatic {
		TextView tv_name;
	}
}
