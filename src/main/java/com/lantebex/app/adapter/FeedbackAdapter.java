/*
 * Binds feedback entries to rows showing content, a reply status and a time, grouped under a date
 * header. The header appears on the first row and whenever a row's month-level date string differs
 * from the row before it. A separator line shows under a row only when the next row falls in the
 * same group.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class FeedbackAdapter extends CTHAdapter<FeedbackResp> {
	
	public FeedbackAdapter(Context context, List<FeedbackResp> data) {
		super(context, data);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		FeedbackResp bookListResp = data.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feedback_list_item, null);
			viewContent.lblContent = (TextView) convertView.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblStatus = (TextView) convertView.findViewById(R.id.lbl_status);
			viewContent.feedtime = (TextView)convertView.findViewById(R.id.feedtime);
			viewContent.tv_separaor=(TextView)convertView.findViewById(R.id.tv_separaor);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		viewContent.lblContent.setText(bookListResp.getContent());

		
		// A null or empty reply counts as unanswered and gets the pending label in the rejected
		// colour; any non-empty reply gets the replied string.
		if(bookListResp.getReplycontent()!=null && bookListResp.getReplycontent().length()>0){
			viewContent.lblStatus.setText(context.getResources().getString(R.string.feedback_activity_already_reply));
			viewContent.lblStatus.setTextColor(context.getResources().getColor(R.color.form_text));
		}else{
			viewContent.lblStatus.setText("待回复");
			viewContent.lblStatus.setTextColor(context.getResources().getColor(R.color.apply_status_reject));
		}
		
		//日期分离
		String time = bookListResp.getCreationtime();

		String Creationtime=DateUtils.phpToTimeString(time);

		String transactionDate =DateUtils.phpToString(time,DateUtils.DATE_FORMAT_TEAR_MONTH);
		
		// Looks one row back: formatted dates A, A, B at positions 0, 1, 2 show the header at 0
		// and 2 and hide it at 1.
		if(position == 0){
			viewContent.feedtime.setVisibility(View.VISIBLE);
		}else{
			String beforeDate = data.get(position-1).getCreationtime();

			String beforeTransactionDate =DateUtils.phpToString(beforeDate,DateUtils.DATE_FORMAT_TEAR_MONTH);
			if(!transactionDate.equalsIgnoreCase(beforeTransactionDate)){
				viewContent.feedtime.setVisibility(View.VISIBLE);
			}else{
				viewContent.feedtime.setVisibility(View.GONE);
			}
		}
		// The header text is set whether or not it is visible.
		viewContent.feedtime.setText(transactionDate);
		viewContent.lblDate.setText(Creationtime);

		//如果下一条与本条属于同一日期分组则出现分割线
		if(data.size()>position+1){
			String nextDate = data.get(position+1).getCreationtime();

			String nextTransactionDate =DateUtils.phpToString(nextDate,DateUtils.DATE_FORMAT_TEAR_MONTH);
			if(transactionDate.equals(nextTransactionDate)){
				viewContent.tv_separaor.setVisibility(View.VISIBLE);
			}else{
				viewContent.tv_separaor.setVisibility(View.GONE);
			}

		}else{
			viewContent.tv_separaor.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class HolderViewStatic { 
		TextView lblContent; 
		TextView lblDate; 
		TextView lblStatus;
		TextView feedtime;
		TextView tv_separaor;
	}
}
