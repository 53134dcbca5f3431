/*
 * Binds booking records into list rows that are grouped under header labels. Each row shows its
 * content, its formatted creation time and a status caption. A header appears when a row's
 * formatted group date differs from the row above it. A separator appears when the row below
 * shares the same group date. Grouping compares neighbours only, so records with the same group
 * date must be adjacent in the list.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

/**
 * 预约记录列表
 */
public class BookListAdapter extends CTHAdapter<BookListResp>{

	public BookListAdapter(Context context, List<BookListResp> data) {
		super(context, data);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderViewStatic viewContent;
		BookListResp bookListResp = data.get(position);
		if(convertView == null){
			viewContent = new HolderViewStatic();
			convertView =  mInflater.inflate(R.layout.book_list_item, null);
			viewContent.lblContent = (TextView) convertView.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblStatu = (TextView) convertView.findViewById(R.id.lbl_status);
			viewContent.headertime=(TextView) convertView.findViewById(R.id.headertime);
			viewContent.tv_separaor = (TextView) convertView.findViewById(R.id.tv_separaor);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic)convertView.getTag();
		}
		viewContent.lblContent.setText(bookListResp.getContent());
		// The same raw time yields two strings. The full timestamp is shown on the row, and the
		// DATE_FORMAT_TEAR_MONTH form serves as the grouping key.
		String time = bookListResp.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		String transactionDate = DateUtils.phpToString(time, DateUtils.DATE_FORMAT_TEAR_MONTH);
		// The first row always gets a header. Later rows get one only when their key differs from
		// the previous row's, so keys A, A, B show headers on rows 0 and 2.
		if(position==0){
			viewContent.headertime.setVisibility(View.VISIBLE);
		}else{
			String nextDate = data.get(position-1).getCreationtime();
			String nextTransactionDate = DateUtils.phpToString(nextDate, DateUtils.DATE_FORMAT_TEAR_MONTH);
			if(!transactionDate.equalsIgnoreCase(nextTransactionDate)){
				viewContent.headertime.setVisibility(View.VISIBLE);
			}else{
				viewContent.headertime.setVisibility(View.GONE);
			}
		}
		viewContent.lblDate.setText(Creationtime);
		viewContent.headertime.setText(transactionDate);

		// Status "2", compared case-insensitively, shows the btn_Ensure caption, and every other
		// status shows btn_Submit.
		if(bookListResp.getStatus().equalsIgnoreCase("2")){
			 viewContent.lblStatu.setText(context.getResources().getString(R.string.btn_Ensure));
		}else{
			 viewContent.lblStatu.setText(context.getResources().getString(R.string.btn_Submit));
		}
		// The last row never shows a separator. For keys A, A, B, only row 0 shows one, because
		// row 1's neighbour has a different key.
		if (data.size()>position + 1) {
			String nextDate = data.get(position+1).getCreationtime();
			String nextTransactionDate = DateUtils.phpToString(nextDate, DateUtils.DATE_FORMAT_TEAR_MONTH);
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
		TextView lblDate,headertime,lblStatu;
		TextView tv_separaor;
	}

}
