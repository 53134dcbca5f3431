package com.lantebex.weitown.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.MessageCenterPopWindowadapter;
import com.lantebex.app.adapter.MessageCenteradapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.PopWindow;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.activity.BookingDetailsActivity;
import com.lantebex.zhb.activity.DiscountCouponNewDetailActivity;
import com.lantebex.zhb.activity.EventActivity;
import com.lantebex.zhb.activity.FeedBackDetailsActivity;
import com.lantebex.zhb.activity.MainActivity;
import com.lantebex.zhb.activity.MsgDetailActivity;
import com.lantebex.zhb.activity.R;
import com.lantebex.zhb.activity.VoteActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeMsgFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "HomeMsgFragment";
	
	//当前显示类型
	private String MainType = "0";
	private String last_id = "0";
	
	//是否未读
	private String isunread="0";

	private MessageCenterService service;

	private MessageCenteradapter adapter;
	private MessageCenterPopWindowadapter popadapter;

	private PullToRefreshListView mPullRefreshListView;
	private ListView message_center_list;
	private List<MessageCenterResp> messageCenterResps;
	private MessageCenterResp messageCenterResp;
	private List<String> popList;
	private ListView popListView;
	private ImageView popimage;

	private PopWindow popWindow;
	private RelativeLayout pop_Layout;
	private RelativeLayout rl_message;

	private TextView txt_read;
	private TextView tv_message_center_title;

	private Account account;
	
	private RelativeLayout layout_masking;
	private String name;
	private String cardid;
	private String cardtype;
	private String extra;
	private LocalBroadcastManager mLocalBroadcastManager;

	private BadgeHelper badgeHelper;

	public static final int MESSAGE_RECHARGE_COUPON = 3;

	public static final int MESSAGE_RECHARGE_BOOK = 6;
	public static final int MESSAGE_RECHARGE_FEEDBACK = 7;
	public static final int MESSAGE_RECHARGE_MSG = 8;
	public static final int MESSAGE_RECHARGE_EVENT = 9;
	public static final int MESSAGE_RECHARGE_VOTE = 10;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_msg_fragment, null);
		prapareView(view);
		preparePupWindow();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(!SharePreferenceHelper.IsLogin(getActivity())){
			messageCenterResps.clear();
			adapter.notifyDataSetChanged();
			
			MainType = "0";
			last_id = "0";
		}
	}
	
	private void prapareView(View view) {
		txt_read = (TextView) view.findViewById(R.id.txt_read);
		txt_read.setOnClickListener(this);
		popimage = (ImageView) view.findViewById(R.id.message_center_head);
		tv_message_center_title = (TextView) view
				.findViewById(R.id.tv_message_center_title);

		popList = new ArrayList<String>();
		popList.add(getResources().getString(R.string.message_all));
		popList.add(getResources().getString(R.string.personal_information));
		popList.add(getResources().getString(R.string.generalize_manage));
		popList.add(getResources().getString(R.string.read_new));
		popadapter = new MessageCenterPopWindowadapter(getActivity(), popList);

		pop_Layout = (RelativeLayout) view.findViewById(R.id.pop_layout);
		pop_Layout.setOnClickListener(this);

		rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
		layout_masking = (RelativeLayout) view.findViewById(R.id.layout_masking);

		messageCenterResps = new ArrayList<MessageCenterResp>();
		adapter = new MessageCenteradapter(getActivity(), messageCenterResps);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.message_list);
		message_center_list = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						last_id = "0";
						if (MainType.equalsIgnoreCase("4")) {
							getUnreadList();
						} else {
							getMessageList();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (MainType.equalsIgnoreCase("4")) {
							getUnreadList();
						} else {
							getMessageList();
						}
					}
				});
		
		View nullView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_no_data_view,null);
		ImageView iv_icon = (ImageView)nullView.findViewById(R.id.iv_icon);
		TextView tv = (TextView)nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_msg_tag);
		tv.setText("目前暂无新信息哦！");
		mPullRefreshListView.setEmptyView(nullView);
		
		message_center_list.setAdapter(adapter);

		message_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				messageCenterResp = messageCenterResps.get(position - 1);
				
				isunread = messageCenterResp.getIsread();
				
				name =messageCenterResp.getName();
				cardid=messageCenterResp.getCardid();
				cardtype=messageCenterResp.getCardtype();
				extra=messageCenterResp.getExtra();
				setJump(Integer.parseInt(messageCenterResp.getSubtype()),
						messageCenterResp.getRelatedid());
			}
		});
		message_center_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delMsg(messageCenterResps.get(position - 1));
				return true;
			}
		});
		
	}

	public void unreadNewMsgNotice(){
		last_id = "0";
		if (MainType.equalsIgnoreCase("4")) {
			getUnreadList();
		} else {
			getMessageList();
		}
	}
	

	private void setJump(int subtype, String tid) {
		Intent intent;
		switch (subtype) {
		case 3: 
		case 4: //优惠券
			intent = new Intent(getActivity(),
					DiscountCouponNewDetailActivity.class);
			intent.putExtra("tid", tid);
			startActivityForResult(intent, MESSAGE_RECHARGE_COUPON);
			break;
			
		case 6: // 预定
			intent = new Intent(getActivity(),
					BookingDetailsActivity.class);
			intent.putExtra("tid", tid);
			startActivityForResult(intent, MESSAGE_RECHARGE_BOOK);
			break;
		case 7: // 反馈
			intent = new Intent(getActivity(),FeedBackDetailsActivity.class);
			intent.putExtra("tid", tid);
			startActivityForResult(intent, MESSAGE_RECHARGE_FEEDBACK);
			break;
		case 8:// 留言
			String ownerid = "";
			if(account == null){
				account = SharePreferenceHelper.GetAccount(getActivity());
			}
			CommunityAllResp currentCommunity = SharePreferenceHelper.getCurrentCommunityResp(getActivity(), account.getCid());
			if(currentCommunity != null){
				ownerid = currentCommunity.getBid();
			}
			intent = new Intent(getActivity(),MsgDetailActivity.class);
			intent.putExtra("tid", tid);
			intent.putExtra("name", name);
			intent.putExtra("cardid", cardid);
			intent.putExtra("extra", extra);
			intent.putExtra("cardtype", cardtype);
			intent.putExtra("ownerid", ownerid);
			startActivityForResult(intent, MESSAGE_RECHARGE_MSG);
			break;
		case 9:// 活动
			intent = new Intent(getActivity(),EventActivity.class);
			intent.putExtra("tid", tid);
			startActivityForResult(intent, MESSAGE_RECHARGE_EVENT);
			break;
		case 10:// 投票
			intent = new Intent(getActivity(),VoteActivity.class);
			intent.putExtra("tid", tid);
			startActivityForResult(intent, MESSAGE_RECHARGE_VOTE);
			break;
		default:
			break;
		}
	}
	
	/** 删除留言 */
	private void delMsg(final MessageCenterResp messageCenterResp) {
		if (service == null) {
			service = new MessageCenterService(getActivity());
		}
		showLoading(getResources().getString(R.string.begin_delete));
		service.delMsg(messageCenterResp.getId(),
				new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						hideLoading();
						messageCenterResps.remove(messageCenterResp);
						adapter.notifyDataSetChanged();
						ToastHelper.showMsg(getActivity(), succString, false);
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						ToastHelper.showMsg(getActivity(), failString, false);
					}
				});
	}
	
	
	/** init pupwindow */
	private void preparePupWindow() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.listview, null);
		popWindow = new PopWindow(layout);
		popWindow.preparePopupWindow(width, height, true);
		
		popWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layout_masking.setVisibility(View.GONE);
			}
		});
		
		popListView = (ListView) popWindow.getView().findViewById(R.id.listview);
		popListView.setAdapter(popadapter);
		popWindow.getPopupWindow().setWidth(width);
		popWindow.getPopupWindow().setHeight(setListViewHeightBasedOnChildren(popListView));
		popWindow.getPopupWindow().update();
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_message_center_title.setText(popList.get(position));
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
				if (position == 0) {
					MainType = "0";
				} else if (position == 1) {
					MainType = "2";
				} else if (position == 2) {
					MainType = "3";
				} else if (position == 3) {
					MainType = "4";
				}
				last_id = "0";
				messageCenterResps.clear();
				selectMsgType(position);
			}
		});
	}

	private void selectMsgType(int which) {
		switch (which) {
		case 0:
			getMessageList();
			break;
		case 1:
			getMessageList();
			break;
		case 2:
			getMessageList();
			break;
		case 3:
			getUnreadList();
			break;
		}
	}

	
	private void initData(boolean netFlag) {
		if(getActivity() != null){
			account = SharePreferenceHelper.GetAccount(getActivity().getApplicationContext());
			if(account != null){
				getCacheMsgList();
				if(netFlag){
					getMessageList();
				}
			}
		}	
	}
	
	private void getCacheMsgList(){
		List<MessageCenterResp> list = SharePreferenceHelper.getMsgList(getActivity(),account.getCid());
		if(list != null){
			messageCenterResps.clear();
			messageCenterResps.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	public void MessageList(boolean netFlag){
		if(messageCenterResps.size()==0){
			initData(netFlag);
		}else if(!account.getCid().equals(SharePreferenceHelper.GetAccount(getActivity()).getCid())){
			// the list is another account's, as after a change of user: it loads again for this one
			againMessageList(netFlag);
		}
	}
	
	public void againMessageList(boolean netFlag){
		if(netFlag){
			MainType = "0";
			last_id = "0";
			if(getActivity() != null){
				initData(true);
			}
		}
	}
	

	/** 获取数据 */
	private void getMessageList() {
		if (service == null) {
			service = new MessageCenterService(getActivity());
		}
		service.getList(MainType, last_id, "20",
				new GetListListener<MessageCenterResp>() {
					@Override
					public void onFinish(List<MessageCenterResp> data,
							String lastTime, String lastID) {
						hideLoading();
						if("0".equals(last_id)){
							messageCenterResps.clear();
						}
						if (data != null && data.size() > 0) {
							last_id = lastID;
							messageCenterResps.addAll(data);
						}
						
						if("0".equalsIgnoreCase(MainType) ){
							SharePreferenceHelper.saveMsgList(getActivity(), data,account.getCid());
						}
						
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						Log.e(TAG, Message);
						mPullRefreshListView.onRefreshComplete();
						if(StringUtils.isNotEmpty(Message)){
							ToastHelper.showMsg(getActivity(), Message, false);
						}
						
					}
				});
	}
	

	private void getUnreadList() {
		if (service == null) {
			service = new MessageCenterService(getActivity());
		}
		
		service.getUnreadList(last_id, "20",
				new GetListListener<MessageCenterResp>() {
					@Override
					public void onFinish(List<MessageCenterResp> data,
							String lastTime, String lastID) {
						hideLoading();
						//清空列表
						if(last_id.equalsIgnoreCase("0")){
							messageCenterResps.clear();
						}
						if (data != null && data.size() > 0) {
							last_id = lastID;
							messageCenterResps.addAll(data);
						}
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(getActivity(), Message, false);
					}
				});
	}
	

	private void setAllread() {
		if (service == null) {
			service = new MessageCenterService(getActivity());
		}
		showLoading("设置中...");
		service.setAllRead(MainType, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				
				if(badgeHelper == null){
					badgeHelper = BadgeHelper.getBadgeHelper();
				}
				for (MessageCenterResp messageCenterResp : messageCenterResps) {
					if("0".equalsIgnoreCase(messageCenterResp.getIsread())){
						messageCenterResp.setIsread("1");
					}
					CheckMsgResp badge = badgeHelper.getBadge(messageCenterResp.getCardid());
					if(badge != null){
						if(badge.getTotal() > 0){
							if(badge.getC1() > 0){
								badge.setC1(0);
							}
							if(badge.getC5() > 0){
								badge.setC5(0);
							}
							if(badge.getC7() > 0){
								badge.setC7(0);
							}
							if(badge.getC14() > 0){
								badge.setC14(0);
							}
							if(badge.getC15() > 0){
								badge.setC15(0);
							}
							badgeHelper.updateBadge(badge.getCardid(), badge);
						}else{
							badgeHelper.clearBadge(badge.getCardid());
						}
					}
				}
				
				adapter.notifyDataSetChanged();
				((MainActivity)getActivity()).countUnRead();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getActivity(), failString, false);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	private  void setBadge(int subType,CheckMsgResp badge){
		switch (subType) {
		case 6:
			badge.setC5(badge.getC5()-1);
				if(badge.getTotal() > 0){
					if(badge.getC5() > 0){
						badgeHelper.updateBadge(badge.getCardid(), badge);
					}else{
						badgeHelper.clearBadge(badge.getCardid());
					}
				}else{
					badgeHelper.clearBadge(badge.getCardid());
				}
			break;
		case 7:
				if(badge.getTotal() > 0){
					if(badge.getC7() > 0){
						badge.setC7(badge.getC7()-1);
						badgeHelper.updateBadge(badge.getCardid(), badge);
					}else{
						badgeHelper.clearBadge(badge.getCardid());
					}
				}else{
					badgeHelper.clearBadge(badge.getCardid());
				}
			break;
		case 8:
			if(badge.getTotal() > 0){
				if(badge.getC1() > 0){
					badge.setC1(badge.getC1()-1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
				}else{
					badgeHelper.clearBadge(badge.getCardid());
				}
			}else{
				badgeHelper.clearBadge(badge.getCardid());
			}
		break;
		case 9:
			if(badge.getTotal() > 0){
				if(badge.getC14() > 0){
					badge.setC14(badge.getC14()-1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
					}else{
					badgeHelper.clearBadge(badge.getCardid());
				}
			}else{
				badgeHelper.clearBadge(badge.getCardid());
			}
		break;
		case 10:
			if(badge.getTotal() > 0){
				if(badge.getC15() > 0){
					badge.setC15(badge.getC15()-1);
					badgeHelper.updateBadge(badge.getCardid(), badge);
				}else{
					badgeHelper.clearBadge(badge.getCardid());
				}
			}else{
				badgeHelper.clearBadge(badge.getCardid());
			}
		break;
	}
	((MainActivity)getActivity()).countUnRead();
	if(badge.getTotal() == 0){
		sendNotification();
	}
}
	
	private void sendNotification() {
		if(mLocalBroadcastManager == null){
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		}
		Intent data = new Intent();
        data.setAction("ACTION_LOCAL_REFRESH_HOME_CARD");
        mLocalBroadcastManager.sendBroadcast(data);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			String tid = data.getStringExtra("tid");
			MessageCenterResp mCenterResp = null;
			if(tid != null){
				for (MessageCenterResp messageCenterResp : messageCenterResps) {
					if(tid.equalsIgnoreCase(messageCenterResp.getRelatedid())){
						mCenterResp = messageCenterResp;
						if(!messageCenterResp.getIsread().equalsIgnoreCase("1")){
							messageCenterResp.setIsread("1");
						}
					}
				}
				
				if(mCenterResp != null && isunread.equalsIgnoreCase("0")){
					if(badgeHelper == null){
						badgeHelper = BadgeHelper.getBadgeHelper();
					}
					CheckMsgResp badge = badgeHelper.getBadge(mCenterResp.getCardid());
					if(badge != null){
						setBadge(Integer.parseInt(mCenterResp.getSubtype()),badge);
					}
				}
				adapter.notifyDataSetChanged();
				((MainActivity)getActivity()).countUnRead();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_layout:
			if (popWindow.getPopupWindow().isShowing()) {
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
			} else {
				popWindow.popupWindwShowing(rl_message);
				layout_masking.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.txt_read:
			setAllread();
			break;
		default:
			break;
		}
	}
	

	private int setListViewHeightBasedOnChildren(ListView listView) {
		int result = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return result;
		}
		int totalHeight = 0;
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (listAdapter.getCount() == 0) {
			params.height = 80;
		} else {
			params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		}
		return params.height;
	}
	

}
