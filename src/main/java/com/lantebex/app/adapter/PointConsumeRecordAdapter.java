/*
 * Lists point-consumption records with a time and content line. A period header is shown above the
 * first record of each run of records that share the same DATE_FORMAT_TEAR_MONTH string.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

/**
 * 消费积分记录
 */
public class PointConsumeRecordAdapter extends
		CTHAdapter<PointConsumeListResp> {

	public PointConsumeRecordAdapter(Context context,
			List<PointConsumeListResp> obtainMessage) {
		super(context, obtainMessage);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		PointConsumeListResp consumeTemplate = data.get(position);

		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.consume_record_item_list,
					null);
			viewContent.tv_creationtime = (TextView) convertView
					.findViewById(R.id.tv_creationtime);
			viewContent.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewContent.headerDate = (TextView) convertView
					.findViewById(R.id.transaction_date);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// Status "100" gets the form_text_required colour and every other status, including null,
		// gets the member_list_cell colour. Both are set each time, since rows are recycled.
		if ("100".equals(consumeTemplate.getStatus())) {
			viewContent.tv_content.setTextColor(context.getResources().getColor(
					R.color.form_text_required));
		} else {
			viewContent.tv_content.setTextColor(context.getResources().getColor(
					R.color.member_list_cell));
		}

		String time = consumeTemplate.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		String transactionDate = DateUtils.phpToString(time,
				DateUtils.DATE_FORMAT_TEAR_MONTH);
		// The first row always shows its header; each later row shows one only when its period
		// differs from the row above. Grouping therefore relies on records of the same period
		// being adjacent in data.
		if (position == 0) {
			viewContent.headerDate.setVisibility(View.VISIBLE);
		} else {
			// Despite its name, nextDate holds the creation time of the row before this one.
			String nextDate = data.get(position - 1).getCreationtime();
			String nextTransactionDate = DateUtils.phpToString(nextDate,
					DateUtils.DATE_FORMAT_TEAR_MONTH);
			if (!transactionDate.equalsIgnoreCase(nextTransactionDate)) {
				viewContent.headerDate.setVisibility(View.VISIBLE);
			} else {
				viewContent.headerDate.setVisibility(View.GONE);
			}
		}
		// The text is set whether or not the header is visible, so a header that becomes visible
		// on a recycled row never shows a stale period.
		viewContent.headerDate.setText(transactionDate);

		viewContent.tv_creationtime.setText(Creationtime);
		viewContent.tv_content.setText(consumeTemplate.getContent());

		return convertView;

	}

	/**
	 * Temp类，以资存储数据用
	 */
	static class HolderViewStatic {
		TextView tv_creationtime;
		TextView tv_content;
		TextView headerDate;
	}
}
