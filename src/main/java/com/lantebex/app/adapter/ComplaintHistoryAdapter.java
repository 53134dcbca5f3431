/*
 * Binds complaint and suggestion records into rows showing an ID label, the content, the
 * modification time and a status image. The status code picks one of five drawables; a status
 * outside 0–4 sets no image, so a recycled row keeps its previous one. Rows are recycled through a
 * holder kept as the view's tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.ComplaintHistoryResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class ComplaintHistoryAdapter extends CTHAdapter<ComplaintHistoryResp> {
	public ComplaintHistoryAdapter(Context context, List<ComplaintHistoryResp> data) {
		super(context, data);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		ComplaintHistoryResp history = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView =  mInflater.inflate(R.layout.complaint_history_item, null);
			viewContent.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewContent.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewContent.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewContent.iv_untreated = (ImageView)convertView.findViewById(R.id.iv_untreated);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		/**
		 * 0[未受理】；1【已受理、待处理】；2【处理中】；3【已处理】；4【已完成】
		 */
		if("0".equals(history.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_untreated));
		}else if("1".equals(history.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_accepted));
		}else if("2".equals(history.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_processing));
		}else if("3".equals(history.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_processed));
		}else if("4".equals(history.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_completed));
		}
		// Type "2" switches the prefix to the suggestion label, and every other type, including
		// null, keeps the complaint label.
		String tag = "投诉编号：";
		if("2".equals(history.getType())){// 2：建议
			tag = "建议编号：";
		}	
		// The ID is appended directly after the prefix, so type "2" with ID 15 reads "建议编号：15".
		viewContent.tv_id.setText(new StringBuilder(String.valueOf(tag)).append(history.getId()).toString());
		viewContent.tv_content.setText(history.getContent());
		// The modification time, not the creation time, is what the row displays.
		viewContent.tv_time.setText(DateUtils.phpToTimeString(history.getModifiedtime()));
		return convertView;
	}
	static class HolderViewStatic {
		TextView tv_id;
		TextView tv_content;
		TextView tv_time;
		ImageView iv_untreated;
	}
}
