/*
 * Binds authorization history records into list rows, showing each record's modification time and
 * a status label chosen from its codes. The constructor flag picks the mapping: when set, a
 * non-empty status code is shown as a review result (pending, approved, rejected) and an empty one
 * falls back to the user-type duration label. When clear, only the user type is used. Rows are
 * recycled through a holder kept as the view's tag, and the list and inflater come from the
 * CTHAdapter base.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.AuthorizationHistoryListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class AuthorizationHistoryListAdapter extends CTHAdapter<AuthorizationHistoryListResp> {
	private boolean flag;
	/**
	 * The flag arrives as a Boolean and is unboxed into the primitive field, so a null argument
	 * would throw a NullPointerException here.
	 */
	public AuthorizationHistoryListAdapter(Context context,Boolean flag,
			List<AuthorizationHistoryListResp> data) {
		super(context, data);
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		AuthorizationHistoryListResp authorizationHistoryListResp = data.get(position);
		if (convertView == null) {
			convertView =  mInflater.inflate(R.layout.authorization_history_list_item, null);
			viewContent.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewContent.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// A null record leaves both text views untouched.
		if(authorizationHistoryListResp != null ){
			viewContent.tv_time.setText(DateUtils.phpToTimeString(authorizationHistoryListResp.getModifiedtime()));
			// A code outside the listed values leaves this empty, so the row shows a blank status;
			// for example, status "7" or user type "9" both display nothing.
			String auTypeString = "";
			if(flag){
				String auType = authorizationHistoryListResp.getStatus();
				if(StringUtils.isNotEmpty(auType)){
					if("0".equals(auType)){
						auTypeString  = "未批复";
					}else if("1".equals(auType)){
						auTypeString  = "通过";
					}else if("2".equals(auType) ){
						auTypeString  = "拒绝";
					}
				}else{
					// This fallback matches the unflagged branch below but also maps user type "0"
					// to its own unprocessed label.
					String type = authorizationHistoryListResp.getUsertype();
					if("1".equals(type)){
						auTypeString  = "永久";
					}else if("2".equals(type)){
						auTypeString  = "7天";
					}else if("3".equals(type)){
						auTypeString  = "1天";
					}else if("4".equals(type)){
						auTypeString  = "2小时";
					}else if("5".equals(type)){
						auTypeString  = "1年";
					}else if("0".equals(type)){
						auTypeString  = "未处理";
					}
				}
			}else{
				String auType = authorizationHistoryListResp.getUsertype();
				if("1".equals(auType)){
					auTypeString  = "永久";
				}else if("2".equals(auType)){
					auTypeString  = "7天";
				}else if("3".equals(auType)){
					auTypeString  = "1天";
				}else if("4".equals(auType)){
					auTypeString  = "2小时";
				}else if("5".equals(auType)){
					auTypeString  = "1年";
				}
			}
			viewContent.tv_status.setText(auTypeString);
		}
		return convertView;
	}
	static class HolderViewStatic {
		TextView tv_time;
		TextView tv_status;
	}
}
