/*
 * Shows a paged, pull-to-refresh list of transaction records for the card passed in the launching
 * intent, with each row carrying the recharge and expense totals of its month. onCreate reads the
 * card, builds the list and adapter, and loads the first page. Loading, deleting and
 * broadcast-triggered reloads all share the record list, the per-row totals list and the paging
 * cursor (last_id, last_datetime); a cursor of "0" makes the next response replace the list
 * instead of appending to it. Leaving the screen first reports this card's unread badge counts,
 * then finishes with RESULT_OK.
 */
package com.lantebex.zhb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.ConsumeRecordAdapter;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.ConsumeListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.zhb.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

 /**
  * 消费记录
  */
 public class ConsumeRecordActivity extends BaseActivity implements View.OnClickListener {

	 private static final String TAG = "ConsumeRecordActivity";

	 private Button btn_back;

	 private Button btn_edit;

	 private TextView tv_page_title;

	 private PullToRefreshListView mPullRefreshListView;

	 private ListView listView;

	 private ConsumeRecordAdapter adapter;

	 private CardService cardService;
	 
	 private CheckMsgService checkMsgService;

	 private CardResp cardResp;

	 private List<ConsumeListResp> consumeListDatas;

	 List<String> listTotal; // 总消费，总充值

	 /**
	  * Taken from the card; while it is null or empty, prepareData sends no list request.
	  */
	 private String bid;

	 /**
	  * Card id compared against the "cardid" extra of notice broadcasts to decide whether to
	  * reload.
	  */
	 private String entityCardId;

	 /**
	  * Paging cursor, together with last_datetime: "0" in both means start from the first page,
	  * and prepareConsumeList replaces rather than appends while last_id is still "0".
	  */
	 private String last_id = "0";

	 private String last_datetime = "0";

	 private LocalBroadcastManager mLocalBroadcastManager;

	 private BroadcastReceiver mReceiver;
	 
	 private BadgeHelper badgeHelper;
	 
	 private String shop_name;//商家名字


	 /**
	  * initData must set cardResp before prepareData reads its bid, and the adapter must exist
	  * before a response can arrive. The receiver is registered only when a card was passed,
	  * because it compares broadcasts against that card's id.
	  */
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.consume_record);

		 initData();
		 prepareView();
		 prepareData();
		 if (cardResp != null) {
			 registerNotice();
		 }
	 }

	 private void initData() {
		 Intent intent = this.getIntent();
		 cardResp = (CardResp) intent.getSerializableExtra("cardResp");
		 shop_name = intent.getStringExtra("shop_name");
		 Log.i(TAG, "shop_name = "+shop_name);
	 }

	 private void prepareView() {
		 tv_page_title = (TextView) this.findViewById(R.id.tv_page_title);
		 tv_page_title
		 .setText(this.getResources().getString(R.string.consume_record_title));
		 btn_back = (Button) this.findViewById(R.id.btn_back);
		 btn_back.setOnClickListener(this);
		 btn_edit = (Button) this.findViewById(R.id.btn_edit);
		 btn_edit.setOnClickListener(this);
		 btn_edit.setVisibility(View.VISIBLE);

		 mPullRefreshListView = (PullToRefreshListView) this
				 .findViewById(R.id.pullToRefershListView1);
		 listView = mPullRefreshListView.getRefreshableView();

		 // Pulling down resets the cursor and replaces the list; pulling up requests the page
		 // after the current cursor.
		 mPullRefreshListView
		 .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			 @Override
			 public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // 下拉刷新
				 reloadConsumeList();
			 }

			 @Override
			 public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // 上拉加载更多
				 prepareConsumeList();
			 }
		 });

		 TextView tv = new TextView(this);
		 tv.setGravity(Gravity.CENTER);
		 tv.setText(this.getResources().getString(R.string.no_data));
		 tv.setTextColor(this.getResources().getColor(R.color.form_text));
		 tv.setTextSize(20);

		 mPullRefreshListView.setEmptyView(tv);

		 consumeListDatas = new ArrayList<ConsumeListResp>();

		 listTotal = new ArrayList<String>();

		 // The adapter is built over consumeListDatas and listTotal, so the later in-place changes
		 // plus notifyDataSetChanged update the rows; listTotal holds one entry per record, in the
		 // same order.
		 adapter = new ConsumeRecordAdapter(getApplicationContext(), consumeListDatas, listTotal);
		 adapter.delBtnClick(new ItemBtnOnClickListener() {

			 @Override
			 public void clickFinish(int index) {
				 // index is the row's position in consumeListDatas, and the record's tid is what
				 // the server is asked to delete.
				 ConsumeListResp consumeResp = consumeListDatas.get(index);
				 if (consumeResp != null) {
					 delConsumeRecord(consumeResp.getTid());
				 }
			 }
		 });
		 listView.setAdapter(adapter);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				 ConsumeListResp consumeListResp = (ConsumeListResp) listView.getItemAtPosition(position);
				 // Subtype "0" (the same subtype setTotal counts as recharge) opens the
				 // transaction detail with the shop name copied onto the record; any other subtype
				 // opens the message detail by tid.
				 if ("0".equalsIgnoreCase(consumeListResp.getSubtype() )) {
					 Intent intent = new Intent(ConsumeRecordActivity.this,
							 ConsumeRecordDetailActivity.class);
					 Bundle bundle = new Bundle();
					 consumeListResp.setName(shop_name);
					 bundle.putSerializable("consumeListResp", consumeListResp);
					 intent.putExtras(bundle);
					 startActivity(intent);
				 }else{
					 Intent intent = new Intent(ConsumeRecordActivity.this,
							 MessageCenterDetailsActivity.class);
					 intent.putExtra("tid", consumeListResp.getTid());
					 startActivity(intent);
				 }
			 }
		 });
	 }

	 /**
	  * Rebuilds listTotal so that entry i holds the totals of the month containing record i. Only
	  * neighbouring records are compared, so records of one month must be adjacent. With months
	  * [Mar, Mar, Feb], the boundary set is {2}: records 0–1 get March's totals and the tail block
	  * gives record 2 February's.
	  */
	 private void setTotal() {
		 // Up to two decimals with no trailing zeros: 10.0 prints "10", 12.5 prints "12.5", 3.456
		 // prints "3.46".
		 DecimalFormat df = new DecimalFormat("0.##");
		 listTotal.clear();
		 // 月份分界的下标，需按升序遍历
		 Set<Integer> set = new TreeSet<Integer>();
		 // Starts at 1 so each record is compared with the one before it; i is added when record i
		 // begins a new month.
		 for (int i = 1; i < consumeListDatas.size(); i++) {
			 String time = consumeListDatas.get(i).getCreationtime();
			 String transactionDate = DateUtils.phpToString(time,
					 DateUtils.DATE_FORMAT_TEAR_MONTH);
			 String nextDate = consumeListDatas.get(i - 1).getCreationtime();
			 String nextTransactionDate = DateUtils.phpToString(nextDate,
					 DateUtils.DATE_FORMAT_TEAR_MONTH);
			 if (!transactionDate
					 .equalsIgnoreCase(nextTransactionDate)) {
				 set.add(i);
			 }

		 }
		 int index = 0;
		 Iterator<Integer> it = set.iterator();
		 while (it.hasNext()) {
			 int e = it.next();
			 double recharge = 0.0;
			 double expense = 0.0;
			 // Records with tstatus "100" are left out, subtype "0" adds to recharge and every
			 // other subtype to expense. A non-numeric amount makes Double.parseDouble throw
			 // NumberFormatException.
			 for (int i = index; i < e; i++) {
				 if (consumeListDatas.get(i).getTstatus()
						 .equals("100")) {
					 // 交易失败不计入统计
				 } else if ("0".equalsIgnoreCase(consumeListDatas.get(i).getSubtype() )) {
					 recharge += Double.parseDouble(consumeListDatas.get(i)
							 .getAmount());
				 } else {
					 expense += Double.parseDouble(consumeListDatas.get(i)
							 .getAmount());
				 }
			 }
			 // The same text is added once per record of the month, keeping listTotal
			 // index-aligned with consumeListDatas.
			 for (int i = index; i < e; i++) {
				 listTotal.add("(充值" + df.format(recharge) + " 消费"
						 + df.format(expense) + ")");
			 }
			 index = e;
		 }
		 // Covers the records after the last boundary, or all of them when there is no boundary.
		 // It is skipped only for an empty list, where index 0 equals size 0.
		 if (index != consumeListDatas.size()) {
			 double recharge = 0.0;
			 double expense = 0.0;
			 for (int i = index; i < consumeListDatas.size(); i++) {
				 if (consumeListDatas.get(i).getTstatus()
						 .equals("100")) {
					 // 交易失败不计入统计
				 } else if ("0".equalsIgnoreCase(consumeListDatas.get(i).getSubtype())) {
					 recharge += Double.parseDouble(consumeListDatas.get(i)
							 .getAmount());
				 } else {
					 expense += Double.parseDouble(consumeListDatas.get(i)
							 .getAmount());
				 }
			 }
			 for (int i = index; i < consumeListDatas.size(); i++) {
				 listTotal.add("(充值" + df.format(recharge) + " 消费"
						 + df.format(expense) + ")");
			 }
		 }
	 }

	 /*
	  * 准备消费记录
	  */
	 private void prepareData() {
		 // With no card, bid stays null and nothing is loaded, leaving the empty view shown.
		 if (cardResp != null) {
			 bid = cardResp.getBid();
			 entityCardId = cardResp.getCardid();
		 }

		 if (bid != null && bid.length() > 0) {
			 showLoading(this.getResources().getString(R.string.loading_data));
			 prepareConsumeList();
		 }
	 }

	 /*
	  * 读取消费记录列表
	  */
	 public void prepareConsumeList() {
		 if (cardService == null) {
			 cardService = new CardService(getApplicationContext());
		 }

		 // Requests 20 records after the current cursor.
		 cardService.getConsumeList(bid, last_datetime, last_id, "20",
				 new GetListListener<ConsumeListResp>() {

			 @Override
			 public void onFinish(List<ConsumeListResp> data,
					 String lastTime, String lastID) {
				 hideLoading();

				 // last_id is checked before it is updated, so the response to a first-page
				 // request replaces the list, even when that response is empty.
				 if ("0".equals(last_id)) {
					 consumeListDatas.clear();
				 }

				 // The cursor moves only when records arrive, so an empty page leaves it unchanged
				 // and the next pull-up sends the same request again.
				 if (data != null && data.size() > 0) {
					 last_id = lastID;
					 last_datetime = lastTime;
					 consumeListDatas.addAll(data);
				 }
				 // Totals are recomputed over the whole list because an appended page can extend
				 // the last month already shown.
				 setTotal();
				 adapter.notifyDataSetChanged();
				 mPullRefreshListView.onRefreshComplete();
			 }

			 @Override
			 public void onFailed(String Message) {
				 hideLoading();
				 // Ends the pull indicator on failure too, otherwise it would keep spinning.
				 mPullRefreshListView.onRefreshComplete();
				 ToastHelper.showMsg(ConsumeRecordActivity.this, Message,
						 false);
			 }
		 });
	 }

	 /*
	  * 刷新列表，覆盖原列表
	  */
	 private void reloadConsumeList() {
		 last_id = "0";
		 last_datetime = "0";

		 prepareConsumeList();
	 }

	 private void delConsumeRecord(String tid) {
		 if (cardService == null) {
			 cardService = new CardService(getApplicationContext());
		 }
		 showLoading(this.getResources().getString(R.string.begin_delete));
		 cardService.removeConsumeRecord(tid,
				 new PostRecordResponseListener() {
			 @Override
			 public void onFinish(String succString) {
				 hideLoading();
				 // After a successful delete, the list reloads from the first page so that rows
				 // and monthly totals match the server.
				 reloadConsumeList();
				 Toast.makeText(ConsumeRecordActivity.this,
						 succString, Toast.LENGTH_SHORT)
						 .show();
			 }

			 @Override
			 public void onFailed(String failString) {
				 hideLoading();
				 Toast.makeText(ConsumeRecordActivity.this,
						 failString, Toast.LENGTH_SHORT)
						 .show();
			 }
		 });
	 }



	 /*
	  * 清除徽章。并上传消息
	  */
	 private void checkMsgUpdate(){
		 if (badgeHelper == null) {
			 badgeHelper = BadgeHelper.getBadgeHelper();
		 }
		 // When there is no badge, or c3, c4 and c11 are all ≤ 0, the activity finishes at once.
		 // Otherwise it posts those three counts for the card and then finishes with RESULT_OK
		 // whether the post succeeds or fails.
		 final CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
		 if (badge != null) {
			 if (badge.getC3()<=0 && badge.getC4()<=0 && badge.getC11()<=0) { //不需要上传
				 ConsumeRecordActivity.this.setResult(Activity.RESULT_OK);
				 ConsumeRecordActivity.this.finish();
			 }else { //需要上传
				 if (checkMsgService == null) {
					 checkMsgService = new CheckMsgService(this.getApplicationContext());
				 }
				 CheckMsgResp msgResp = new CheckMsgResp();
				 msgResp.setCardid(cardResp.getCardid()); //会员卡id

				 msgResp.setC3(badge.getC3());
				 msgResp.setC4(badge.getC4());
				 msgResp.setC11(badge.getC11());

				 // The request body is the toString of a CheckMsgResp holding only the card id and
				 // the three counts, wrapped in braces.
				 String msgs = "{"+msgResp.toString()+"}";	

				 checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
					 @Override
					 public void onFinish(String succString) {
						 Log.i(TAG, succString);
						 badge.setC3(0);
						 badge.setC4(0);
						 badge.setC11(0);

						 // getTotal is read after c3, c4 and c11 were zeroed. The badge is kept
						 // only if other counts remain, and is cleared otherwise.
						 if (badge.getTotal() > 0) {
							 badgeHelper.updateBadge(cardResp.getCardid(), badge);
						 }else {
							 badgeHelper.clearBadge(cardResp.getCardid());
						 }	

						 ConsumeRecordActivity.this.setResult(Activity.RESULT_OK);
						 ConsumeRecordActivity.this.finish();
					 }

					 @Override
					 public void onFailed(String failString) {
						 Log.i(TAG, failString);
						 ConsumeRecordActivity.this.setResult(Activity.RESULT_OK);
						 ConsumeRecordActivity.this.finish();
					 }
				 });
			 }	
		 }else { //不需要上传
			 ConsumeRecordActivity.this.setResult(Activity.RESULT_OK);
			 ConsumeRecordActivity.this.finish();
		 }

	 }
	 /**
	  * Each of the three actions reloads the list from the first page only when ScreenManager
	  * reports this activity as current and the broadcast's "cardid" extra equals this card's id.
	  * The receiver is registered with LocalBroadcastManager and removed in onDestroy.
	  */
	 private void registerNotice(){
		 mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		 IntentFilter filter = new IntentFilter();
		 filter.addAction("com.lantebex.weitown.notice.ACTION_C3");
		 filter.addAction("com.lantebex.weitown.notice.ACTION_C4");
		 filter.addAction("com.lantebex.weitown.notice.ACTION_C11");

		 mReceiver = new BroadcastReceiver() {
			 @Override
			 public void onReceive(Context context, Intent intent) {
				 // 当接收到广播时态
				 String cardid;
				 if (intent.getAction()
						 .equals("com.lantebex.weitown.notice.ACTION_C3")) {
					 // 更新充值信息列表
					 if (ConsumeRecordActivity.this.equals(ScreenManager.getScreenManager().currentActivity())){
						 Bundle bundle = intent.getExtras();
						 cardid = bundle.getString("cardid");
						 if (entityCardId.equals(cardid)) {
							 reloadConsumeList(); 
							 Log.e(TAG, "ACTION_C3");
						 }
					 }					

				 } else if (intent.getAction()
						 .equals("com.lantebex.weitown.notice.ACTION_C4")) {
					 // 更新消费信息列表
					 if (ConsumeRecordActivity.this.equals(ScreenManager.getScreenManager().currentActivity())){
						 Bundle bundle = intent.getExtras();
						 cardid = bundle.getString("cardid");
						 if (entityCardId.equals(cardid)) {
							 reloadConsumeList();
							 Log.e(TAG, "ACTION_C4");
						 }
					 }
				 } else if (intent.getAction()
						 .equals("com.lantebex.weitown.notice.ACTION_C11")) {
					 if (ConsumeRecordActivity.this.equals(ScreenManager.getScreenManager().currentActivity())){
						 Bundle bundle = intent.getExtras();
						 cardid = bundle.getString("cardid");
						 if (entityCardId.equals(cardid)) {
							 reloadConsumeList();
							 Log.e(TAG, "ACTION_C11");
						 }					 
					 }
				 } 

			 }
		 };
		 // 注册广播接收时态
		 mLocalBroadcastManager.registerReceiver(mReceiver, filter); 
	 }

	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.btn_back:
			 checkMsgUpdate();
			 break;
		 case R.id.btn_edit:
			 // The mode is read from the button's current text. If that text matches neither
			 // string resource, nothing toggles and only the redraw runs.
			 if (this.getResources().getString(R.string.btn_Complate)
					 .equals(btn_edit.getText().toString())) {
				 adapter.setShowBtnDelFlag(false);
				 btn_edit.setText(this.getResources().getString(
						 R.string.btn_Edit));
			 } else if (this.getResources().getString(R.string.btn_Edit)
					 .equals(btn_edit.getText().toString())) {
				 adapter.setShowBtnDelFlag(true);
				 btn_edit.setText(this.getResources().getString(
						 R.string.btn_Complate));
			 }
			 adapter.notifyDataSetChanged();
			 break;
		 }
	 }

	 @Override
	 protected void onDestroy() {
		 // Both fields are null when no card was passed, because registerNotice did not run.
		 if (mLocalBroadcastManager != null && mReceiver != null) {
			 mLocalBroadcastManager.unregisterReceiver(mReceiver);
		 }
		 super.onDestroy();
	 }

	 @Override
	 void backClicked() {
		 // While the loading dialog shows, back only hides it; otherwise back takes the same
		 // badge-reporting exit as the back button.
		 if (!isShowingLoading()) {
			 checkMsgUpdate();
		 }else {
			 hideLoading();
		 }	
	 }

 }
