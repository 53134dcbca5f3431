/*
 * Fills the rows of a popup list with one TextView each, picking the row text and its selected
 * state by the mode in popupViewType. Modes 1 and 3 show item.toString() and select a row by
 * position, while mode 2 shows community names and selects a row by bid. The setters only store
 * state, which getView reads again on each call.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.zhb.activity.R;

import java.util.List;

/**
 * 商圈或地图模块汉堡包右侧内容
 * 
 */
public class SurroundingRightAdapter extends CTHAdapter<Object> {

	private int popupViewType = 0; // 1、3 显示文本列表，2 显示小区列表
	/**
	 * This is the row position drawn as selected when the mode is not 2, so with the default of 0
	 * the first row is selected.
	 */
	private int currentSelect = 0;
	
	private SurroundingCommunityResp currentCommunity; 
	
	public SurroundingRightAdapter(Context context, List<Object> data) {
		super(context, data);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = data.get(position);
		ViewHolder viewHolder;
		// A recycled row brings its ViewHolder in the tag, so the TextView lookup runs only once
		// per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_surrounding_right_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView)convertView.findViewById(R.id.textview);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 非小区列表按位置标记选中项
		if(popupViewType != 2){
			if(currentSelect == position){
				viewHolder.textview.setSelected(true);
			}else{
				viewHolder.textview.setSelected(false);
			}
		}
		
		// When the mode is any value other than 1, 2 or 3, textString stays empty and the row
		// shows no text.
		if(object != null){
			String textString = "";
			if(popupViewType == 1){
				textString = object.toString();
			}else if(popupViewType == 2){
				SurroundingCommunityResp communityResp = (SurroundingCommunityResp)object;
				// Matching by bid rather than by position keeps the mark on the chosen community
				// wherever it sits in the list; a null currentCommunity leaves every row
				// unselected.
				if(currentCommunity!=null && communityResp.getBid().equals(currentCommunity.getBid())){
					viewHolder.textview.setSelected(true);
				}else{
					viewHolder.textview.setSelected(false);
				}
				
				textString = communityResp.getName();
			}else if (popupViewType == 3){
				textString = object.toString();
			}
			
			viewHolder.textview.setText(textString);
		}
		
		return convertView;
	}
	
	
	public int getPopupViewType() {
		return popupViewType;
	}
	
	public void setPopupViewType(int popupViewType) {
		this.popupViewType = popupViewType;
	}
	
	
	public int getCurrentSelect() {
		return currentSelect;
	}
	public void setCurrentSelect(int currentSelect) {
		this.currentSelect = currentSelect;
	}
	
	
	public SurroundingCommunityResp getCurrentCommunity() {
		return currentCommunity;
	}
	public void setCurrentCommunity(SurroundingCommunityResp currentCommunity) {
		this.currentCommunity = currentCommunity;
	}


	class ViewHolder{
		TextView textview;
	}
	
	
}
