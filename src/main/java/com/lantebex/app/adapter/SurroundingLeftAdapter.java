/*
 * Shows districts in a side list and highlights the current one. currentDistrict is set and read
 * through its accessors. getView marks a row selected when its district id equals the current
 * district's id, and clears the state otherwise, so recycled rows do not keep an old highlight.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.DistrictEntity;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class SurroundingLeftAdapter extends CTHAdapter<DistrictEntity> {
	
	/**
	 * While this is null, no row is selected. Setting it does not rebind anything by itself;
	 * visible rows show the change once the list rebinds them.
	 */
	private DistrictEntity currentDistrict;
	
	public SurroundingLeftAdapter(Context context, List<DistrictEntity> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DistrictEntity districtEntity = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_surrounding_left_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (districtEntity != null) {
			if (currentDistrict != null && districtEntity.getDistrictid() == currentDistrict.getDistrictid()) {
				viewHolder.textview.setSelected(true);
			} else {
				viewHolder.textview.setSelected(false);
			}
			viewHolder.textview.setText(districtEntity.getDistrictname());
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView textview;
	}

	public DistrictEntity getCurrentDistrict() {
		return currentDistrict;
	}

	public void setCurrentDistrict(DistrictEntity currentDistrict) {
		this.currentDistrict = currentDistrict;
	}
	
}
