/*
 * Binds door access authorization records to rows showing a name, a status label, a community name
 * and the creation time. The name comes from the from or to field depending on isApplyListShow.
 * The status label and colour come from type and isdeleted, and for type "2" also from usertype.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.zhb.activity.R;

import java.util.List;

public class DoorControlListAdapter extends CTHAdapter<AuthorizationListResp> {
	/**
	 * True selects getFromname, false getToname; read on every bind.
	 */
	private boolean isApplyListShow;
	public DoorControlListAdapter(Context context, List<AuthorizationListResp> data) {
		super(context, data);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuthorizationListResp authorizationListResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.doorcontrol_list_item,null);
			viewContent.tv_name= (TextView)convertView.findViewById(R.id.tv_name);
			viewContent.linearlayout_authorization = (LinearLayout) convertView.findViewById(R.id.linearlayout_authorization);
			viewContent.tv_type= (TextView)convertView.findViewById(R.id.tv_type);
			viewContent.tv_community= (TextView)convertView.findViewById(R.id.tv_community);
			viewContent.tv_auth_time = (TextView)convertView.findViewById(R.id.tv_auth_time);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// A type other than "1" or "2" leaves the status text blank and keeps the recycled row's
		// colour and community visibility; a usertype outside 1 to 5 blanks only the text.
		String name="",statuString="";
		if(isApplyListShow){
			name = authorizationListResp.getFromname();
		}else{
			name = authorizationListResp.getToname();
		}
		String type = authorizationListResp.getType();
		String isdelete = authorizationListResp.getIsdeleted();
		// Type "1" hides the community; isdeleted "1" gives the rejected colour and string,
		// anything else the not-yet-approved ones.
		if("1".equals(type)){
			viewContent.tv_community.setVisibility(View.GONE);
			if("1".equals(isdelete)){
				//拒绝
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.apply_status_reject));
				statuString = context.getString(R.string.apply_status_reject);
			}else{
				//未审批
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.apply_status_unapprove));
				statuString = context.getString(R.string.apply_status_unreply);
			}
		}else if("2".equals(type)){
			// Type "2" shows the community; isdeleted "1" gives the expired colour and label,
			// otherwise the pass colour with a duration label chosen by usertype.
			viewContent.tv_community.setVisibility(View.VISIBLE);
			if("1".equals(isdelete)){
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.authorization_status_expire));
				statuString = "已失效";
			}else if("2".equals(type)){
				String auType = authorizationListResp.getUsertype();
				viewContent.tv_type.setTextColor(context.getResources().getColor(R.color.apply_status_pass));
				// Example: usertype "2" gives "7天" and "4" gives "2小时".
				if("1".equals(auType)){
					statuString = "永久";
				}else if("2".equals(auType)){
					statuString = "7天";
				}else if("3".equals(auType)){
					statuString = "1天";
				}else if("4".equals(auType)){
					statuString = "2小时";
				}else if("5".equals(auType)){
					statuString = "1年";
				}
			}
		}
		viewContent.tv_name.setText(name);
		viewContent.tv_type.setText(statuString);
		// Formatted with DATE_FORMAT_MONTH_DAY_TIME; the community text is filled in even when
		// that view is hidden.
		viewContent.tv_auth_time.setText(DateUtils.phpToString(authorizationListResp.getCreationtime(),DateUtils.DATE_FORMAT_MONTH_DAY_TIME));
		viewContent.tv_community.setText(authorizationListResp.getName());
		return convertView;
	}
	public boolean isApplyListShow() {
		return isApplyListShow;
	}
	public void setApplyListShow(boolean isApplyListShow) {
		this.isApplyListShow = isApplyListShow;
	}
	static class HolderViewStatic {
		LinearLayout linearlayout_authorization;
		TextView tv_name;
		TextView tv_type;
		TextView tv_community;
		TextView tv_auth_time;
	}
}
