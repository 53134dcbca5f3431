/*
 * Binds coupon serial numbers to rows that show the serial, the start–end validity range and
 * either a use button or a status stamp. For status "0" the end date decides between the button
 * and the out-of-date stamp, and status "1" shows the used stamp. Clicks on the use button pass
 * the row position to the listener set through setItemBtnOnClickListener, if any.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class DiscountCouponNewSNListAdapter extends CTHAdapter<DiscountCouponNewSnInfoResp>{

	/**
	 * Own inflater from the context; inside this class it hides any inherited field of the same
	 * name.
	 */
	private LayoutInflater mInflater;
	private ItemBtnOnClickListener itemBtnOnClickListener;
	
	public DiscountCouponNewSNListAdapter(Context context, List<DiscountCouponNewSnInfoResp> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = data.get(position);

		HolderViewStatic viewContent;
		
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			
			convertView = mInflater.inflate(R.layout.discount_coupon_new_sn_item_list,null);

			viewContent.tv_coupon_sn= (TextView)convertView.findViewById(R.id.tv_coupon_sn);
			viewContent.tv_effective= (TextView)convertView.findViewById(R.id.tv_effective);
			viewContent.iv_used= (ImageView)convertView.findViewById(R.id.iv_used);
			viewContent.btn_use= (Button)convertView.findViewById(R.id.btn_use);
			
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		if(discountCouponNewSnInfoResp!=null) {
			viewContent.tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
			viewContent.tv_effective.setText(discountCouponNewSnInfoResp.getStart_date()+"—"+discountCouponNewSnInfoResp.getEnd_date());
			
			String status=discountCouponNewSnInfoResp.getStatus();
			if("0".equals(status)){
				// The end date is stretched to its last second and parsed by
				// DateUtils.getDateString with a null second argument. Dividing by 1000 turns
				// milliseconds into seconds before the comparison with DateUtils.getCurrentDate().
				long end_date= DateUtils.getDateString(discountCouponNewSnInfoResp.getEnd_date()+" 23:59:59", null).getTime()/1000;
				long today= DateUtils.getCurrentDate();
				// Equality counts as usable, so a coupon ending today keeps its button until
				// 23:59:59 that day.
				if(end_date >=today ){
					viewContent.btn_use.setVisibility(View.VISIBLE);
					viewContent.iv_used.setVisibility(View.GONE);
				}else{
					viewContent.btn_use.setVisibility(View.GONE);
					viewContent.iv_used.setVisibility(View.VISIBLE);
					viewContent.iv_used.setBackgroundResource(R.drawable.coupon_status_outofdate);
				}
			}else if("1".equals(status)){
				viewContent.btn_use.setVisibility(View.GONE);
				viewContent.iv_used.setVisibility(View.VISIBLE);
				viewContent.iv_used.setBackgroundResource(R.drawable.coupon_status_used_tag);
			}
		}
		
		// Re-attached on each bind so the captured position matches the row now shown; with no
		// listener set, a click does nothing.
		viewContent.btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemBtnOnClickListener!=null){
					itemBtnOnClickListener.clickFinish(position);
				}
			}
		});
		
		return convertView;
	}

	static class HolderViewStatic {
		ImageView iv_used;
		TextView tv_coupon_sn;
		TextView tv_effective;
		Button btn_use;
	}

	public ItemBtnOnClickListener getItemBtnOnClickListener() {
		return itemBtnOnClickListener;
	}

	public void setItemBtnOnClickListener(ItemBtnOnClickListener itemBtnOnClickListener) {
		this.itemBtnOnClickListener = itemBtnOnClickListener;
	}

}
