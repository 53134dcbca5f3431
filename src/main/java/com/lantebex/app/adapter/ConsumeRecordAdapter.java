/*
 * Binds consume records to list rows and groups them under a date header. The header appears on
 * the first row and wherever a row's month-level date string differs from the row above it. Each
 * row shows its content, coloured by status, and the record time. It also has a delete button: a
 * flag sets whether it shows, and a click reports the row position to the listener set through
 * delBtnClick.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class ConsumeRecordAdapter extends CTHAdapter<ConsumeListResp>{
	
	/**
	 * Suffix appended to the header text, read at the same index as data, so it needs at least as
	 * many entries as data.
	 */
	private List<String> listTotal;
	private ItemBtnOnClickListener delBtnOnClickListener;
	
	private boolean showBtnDelFlag;

	public ConsumeRecordAdapter(Context context, List<ConsumeListResp> data, List<String> listTotal) {
		super(context, data);
		this.listTotal=listTotal;
	}

	@Override
	public int getCount() {
		return data.size();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ConsumeListResp consumeTemplate = data.get(position);

		HolderViewStatic viewContent;

		if (convertView == null) {
			viewContent = new HolderViewStatic();

			convertView = mInflater.inflate(R.layout.consume_record_item_list,null);

			viewContent.tv_creationtime = (TextView) convertView.findViewById(R.id.tv_creationtime);
			viewContent.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewContent.headerDate=(TextView)convertView.findViewById(R.id.transaction_date);
			viewContent.btndel = (Button)convertView.findViewById(R.id.btn_del);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		viewContent.tv_content.setText(consumeTemplate.getContent());

		// Only a tstatus of exactly "100" gets the required-field colour; null or anything else
		// gets the cell colour, and setting both ways keeps recycled rows from holding a stale
		// colour.
		if("100".equals(consumeTemplate.getTstatus())){
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.form_text_required));
		}else{
			viewContent.tv_content.setTextColor(context.getResources().getColor(R.color.member_list_cell));
		}

		//日期分离
		String time = consumeTemplate.getCreationtime();

		String Creationtime=DateUtils.phpToTimeString(time);

		String transactionDate =DateUtils.phpToString(time,DateUtils.DATE_FORMAT_TEAR_MONTH);
		
		// Example: formatted dates A, A, B at positions 0, 1, 2 show the header at 0, hide it at 1
		// and show it at 2.
		if(position == 0){
			viewContent.headerDate.setVisibility(View.VISIBLE);
		}else{
			String nextDate = data.get(position-1).getCreationtime();

			String nextTransactionDate =DateUtils.phpToString(nextDate,DateUtils.DATE_FORMAT_TEAR_MONTH);
			if(!transactionDate.equalsIgnoreCase(nextTransactionDate)){
				viewContent.headerDate.setVisibility(View.VISIBLE);
			}else{
				viewContent.headerDate.setVisibility(View.GONE);
			}
		}
		viewContent.headerDate.setText(transactionDate+listTotal.get(position));
		viewContent.tv_creationtime.setText(Creationtime);
		
		// Replaced on each bind because a recycled view may now stand for another position.
		viewContent.btndel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delBtnOnClickListener.clickFinish(position);
			}
		});
		
		// A focusable button in a ListView row keeps the row from taking item clicks, so focus is
		// turned off.
		viewContent.btndel.setFocusable(false);
		if(showBtnDelFlag){
			viewContent.btndel.setVisibility(View.VISIBLE);
		}else{
			viewContent.btndel.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void setShowBtnDelFlag(boolean showBtnDelFlag) {
		this.showBtnDelFlag = showBtnDelFlag;
	}

	public void delBtnClick(ItemBtnOnClickListener listener){
		delBtnOnClickListener=listener;
	}
	static class HolderViewStatic {
		TextView tv_creationtime;
		TextView tv_content;
		TextView headerDate;
		Button btndel;
	}
}
