/*
 * Binds coupon serial-number entries to checkbox rows showing each serial and its start–end dates.
 * The checked state is not kept in the row but read on every bind from the caller's selection map,
 * keyed by position, so the caller's changes to that map appear when rows are redrawn.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.zhb.activity.R;

import java.util.HashMap;
import java.util.List;

public class DiscountCouponNewGiveToSNListAdapter extends CTHAdapter<DiscountCouponNewSnInfoResp>{

	/**
	 * Own inflater made from the context; inside this class it hides any inherited field of the
	 * same name.
	 */
	private LayoutInflater mInflater;
	private HashMap<Integer,String> selectedMap;
	
	public DiscountCouponNewGiveToSNListAdapter(Context context, List<DiscountCouponNewSnInfoResp> data,HashMap<Integer,String> selectedMap) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		this.selectedMap=selectedMap;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = data.get(position);

		HolderViewStatic viewContent;
		
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			
			convertView = mInflater.inflate(R.layout.discount_coupon_new_giveto_item_list,null);

			viewContent.tv_coupon_sn= (TextView)convertView.findViewById(R.id.tv_coupon_sn);
			viewContent.tv_effective= (TextView)convertView.findViewById(R.id.tv_effective);
			viewContent.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
			
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// A null entry leaves the texts as they were on a recycled row.
		if(discountCouponNewSnInfoResp!=null) {
			viewContent.tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
			viewContent.tv_effective.setText(discountCouponNewSnInfoResp.getStart_date()+"—"+discountCouponNewSnInfoResp.getEnd_date());
		}
		
		// Checked only when the map holds a non-null value for this position; the box is always
		// set one way or the other so recycled rows do not keep an old tick.
		if(selectedMap!=null && selectedMap.get(position)!=null)
			viewContent.cb_select.setChecked(true);
		else
			viewContent.cb_select.setChecked(false);
		
		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_coupon_sn;
		TextView tv_effective;
		CheckBox cb_select;
	}

}
