/*
 * Vote screen. It loads a message either by tid through MessagePopularizeService or from a
 * serialized resp, then copies its options and earlier picks into voteItems and checkedIds, which
 * VoteAdapter reads to draw rows. Taps go through checkItem, which applies the maxnum limit.
 * vote() sends the picks to VoteService and, on success, writes the new counts and state back into
 * resp. showState switches the button and the count display whenever isVoted changes. On back,
 * setBackResult reports any vote and the read state to the caller.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.CTHAdapter;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.VoteInfo;
import com.lantebex.app.entity.VoteItem;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.MessagePopularizeService;
import com.lantebex.app.wcf.VoteService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票：显示投票内容和选项，选择后提交，提交成功后显示各项票数。
 * 数据来自 "tid"(从网络取这条消息)或 "resp"(SalesPromotionListResp)。
 * 投过票后返回结果码 1，带回 votes、is_join、voted_item、voted_users；从消息中心进入时还带回 tid 和 isread。
 */
public class VoteActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code used when a vote was made during this visit.
	 */
	private static final int RESULT_VOTED = 1;
	/**
	 * Result code used when nothing was voted but the message was loaded by tid.
	 */
	private static final int RESULT_READ = 9;

	private Button btnBack;
	private TextView txt_title;
	private TextView txt_vote_content, txt_vote_time, txt_vote_users;
	private ListView lv_vote;
	private Button btn_vote;

	private SalesPromotionListResp resp;
	/**
	 * The same list is handed to VoteAdapter in its constructor. It is only ever refilled with
	 * clear and addAll, never reassigned.
	 */
	private ArrayList<VoteItem> voteItems = new ArrayList<VoteItem>();
	/**
	 * Holds item ids. Before voting these are the user's current picks; after voting they are the
	 * ids voted for. Rows are checked by membership in this list.
	 */
	private ArrayList<String> checkedIds = new ArrayList<String>();
	private VoteAdapter adapter;
	/** 是否已投过票 */
	private boolean isVoted = false;
	/** 本次是否投了票 */
	private boolean isVoteChanged = false;
	/**
	 * Non-null only when the screen was started with "tid". It decides both the loading path and
	 * the extras put in the result.
	 */
	private String msgId;
	/**
	 * Set only after getMsg succeeds, so the caller hears about a read only when the message
	 * really loaded.
	 */
	private boolean isread = false;

	private MessagePopularizeService messagePopularizeService;
	private VoteService voteService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_activity);
		prepareView();
		// Must run after prepareView, because setData writes into the views and the adapter.
		getIntentVote();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.ad_msg_btn_vote));
		txt_vote_content = (TextView) findViewById(R.id.txt_vote_content);
		txt_vote_time = (TextView) findViewById(R.id.txt_vote_time);
		txt_vote_users = (TextView) findViewById(R.id.txt_vote_users);
		btn_vote = (Button) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);
		lv_vote = (ListView) findViewById(R.id.lv_vote);
		adapter = new VoteAdapter();
		lv_vote.setAdapter(adapter);
		lv_vote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkItem(voteItems.get(position));
			}
		});
	}

	private void getIntentVote() {
		Intent intent = getIntent();
		msgId = intent.getStringExtra("tid");
		// When "tid" is present it takes precedence and any "resp" extra is ignored. With neither
		// extra the screen stays empty, and vote() returns early because resp is null.
		if (msgId != null) {
			getMsg();
		} else {
			resp = (SalesPromotionListResp) intent.getSerializableExtra("resp");
			if (resp != null) {
				setData();
				// Only this path marks the message read here. The tid path instead reports it back
				// through isread in the result.
				MessageCenterReadHelper.setisRead(this, resp.getTid(), "10");
			}
		}
	}

	private void getMsg() {
		// Created on first use and reused for later loads.
		if (messagePopularizeService == null) {
			messagePopularizeService = new MessagePopularizeService(getApplicationContext());
		}
		showLoading(getString(R.string.loading_data));
		messagePopularizeService.getMsgInfo(msgId, new GetOneRecordListener<SalesPromotionListResp>() {
			@Override
			public void onFinish(SalesPromotionListResp data) {
				hideLoading();
				// With a null answer the spinner is hidden but nothing is shown, and isread stays
				// false.
				if (data != null) {
					resp = data;
					isread = true;
					setData();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	private void setData() {
		txt_vote_content.setText(resp.getContent());
		txt_vote_time.setText(DateUtils.phpToTimeString(resp.getCreationtime()));
		// Cleared before refilling so a reload does not duplicate rows or keep stale picks.
		voteItems.clear();
		checkedIds.clear();
		if (resp.getMsg_extinfo() != null) {
			// Only the string "1" counts as already voted. When extinfo is null, isVoted keeps its
			// current value.
			isVoted = "1".equals(resp.getMsg_extinfo().getIs_join());
			if (resp.getMsg_extinfo().getItem() != null) {
				voteItems.addAll(resp.getMsg_extinfo().getItem());
			}
			if (resp.getMsg_extinfo().getVoted_item() != null) {
				checkedIds.addAll(resp.getMsg_extinfo().getVoted_item());
			}
		}
		showState();
	}

	/** 按是否已投票切换按钮和票数的显示 */
	private void showState() {
		VoteInfo info = getInfo();
		// After voting the button is disabled. The voter count falls back to "0" when info or its
		// count is missing.
		if (isVoted) {
			btn_vote.setEnabled(false);
			btn_vote.setText(getString(R.string.vote_activity_already_vote));
			txt_vote_users.setVisibility(View.VISIBLE);
			txt_vote_users.setText(getString(R.string.ui_vote_users,
					info != null && StringUtils.isNotEmpty(info.getVoted_users()) ? info.getVoted_users() : "0"));
		} else {
			btn_vote.setEnabled(true);
			btn_vote.setText(getString(R.string.ui_vote_submit));
			txt_vote_users.setVisibility(View.GONE);
		}
		// Rows depend on isVoted for showing counts, so they are redrawn here too.
		adapter.notifyDataSetChanged();
	}

	private VoteInfo getInfo() {
		return resp != null && resp.getMsg_extinfo() != null ? resp.getMsg_extinfo().getInfo() : null;
	}

	/** 最多可选项数，maxnum 缺省或不大于 1 时为单选 */
	private int getMaxNum() {
		VoteInfo info = getInfo();
		int max = 1;
		// A maxnum of " 3 " gives 3. "abc" gives 1 through the catch. "0" or "-2" become 1 through
		// Math.max.
		if (info != null && StringUtils.isNotEmpty(info.getMaxnum())) {
			try {
				max = Integer.parseInt(info.getMaxnum().trim());
			} catch (NumberFormatException e) {
				max = 1;
			}
		}
		return Math.max(1, max);
	}

	private void checkItem(VoteItem item) {
		// Once voted, taps change nothing.
		if (isVoted || item == null) {
			return;
		}
		int max = getMaxNum();
		// Tapping a checked item unchecks it in any mode. In single choice a new tap replaces the
		// old pick. In multiple choice picks are added until size reaches max; for example, with
		// max 2 and two picked, a third tap only shows the toast.
		if (checkedIds.contains(item.getId())) {
			checkedIds.remove(item.getId());
		} else if (max == 1) {
			checkedIds.clear();
			checkedIds.add(item.getId());
		} else if (checkedIds.size() < max) {
			checkedIds.add(item.getId());
		} else {
			ToastHelper.showMsg(this, getString(R.string.ui_vote_select_max, max), false);
		}
		adapter.notifyDataSetChanged();
	}

	/** 提交所选项，返回各项最新票数 */
	private void vote() {
		VoteInfo info = getInfo();
		// Without a loaded message or vote info there is nothing to submit.
		if (resp == null || info == null) {
			return;
		}
		if (checkedIds.isEmpty()) {
			ToastHelper.showMsg(this, getString(R.string.ui_vote_select_first), false);
			return;
		}
		if (voteService == null) {
			voteService = new VoteService(getApplicationContext());
		}
		showLoading(getString(R.string.processing));
		// Sends the message's bid, the vote's id and the checked ids. The listener returns the new
		// per-item counts and updated vote info.
		voteService.getVoteList(resp.getBid(), info.getId(), checkedIds,
				new GetTwoRecordListener<List<VoteItem>, VoteInfo>() {
					@Override
					public void onFinish(List<VoteItem> data1, VoteInfo data2) {
						hideLoading();
						voteItems.clear();
						voteItems.addAll(data1);
						// The outcome is written into resp's extinfo too, so getInfo then returns
						// the fresh VoteInfo and its voter count.
						resp.getMsg_extinfo().setItem(new ArrayList<VoteItem>(data1));
						resp.getMsg_extinfo().setInfo(data2);
						resp.getMsg_extinfo().setIs_join("1");
						// A copy, so later changes to checkedIds do not reach the object stored in
						// resp.
						resp.getMsg_extinfo().setVoted_item(new ArrayList<String>(checkedIds));
						isVoted = true;
						// Unlike isVoted, which can come from the server, this marks a vote made
						// during this visit, and only that puts the vote extras into the result.
						isVoteChanged = true;
						showState();
						ToastHelper.showMsg(getApplicationContext(), getString(R.string.ui_vote_success), false);
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(VoteActivity.this, Message, false);
					}
				});
	}

	/** 把投票结果和已读状态交回调用方 */
	private void setBackResult() {
		Intent intent = new Intent();
		// The tid and isread extras are added only when the message was loaded by tid.
		if (msgId != null && isread) {
			intent.putExtra("tid", msgId);
			intent.putExtra("isread", isread);
		}
		// A vote takes precedence over a plain read: the result code is 1, and it still carries
		// tid and isread when they were set above.
		if (isVoteChanged) {
			VoteInfo info = getInfo();
			intent.putExtra("votes", voteItems);
			intent.putExtra("is_join", "1");
			intent.putStringArrayListExtra("voted_item", checkedIds);
			intent.putExtra("voted_users", info != null ? info.getVoted_users() : "");
			setResult(RESULT_VOTED, intent);
		} else if (msgId != null && isread) {
			setResult(RESULT_READ, intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_vote:
			vote();
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// While the loading indicator shows, back only hides it and leaves isBackAllowed unset.
		// Otherwise the result is set before isBackAllowed.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			setBackResult();
			isBackAllowed = true;
		}
	}

	/** 投票选项列表：未投票时可勾选，投票后显示票数 */
	private class VoteAdapter extends CTHAdapter<VoteItem> {

		/**
		 * Passes the activity's voteItems, so the rows follow every refill of that list.
		 */
		VoteAdapter() {
			super(VoteActivity.this, voteItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// New rows are inflated and their child views cached in a HolderView tag. Recycled
			// rows reuse the cached views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vote_item, null);
				holder = new HolderView();
				holder.cb_vote = (CheckBox) convertView.findViewById(R.id.cb_vote);
				holder.tv_vote_title = (TextView) convertView.findViewById(R.id.tv_vote_title);
				holder.tv_vote_num = (TextView) convertView.findViewById(R.id.tv_vote_num);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			VoteItem item = data.get(position);
			holder.tv_vote_title.setText(item.getTitle());
			// Recycled rows are always reset, so a checked box never carries over to another item.
			holder.cb_vote.setChecked(checkedIds.contains(item.getId()));
			if (isVoted) {
				holder.tv_vote_num.setVisibility(View.VISIBLE);
				// A missing count is shown as "0".
				holder.tv_vote_num.setText(getString(R.string.ui_vote_count,
						StringUtils.isNotEmpty(item.getNum()) ? item.getNum() : "0"));
			} else {
				holder.tv_vote_num.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class HolderView {
		CheckBox cb_vote;
		TextView tv_vote_title;
		TextView tv_vote_num;
	}
}
