/*
 * Lists top search keywords, showing each TopSearchResp's key in a row built from
 * pop_community_item. When a row is first inflated, its TextView gets wrap-content LinearLayout
 * params with left gravity and some vertical padding. Recycled rows keep that setup, so only the
 * colour and the text are rebound on each call.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.TopSearchResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class SearchCardTopAdapter extends CTHAdapter<TopSearchResp>{

	public SearchCardTopAdapter(Context context, List<TopSearchResp> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopSearchResp topSearchResp = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_key = (TextView) convertView.findViewById(R.id.txt_communityName);
			
			/*设置左对齐*/
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT;
			viewHolder.txt_key.setLayoutParams(lp);
			// setPadding takes raw pixels, so the 5 above and below is not scaled by screen
			// density.
			viewHolder.txt_key.setPadding(0, 5, 0, 5);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		viewHolder.txt_key.setTextColor(context.getResources().getColor(R.color.form_text));
		
		if (data != null) {
			viewHolder.txt_key.setText(topSearchResp.getKey());
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView txt_key;
	}
}
