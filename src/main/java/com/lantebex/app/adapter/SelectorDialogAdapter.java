/*
 * Renders the string options of a selector dialog, one per row from selector_dialog_list_item,
 * with getCount equal to the list size.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.zhb.activity.R;

import java.util.List;

public class SelectorDialogAdapter extends CTHAdapter<String> {

	public SelectorDialogAdapter(Context context, List<String> data) {
		super(context, data);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		String string = data.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.selector_dialog_list_item, null);
			viewContent.textView = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// Index 2, the third row, gets the header_bg colour, and all other rows get form_edit.
		// Both branches set a colour, so a recycled row never keeps the other one.
		if (position == 2) {
			viewContent.textView.setTextColor(context.getResources().getColor(R.color.header_bg));
		} else {
			viewContent.textView.setTextColor(context.getResources().getColor(R.color.form_edit));
		}
		
		viewContent.textView.setText(string);
		
		return convertView;
	}
	
	static class HolderViewStatic {
		TextView textView;
	}
}
