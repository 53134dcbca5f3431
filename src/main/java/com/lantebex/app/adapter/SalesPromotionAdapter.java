/*
 * Binds marketing messages to rows from salespromotion_item_view. getView reuses or inflates a row
 * with a five-view holder, then calls isJoin to set the icon, title and participation label from
 * the message type. Only after that does it fill in the content and the formatted creation time.
 * Three type strings are handled: msg, vote and events. Vote and events rows also read a
 * participation flag from the message's extra info.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

/**
 * 
 * 营销推广条目
 * 
 */
public class SalesPromotionAdapter extends CTHAdapter<SalesPromotionListResp>{

	
	public SalesPromotionAdapter(Context context,
			List<SalesPromotionListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = null;
		final SalesPromotionListResp salseTemplate = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.salespromotion_item_view,null);
			viewContent.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewContent.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewContent.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewContent.tv_creationtime = (TextView) convertView.findViewById(R.id.tv_creationtime);
			viewContent.is_join = (TextView) convertView.findViewById(R.id.is_join);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// isJoin is the only place where iv_icon, tv_title and is_join are written; getView itself
		// binds just the content and the time.
		isJoin(viewContent,salseTemplate);
		viewContent.tv_content.setText(salseTemplate.getContent());
		viewContent.tv_creationtime.setText(DateUtils.phpToTimeString(salseTemplate.getCreationtime()));

		return convertView;
	}
	/**
	 * 根据不同情况显示参加与否
	 * 1.是否参加
	 * 2.不同类型的图标和标题(信息 or 投票 or 活动)
	 */
	private void isJoin(HolderViewStatic viewContent ,SalesPromotionListResp salseTemplate){
		// getMsg_type must be non-null, since equals is called on it. The comparisons are
		// case-sensitive, so "Vote" matches none of the branches.
		if(salseTemplate.getMsg_type().equals("msg")){
			viewContent.iv_icon.setImageResource(R.drawable.msg_tag_msg);
			viewContent.tv_title.setText("信息");
			// INVISIBLE rather than GONE keeps the label's space in the row while hiding it for
			// plain messages.
			viewContent.is_join.setVisibility(View.INVISIBLE);
		}else if(salseTemplate.getMsg_type().equals("vote")){
			
			viewContent.iv_icon.setImageResource(R.drawable.msg_tag_vote);
			viewContent.tv_title.setText(context.getResources().getString(R.string.ad_msg_btn_vote));
			viewContent.is_join.setVisibility(View.VISIBLE);
			// For votes, getMsg_extinfo and its is_join must both be non-null. "1", in any case,
			// picks the already-voted text, and every other value, such as "0" or "3", picks the
			// not-voted text.
			if(salseTemplate.getMsg_extinfo().getIs_join().equalsIgnoreCase("1")){
				viewContent.is_join.setText(context.getResources().getString(R.string.vote_activity_already_vote));
			}else{
				viewContent.is_join.setText(context.getResources().getString(R.string.vote_activity_not_vote));
			}
		}else if(salseTemplate.getMsg_type().equals("events")){
			viewContent.iv_icon.setImageResource(R.drawable.msg_tag_active);
			viewContent.tv_title.setText(context.getResources().getString(R.string.event_activity_active));
			viewContent.is_join.setVisibility(View.VISIBLE);
			// Events tell apart three flag values, "1", "0" and "3", each with its own resource
			// string. As with votes, the extra info and its flag must be non-null.
			if(salseTemplate.getMsg_extinfo().getIs_join().equalsIgnoreCase("1")){
				viewContent.is_join.setText(context.getResources().getString(R.string.discount_coupon_details_activity_alredy_participate_in));
			}else if(salseTemplate.getMsg_extinfo().getIs_join().equalsIgnoreCase("0")){
				viewContent.is_join.setText(context.getResources().getString(R.string.discount_coupon_details_activity_not_participate_in));
			}else if(salseTemplate.getMsg_extinfo().getIs_join().equalsIgnoreCase("3")){
				viewContent.is_join.setText(context.getResources().getString(R.string.discount_coupon_details_activity_non_participate_in));
			}
		}
	}

	static class HolderViewStatic {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
		TextView tv_creationtime;
		TextView is_join;
	}
	
}
