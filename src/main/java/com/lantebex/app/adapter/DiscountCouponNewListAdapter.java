/*
 * Binds coupon summaries to list rows, choosing one of two layouts by whether the entry's bid is
 * non-empty. With a bid, the row shows the shop name, title, amount and the used, unused and
 * expired counts. It also shows a type badge picked from isalliance and an optional image that the
 * shared Universal Image Loader loads asynchronously. Without a bid, only the expire layout is
 * shown, and the new-tag image is hidden in both cases.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscountCouponNewListAdapter extends CTHAdapter<DiscountCouponNewListResp>{

	/**
	 * ImageLoader.getInstance returns the library's process-wide singleton, so every adapter
	 * shares its caches.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once per adapter and reused for every row: one placeholder covers loading, empty URI
	 * and failure, results are cached in memory and on disk, and EXIF orientation is honoured.
	 */
	private DisplayImageOptions options;
	
	public DiscountCouponNewListAdapter(Context context, List<DiscountCouponNewListResp> data) {
		super(context, data);
		options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder3)
		.showImageForEmptyUri(R.drawable.placeholder3)
		.showImageOnFail(R.drawable.placeholder3)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscountCouponNewListResp discountCouponNewListResp = data.get(position);

		HolderViewStatic viewContent;
		
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			
			convertView = mInflater.inflate(R.layout.discount_coupon_new_item_list,null);
			viewContent.rl_content = (RelativeLayout)convertView.findViewById(R.id.rl_content);
			viewContent.lin_expire = (LinearLayout)convertView.findViewById(R.id.lin_expire);
			
			viewContent.tv_shop_name= (TextView)convertView.findViewById(R.id.tv_shop_name);
			viewContent.tv_coupon_title= (TextView)convertView.findViewById(R.id.tv_coupon_title);
			viewContent.iv_image= (ImageView)convertView.findViewById(R.id.iv_image);
			viewContent.iv_type = (ImageView)convertView.findViewById(R.id.iv_type);
			viewContent.iv_new_tag = (ImageView)convertView.findViewById(R.id.iv_new_tag);
			viewContent.tv_price= (TextView)convertView.findViewById(R.id.tv_price);
			viewContent.tv_already_use= (TextView)convertView.findViewById(R.id.tv_already_use);
			viewContent.tv_available= (TextView)convertView.findViewById(R.id.tv_available);
			viewContent.tv_expire= (TextView)convertView.findViewById(R.id.tv_expire);
			
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// A null entry sets nothing, so a recycled row keeps its previous content and visibility.
		if(discountCouponNewListResp!=null) {
			String bid=discountCouponNewListResp.getBid();
			if(StringUtils.isNotEmpty(bid)){ //商家优惠券
				// Both layouts are set explicitly in each branch because a recycled row may have
				// been shown in the other mode.
				viewContent.rl_content.setVisibility(View.VISIBLE);
				viewContent.lin_expire.setVisibility(View.GONE);
				
				String imageUrl = discountCouponNewListResp.getImageurl();
				// An empty URL hides the image view rather than showing the placeholder; a
				// non-empty one makes it visible again for rows recycled from a hidden state.
				if(StringUtils.isNotEmpty(imageUrl)){
					viewContent.iv_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imageUrl, viewContent.iv_image, options);
				}else{
					viewContent.iv_image.setVisibility(View.GONE);
				}
				viewContent.tv_shop_name.setText(discountCouponNewListResp.getName());
				viewContent.tv_coupon_title.setText(discountCouponNewListResp.getTitle());
				// Example: an amount of 20 renders as "￥20", and counts of 3, 5 and 1 render as
				// "已用(3)", "可用(5)" and "过期(1)".
				viewContent.tv_price.setText("￥"+discountCouponNewListResp.getAmount());
				viewContent.tv_already_use.setText("已用("+discountCouponNewListResp.getUsed()+")");
				viewContent.tv_available.setText("可用("+discountCouponNewListResp.getUnuse()+")");
				viewContent.tv_expire.setText("过期("+discountCouponNewListResp.getExpire()+")");
				
				// Values other than "0", "1" or "2" leave the badge background unchanged, so a
				// recycled row keeps the previous entry's badge.
				String isalliance = discountCouponNewListResp.getIsalliance();
				if("0".equals(isalliance)){
					viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_common);// 普通代金券
				}else if("1".equals(isalliance)){
					viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_alliance);// 联盟代金券
				}else if("2".equals(isalliance)){
					viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_ticket);// 社区消费券
				}
				
				viewContent.iv_new_tag.setVisibility(View.GONE);
				
			}else{
				viewContent.rl_content.setVisibility(View.GONE);
				viewContent.lin_expire.setVisibility(View.VISIBLE);
				
				viewContent.iv_new_tag.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	static class HolderViewStatic {
		ImageView iv_image;
		ImageView iv_type;
		ImageView iv_new_tag;
		
		RelativeLayout rl_content;
		LinearLayout lin_expire;
		
		TextView tv_shop_name;
		TextView tv_coupon_title;
		TextView tv_price;
		TextView tv_already_use;
		TextView tv_available;
		TextView tv_expire;
		
	}

}
