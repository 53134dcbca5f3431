/*
 * Lists door entries by showing each door's address followed directly by its name in a single text
 * view, reusing recycled rows through a tag-held holder.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.DoorInfoCacheResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class CommoDoorsAdapter extends CTHAdapter<DoorInfoCacheResp> {
	public CommoDoorsAdapter(Context context, List<DoorInfoCacheResp> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 		DoorInfoCacheResp doorInfoCacheResp = data.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView =  mInflater.inflate(R.layout.commo_doors_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_door = (TextView)convertView.findViewById(R.id.txt_door);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(doorInfoCacheResp != null){
			// Address and name are joined with no space between them. A null address becomes the
			// text "null" through String.valueOf.
			viewHolder.txt_door.setText(new StringBuilder(String.valueOf(doorInfoCacheResp.getAddress())).append(doorInfoCacheResp.getName()).toString());
		}
		return convertView;
	}
	class ViewHolder {
		TextView txt_door;
	}
}
