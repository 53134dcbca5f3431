/*
 * Shows repair history records as rows with a status image, a labelled order id, the content text
 * and a formatted modification time. getView inflates repair_history_item only when no recycled
 * row is given, and caches four child views in a static holder. It then rebinds each of those
 * fields from the record at the requested position.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class RepairHistoryAdapter extends CTHAdapter<RepairHistoryResp> {
	
	public RepairHistoryAdapter(Context context, List<RepairHistoryResp> data) {
		super(context, data);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = null;
		final RepairHistoryResp repairHistoryResp = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.repair_history_item, null);
			viewContent.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewContent.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewContent.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewContent.iv_untreated = (ImageView) convertView.findViewById(R.id.iv_untreated);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// Each status code from "0" to "4" selects its own drawable. The literal is on the left of
		// equals, so a null status matches no branch instead of throwing. For example, status "2"
		// fails the first two tests and shows img_processing.
		if("0".equals(repairHistoryResp.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_untreated));
		}else if("1".equals(repairHistoryResp.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_accepted));
		}else if("2".equals(repairHistoryResp.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_processing));
		}else if("3".equals(repairHistoryResp.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_processed));
		}else if("4".equals(repairHistoryResp.getStatus())){
			viewContent.iv_untreated.setImageDrawable(context.getResources().getDrawable(R.drawable.img_completed));
		}
		// The id is appended to a fixed label by string concatenation: an id of 1024 renders as
		// the label followed by 1024, and a null id prints as the text null.
		viewContent.tv_id.setText("维修单号："+repairHistoryResp.getId());

		viewContent.tv_content.setText(repairHistoryResp.getContent());
		// The raw modification time is passed straight to DateUtils.phpToTimeString, and its
		// result is shown as is.
		viewContent.tv_time.setText(DateUtils.phpToTimeString(repairHistoryResp.getModifiedtime()));
		return convertView;
	}
	static class HolderViewStatic {
		ImageView iv_untreated;
		TextView tv_id;
		TextView tv_content;
		TextView tv_time;
	}
}
