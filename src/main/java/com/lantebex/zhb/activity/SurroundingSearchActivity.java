/*
 * Searches shops around a community passed in the intent as "currentCommunity" and shows them
 * either as a pull-to-refresh list or as markers on an AMap view, switched by btn_tag. A keyword
 * from the edit box, the history list or btn_contact runs searchSurroundingShop. Its callback
 * appends results to surroundingDatas and passes the new page to getPrevLocation, which redraws
 * the markers and moves skip to the last item shown. skip and total are shared by list refresh,
 * the map page buttons and getPrevLocation, so skip is a request offset before a call and a page
 * end after it. Search keywords are kept per account in shared preferences, with a trailing
 * clear-history entry.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.SearchHistyKeywordAdapter;
import com.lantebex.app.adapter.SurroundingAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityBizResp;
import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.app.entity.SurroundingListResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.SurroundingService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;
import com.lantebex.zhb.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 周边搜索
 *
 */
public class SurroundingSearchActivity extends BaseActivity implements OnClickListener,OnMarkerClickListener,OnInfoWindowClickListener,OnMarkerDragListener,
		OnMapLoadedListener,InfoWindowAdapter,OnMapClickListener{
	private static final String TAG = "SurroundingSearchActivity";
	/**
	 * onActivityResult never reads requestCode, so these codes only travel with the outgoing
	 * intents.
	 */
	private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;
	
	private TextView tv_title;
	private EditText et_content;
	private Button btn_tag;
	private Button btnBack;
	private Button btn_contact;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private SurroundingService surroundingService;
	private DiscountCouponService discountCouponService;
	/**
	 * Set by saveStringHistoryKey and reset when the edit box is tapped; it stops the same keyword
	 * being saved again on back.
	 */
	private boolean isSaveList;
	/**
	 * Becomes true once a search response arrives, and is cleared with isSaveList when the edit
	 * box is tapped.
	 */
	private boolean isSearch;
	private Account account;
	private RelativeLayout relativeLayout;
	private String keyword;
	/**
	 * Sent to the service as a string; it is not changed anywhere in this class.
	 */
	private String currentDistance = "10000";
	/**
	 * Sent as industryid; it is only ever 0 here.
	 */
	private int currentClassify = 0;
	private SurroundingCommunityResp currentCommunity;
	/**
	 * Every result loaded so far, across pages; it backs the list adapter and is sliced into map
	 * pages by the page buttons.
	 */
	private ArrayList<SurroundingListResp> surroundingDatas = new ArrayList<SurroundingListResp>();
	private SurroundingAdapter adapter;
	/**
	 * Result count reported by the server for the current keyword.
	 */
	private int total = 0;
	/**
	 * Before a request this is the offset to fetch from; after getPrevLocation runs it is the
	 * 1-based index of the last item on the current map page.
	 */
	private int skip = 0;
	private boolean isShowMapView = false;
	private LinearLayout li_addr;
	private LinearLayout li_tel;
	private LinearLayout li_detail;
	/**
	 * Marker positions collected by getPrevLocation and used by onMapLoaded to fit the camera.
	 */
	private List<LatLng> latLngs;
	//mapview
	private UiSettings mUiSettings;
	private RelativeLayout rl_mapview;
	private LocationManagerProxy mAMapLocationManager;
	private MapView mMapView = null;  
	private AMap aMap;  
	/**
	 * Markers whose info window was built, so onMapClick can hide them; getPrevLocation empties
	 * it.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	private TextView popupTextTitle = null;
	private TextView popupTextAddr = null;
	private TextView popupTextTel = null;
	/**
	 * Last tapped list item or last rendered shop marker; onActivityResult matches cardid against
	 * it.
	 */
	private SurroundingListResp surroundingListResp;
	private View viewCache = null;
	
	private ListView search_keyword_list;
	private List<String> keyword_list = new ArrayList<String>();
	private SearchHistyKeywordAdapter keywordadapter;
	private TextView tv_page;//第？家商户
	private Button btn_web_back;//上一页
	private Button btn_web_advance;//下一页
	/**
	 * Stays 0 until a map page button is pressed (1 back, 2 advance); onActivityResult branches on
	 * whether it is non-zero.
	 */
	private int pageIndex = 0;
	/**
	 * The items currently drawn as markers; they are redrawn when switching to the map and after
	 * returning from a detail screen.
	 */
	private List<SurroundingListResp> pageresp = new ArrayList<SurroundingListResp>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surrounding_search_activity);
		prapareView();
		
		// The MapView gets its lifecycle onCreate before initData adds markers through aMap.
		mMapView.onCreate(savedInstanceState);
		initData();
		historyKey();
	}
	
	private void setUpMap(){
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
	}
	
	private void initData(){
		// May be null; then searches only stop the refresh spinner and no community marker is
		// drawn.
		currentCommunity = (SurroundingCommunityResp)getIntent().getSerializableExtra("currentCommunity");
		// Draws just the community marker; with total 0 the page label shows the no-shops text.
		getPrevLocation(new ArrayList<SurroundingListResp>(),false,false);
	}
	
	
	//历史搜索
	private void historyKey(){
		// History is stored per account cid, and the sentinel entry is appended only when real
		// keywords exist, so the clear item never shows alone.
		List<String> list = SharePreferenceHelper.getStringHistoryKey(getApplicationContext(), account.getCid());
		if(list != null){                          //有关键词存入SharePreference
			// Clearing first keeps repeated calls from duplicating entries in the shared adapter
			// list.
			keyword_list.clear();
			keyword_list.addAll(list);
			if(keyword_list != null && keyword_list.size() > 0){
				keyword_list.add("清空搜索历史");
				keywordadapter.notifyDataSetChanged();
			}
		}
	}
	
	private void prapareView(){
		latLngs = new ArrayList<LatLng>();
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		tv_title = (TextView)findViewById(R.id.tv_title);
		btn_tag = (Button)findViewById(R.id.btn_tag);
		btn_tag.setOnClickListener(this);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btn_contact = (Button)findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		
		// The adapter shares keyword_list, so every change to the list needs notifyDataSetChanged.
		keywordadapter = new SearchHistyKeywordAdapter(getApplicationContext(), keyword_list);
		search_keyword_list = (ListView)findViewById(R.id.search_keyword_list);
		search_keyword_list.setVisibility(View.GONE);
		search_keyword_list.setAdapter(keywordadapter);
		//item
		search_keyword_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				inputMethodHelper im = new inputMethodHelper();
				im.inputMethod(SurroundingSearchActivity.this);
				// The last position is the clear sentinel; with three keywords the size is 4, so
				// position 3 clears and saves an empty list.
				if(keyword_list.size() == arg2 +1){                 //清空记录
					keyword_list.clear();
					SharePreferenceHelper.saveStringHistoryKey(getApplicationContext(), keyword_list, account.getCid());
					et_content.setText("");
					keywordadapter.notifyDataSetChanged();
				}else{
					// Picking a keyword resets paging and searches with the loading dialog.
					et_content.setText(keyword_list.get(arg2));
					keyword = et_content.getText().toString();
					getVisibility();
					skip = 0;
					total = 0;
					searchSurroundingShop(true);
				}
			}
		});
		//滑动状态监听
		search_keyword_list.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				inputMethodHelper im = new inputMethodHelper();      //软键盘隐藏
				im.inputMethod(SurroundingSearchActivity.this);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		


		et_content = (EditText)findViewById(R.id.edit_search);
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key runs a search, but returning true consumes every editor
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					keyword = et_content.getText().toString();
					skip = 0;
					getVisibility();
					searchSurroundingShop(true);
				}
				return true;
			}
		});
		//文本内容改变监听
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//内容为空
				if(StringUtils.isEmpty(s.toString())){
					// Emptying the box drops all results and paging, and redraws the map with only
					// the community marker.
					keyword = "";
					surroundingDatas.clear();
					skip = 0;
					total = 0;
					adapter.notifyDataSetChanged();
					//隐藏软键盘
					inputMethodHelper im = new inputMethodHelper();
					im.inputMethod(SurroundingSearchActivity.this);
					getPrevLocation(surroundingDatas,false,false);
					getVisibility();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//搜索框的点击事件
		et_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A finished search whose keyword was not yet saved is stored before the history
				// is shown again; resetting both flags lets the next search save.
				if(isSearch && !isSaveList){
					if(StringUtils.isNotEmpty(keyword)){
						saveStringHistoryKey(keyword);
					}
				}
				historyKey();
				isSearch = false;
				isSaveList = false;
				// The history list replaces the result views only when it has entries.
				if(keyword_list != null && keyword_list.size() > 0){
					search_keyword_list.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					rl_mapview.setVisibility(View.GONE);
				}
			}
		});
		
		adapter = new SurroundingAdapter(getApplicationContext(),surroundingDatas);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = (ListView) mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from offset 0; pull-up continues from the number of items
				// already loaded.
				if(currentCommunity != null) {
					skip = 0;
					searchSurroundingShop(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(currentCommunity != null) {
					skip = surroundingDatas.size();
					searchSurroundingShop(false);
				}
			}
		});
		//没有数据时显示图片
		View nullView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_no_data_view, null);
		ImageView iv_icon = (ImageView)nullView.findViewById(R.id.iv_icon);
		iv_icon.setImageResource(R.drawable.morenxianshi);
		TextView tv_no_data = (TextView)nullView.findViewById(R.id.tv_no_data);
		tv_no_data.setText("你可以搜索到周边各色商户");

		mPullRefreshListView.setEmptyView(nullView);
		
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		//item事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				surroundingListResp = (SurroundingListResp)listView.getItemAtPosition(arg2);
				if(surroundingListResp != null) {
					// cardnum is parsed as an int; a positive value opens the card detail, and
					// otherwise the offline store info is fetched first.
					int cardnum = Integer.valueOf(surroundingListResp.getCardnum());
					Intent intent = new Intent();
					if(cardnum > 0) {
						String ownerid = "";

						if (currentCommunity != null) {
							ownerid = currentCommunity.getBid();
						}
						// The shop name goes to the front of the search history before leaving.
						saveStringHistoryKey(surroundingListResp.getName());
						intent.setClass(getApplicationContext(), CardNewDetailsActivity.class);
						intent.putExtra("hiddencoupon", false);
						intent.putExtra("cardid", surroundingListResp.getCardid());
						intent.putExtra("cardtype", surroundingListResp.getCardtype());
						intent.putExtra("extra", surroundingListResp.getExtra());
						intent.putExtra("ownerid", ownerid);
						startActivityForResult(intent, INTENT_ACTION_OPEN_CARD_DETAIL);
					} else {
						getOfflineCardInfo(surroundingListResp.getBid());
					}
				}
			}
		});
		prepareMapView();
		
	}
	
	private void prepareMapView(){
		rl_mapview = (RelativeLayout)findViewById(R.id.rl_mapview);
		tv_page = (TextView)rl_mapview.findViewById(R.id.tv_page);
		btn_web_back = (Button)rl_mapview.findViewById(R.id.btn_web_back);
		btn_web_back.setOnClickListener(this);
		// Both page buttons start selected and unclickable until getPrevLocation sets their state.
		btn_web_back.setSelected(true);
		btn_web_back.setClickable(false);
		btn_web_advance = (Button)rl_mapview.findViewById(R.id.btn_web_advance);
		btn_web_advance.setOnClickListener(this);
		btn_web_advance.setSelected(true);
		btn_web_advance.setClickable(false);

		mMapView = (MapView)rl_mapview.findViewById(R.id.bmapsView);
		// The map is fetched and the listeners are attached only once.
		if (aMap == null) {
			aMap = mMapView.getMap();  
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setZoomPosition(18);
		mUiSettings.setScaleControlsEnabled(true);
		
		aMap.moveCamera(CameraUpdateFactory.zoomTo(24));
		//移动位置
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(false);
	}
	
	/**
	 * Shows the list or the map depending on isShowMapView, and always hides the history list.
	 */
	private void getVisibility(){
		if(!isShowMapView) {
			search_keyword_list.setVisibility(View.GONE);
			rl_mapview.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		} else {
			search_keyword_list.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
			rl_mapview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Without a keyword it shows a toast and stops the refresh spinner, so a pull gesture never
	 * hangs. With a keyword but no currentCommunity it only stops the spinner.
	 */
	private void searchSurroundingShop(final boolean isShowLoading){
		if(StringUtils.isEmpty(keyword)){
			ToastHelper.showMsg(getApplicationContext(),"请输入搜索关键字",false);
			mPullRefreshListView.onRefreshComplete();
		} else if(currentCommunity == null){
			mPullRefreshListView.onRefreshComplete();
		} else {
			// The service is created lazily on the first search and reused afterwards.
			if(surroundingService == null) {
				surroundingService = new SurroundingService(getApplicationContext().getApplicationContext());
			}
			if(isShowLoading) {
				showLoading(getString(R.string.loading_data));
			}
			
			String bid = currentCommunity.getBid();
			String distance = currentDistance;
			// A page size of 10 matches the arithmetic in getPrevLocation and the page buttons.
			String count = "10";    //一页显示10条
			String start = skip+"";
			String industryid = currentClassify+"";
			surroundingService.searchSurroundingShop(bid, keyword, distance, count, start, industryid, new GetThreeRecordListener<List<SurroundingListResp>, Integer, CommunityBizResp>() {
				@Override
				public void onFinish(List<SurroundingListResp> data, Integer data2, CommunityBizResp communityBizResp) {
					mPullRefreshListView.onRefreshComplete();
					hideLoading();
					
					isSearch = true;
					// skip is still the request offset here, because getPrevLocation has not run
					// yet, so 0 means a fresh search that replaces old results.
					if(skip == 0){
						surroundingDatas.clear();
					}
					
					total = data2;
					// A positive total with an empty page leaves list, map and skip untouched.
					if(total > 0){
						if(data != null && data.size()>0){
							surroundingDatas.addAll(data);
							adapter.notifyDataSetChanged();
							pageresp.clear();
							pageresp.addAll(data);
							getPrevLocation(data,false,false);
						}
					}else{
						if(data != null){
							surroundingDatas.clear();
							adapter.notifyDataSetChanged();
							pageresp.clear();
							pageresp.addAll(data);
							getPrevLocation(data,false,false);
						}
					}
				}

				@Override
				public void onFailed(String Message) {
					// The spinner and dialog are closed on failure as well, so the UI is not left
					// waiting.
					mPullRefreshListView.onRefreshComplete();
					hideLoading();
					Log.e(TAG, Message);
					ToastHelper.showMsg(getApplicationContext(), Message, false);
				}
			});
		}

	}
	
	
	private void saveStringHistoryKey(String keyString){
		// The sentinel is removed before inserting so it cannot end up mid-list; saving b into [a,
		// b, sentinel] gives [b, a], and historyKey adds the sentinel back later.
		if(keyword_list != null && keyword_list.size() > 0 && "清空搜索历史".equals(keyword_list.get(keyword_list.size() -1))){
			keyword_list.remove(keyword_list.size() -1);         //去除清空搜索历史记录
		}
		if(keyword_list.contains(keyString)){                	 //包含关键字删除
			keyword_list.remove(keyString);
		}
		keyword_list.add(0, keyString); 
		SharePreferenceHelper.saveStringHistoryKey(getApplicationContext(), keyword_list, account.getCid());
		isSaveList = true;
	}
	
	
	//在地图上显示位置
	public void getPrevLocation(List<SurroundingListResp> list,boolean isBack,boolean ispage){
		Gson gson = new Gson();  
		LatLng latLng;
		latLngs.clear();  
		markers.clear();
		if (aMap != null) {
			aMap.clear();
			aMap.invalidate();
		}
		//当前社区位置
		if(currentCommunity!=null){
			 // Every position goes through setCoordinateGCJWithLatLon before it is drawn.
			 latLng = setCoordinateGCJWithLatLon(currentCommunity.getLatitude(), currentCommunity.getLongitude());
			 //Marker snippet
			 String jsonS = gson.toJson(currentCommunity);
			 aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
						.position(latLng).snippet(jsonS).title("1")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding2)).draggable(true));
			 latLngs.add(latLng);
		}
		//添加search的位置
		for (SurroundingListResp surroundingListResp2 : list) {
			latLng = setCoordinateGCJWithLatLon(
					surroundingListResp2.getLatitude(),
					surroundingListResp2.getLongitude());
			latLngs.add(latLng);
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
						.title("2").snippet(gson.toJson(surroundingListResp2)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).draggable(true));
		}
		//商户数量
		if(!ispage){
			 // ispage redraws give the same markers without moving paging, which is used by the
			 // map toggle and by onActivityResult.
			 int start;
			 int end;
			 if(isBack){
				// Going back from a short last page: total 25 and skip 25 give end 20 and start
				// 11. Otherwise skip 20 gives end 10 and start 1.
				if(skip==total && total%10 != 0){
					end=skip/10*10;
					start=end-9;
				}else {
					end=skip-10;
					start=end-9;
				}
			 }else {
				 // Going forward: skip 0 and total 25 give start 1 and skip 10; skip 20 gives
				 // start 21, and skip is capped at total, so end is 25.
				 start=skip+1;
				 if(skip+10>total)
				 	skip=total;
				 else 
				 	skip=skip+10;
				 end=skip;
			 }
			 skip=end;
			 // With nothing found, start is 1 and end is 0, so the no-shops text is shown.
			 if(start==end)
				 tv_page.setText("第"+start+"家商户");
			 else if(end==0)
				 tv_page.setText("暂时还没有商户");
			 else 
				 tv_page.setText("第"+start+"—"+end+"家商户");
			 
			 // Back is disabled on the first page, and advance is disabled once end reaches total.
			 if(start==1){
				 btn_web_back.setSelected(true);
				 btn_web_back.setClickable(false);
			 }else {
				 btn_web_back.setSelected(false);
				 btn_web_back.setClickable(true);
			 }
			 if(end>=total){
				 btn_web_advance.setSelected(true);
				 btn_web_advance.setClickable(false);
			 }else {
				 btn_web_advance.setSelected(false);
				 btn_web_advance.setClickable(true);
			 }
		}
		mMapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btnBack:      
				// The keyword of a finished but unsaved search is stored before closing.
				if(isSearch){
					if(!isSaveList){
						if(StringUtils.isNotEmpty(keyword)){
							saveStringHistoryKey(keyword);
						} 
					}
				}
				finish();  
				break;
			case R.id.btn_tag:
				inputMethodHelper im = new inputMethodHelper();
				im.inputMethod(SurroundingSearchActivity.this);
				// Switching to the map redraws pageresp with ispage true, so skip and the label
				// keep their values.
				if(isShowMapView) {
					isShowMapView = false;
					search_keyword_list.setVisibility(View.GONE);
					rl_mapview.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					relativeLayout.setVisibility(View.VISIBLE);
					btn_tag.setBackgroundResource(R.drawable.surrounding_tag_map);
				} else {
					isShowMapView = true;
					getPrevLocation(pageresp,false,true);
					search_keyword_list.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.GONE);
					rl_mapview.setVisibility(View.VISIBLE);
					relativeLayout.setVisibility(View.GONE);
					btn_tag.setBackgroundResource(R.drawable.surrounding_tag_list);
				}
				break;
			case R.id.btn_contact:
				// Runs a fresh search from offset 0 with the current box text.
				keyword = et_content.getText().toString();
				skip = 0;
				total = 0;
				getVisibility();
				searchSurroundingShop(true);
				break;
			case R.id.btn_web_back://上一页
				pageIndex = 1;
                List<SurroundingListResp> list_history;
				int temp_int;
				// Mirrors the back branch in getPrevLocation: total 25 and skip 25 slice items 10
				// to 20; skip 20 slices 0 to 10, and the list scrolls to match.
				if(skip==total && total%10 != 0){
					temp_int=(total/10-1)*10;
					list_history = surroundingDatas.subList(temp_int,temp_int+10);
				}else {
					temp_int = skip-20;
					list_history = surroundingDatas.subList(temp_int, temp_int+10);
				}
				listView.setSelection(temp_int+1);
				pageresp.clear();
				pageresp.addAll(list_history);
				getPrevLocation(list_history,true,false);
				break;
			case R.id.btn_web_advance://下一页
				pageIndex = 2;
                List<SurroundingListResp> list_next;
				// When every loaded item has been shown, the next page is requested from the
				// server at offset skip. Otherwise up to 10 loaded items are sliced, for example
				// 10 to 20 when skip is 10 and total is 25.
				if(skip==surroundingDatas.size()){
					searchSurroundingShop(true);
				}else {
					int temp_int2 = skip;
					if(temp_int2+10>total)
						list_next = surroundingDatas.subList(temp_int2, total);
					else 
						list_next = surroundingDatas.subList(temp_int2, temp_int2+10);
					pageresp.clear();
					pageresp.addAll(list_next);
					listView.setSelection(temp_int2+1);
					getPrevLocation(list_next,false,false);
				}
				break;
		}
	}
	
	/**
	 * Fetches store info for a shop without a card, saves the store name to history and opens the
	 * not-card detail screen.
	 */
	private void getOfflineCardInfo(String bid) {
		if(discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext().getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading_data));
		discountCouponService.getOfflineCardInfo(bid,new GetOneRecordListener<CardStoreResp>() {
			@Override
			public void onFinish(CardStoreResp data) {
				hideLoading();
				if(data != null) {
					saveStringHistoryKey(data.getName());
					Intent intent = new Intent(getApplicationContext(), NotCardDetailsActivity.class);
					intent.putExtra("CardStoreResp", data);
					intent.putExtra("CardType", "CardStore");
					startActivityForResult(intent, INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
				}
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (mMapView != null) {
			mMapView.onDestroy();
		}

		
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mMapView!=null)
		{
			mMapView.onPause();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView state is saved together with the activity state.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mMapView!=null)
		{
			mMapView.onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a detail screen returns OK, the shop matching surroundingListResp's cardid is
		// marked as having a card. After paging only pageresp is redrawn; in map mode without
		// paging all loaded results are drawn; in list mode only the tapped item is changed and
		// skip is reset.
		if(resultCode == RESULT_OK) {
			if(pageIndex != 0){
				for (SurroundingListResp surroundingListResp2 : pageresp) {
					if (surroundingListResp2.getCardid().equals(surroundingListResp.getCardid())) {
						surroundingListResp2.setCardnum("1");
					}
				}
				getPrevLocation(pageresp,false,true);
			}else {
				if(isShowMapView){
					for (SurroundingListResp surroundingListResp2 : pageresp) {
						if (surroundingListResp2.getCardid().equals(surroundingListResp.getCardid())) {
							surroundingListResp2.setCardnum("1");
						}
					}
					getPrevLocation(surroundingDatas,false,true);
				}else {
					skip = 0;
					surroundingListResp.setCardnum("1");
				}
			}
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	void backClicked() {
		// Saves the pending keyword, then sets the inherited isBackAllowed flag.
		if (isSearch) {
			if (!isSaveList) {
				if (StringUtils.isNotEmpty(keyword)) {
					saveStringHistoryKey(keyword);
				}
			}
		}
		isBackAllowed = true;
	}
	
	/**
	 * monitor 拖动marker时事件回调,marker变成拖动状态时回调 
	 * @param arg0
	 */
	@Override
	public void onMarkerDrag(Marker arg0) {
		
	}
	/**
	 * marker 拖动完成回调
	 * @param arg0
	 */
	@Override
	public void onMarkerDragEnd(Marker arg0) {
		
	}
	/**
	 * marker拖动开始回调
	 * @param arg0
	 */
	@Override
	public void onMarkerDragStart(Marker arg0) {
		
	}
	
	/**
	 * monitor 点击InfoWindow中的信息时回调事件
	 * @param marker
	 */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping a window simply closes it.
        if (aMap != null) {
            marker.hideInfoWindow();
        }
    }
    
    /**
     * monitor 点击marker时回调事件,点击marker点击效果会被拦截，但是会显示infowindow
     * @param marker
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map SDK still run its default marker-click handling.
        if (aMap != null) {
            marker.hideInfoWindow();
        }
        return false;
    }
    
    /**
     * monitor 点击事件回调
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {    
    	// A map tap closes every info window that was built and is still open.
    	if(markers!=null){
    		
    		for (Marker marker : markers) {
    			if (marker.isInfoWindowShown()) {
    				marker.hideInfoWindow();
    			}
			}
        	
    	}
    }
  
    /**
     * monitor 地图加载完成回调
     */
    @Override
	public void onMapLoaded() {
    	// Fits the camera to all drawn positions with a padding of 10 once the map has loaded.
    	if(latLngs.size()>0){
    		LatLngBounds.Builder builder = new LatLngBounds.Builder();  
    		for (LatLng latLng : latLngs) {
    			builder.include(latLng).build();   
    		}
    		
    		LatLngBounds bounds = builder.build();  
    		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    	}
	}

    @Override
	public View getInfoContents(Marker arg0) {
		// Returning null here leaves the window view to getInfoWindow.
		return null;
	}

    /**
     *monitor 对marker进行操作，获取marker覆盖物信息(存储有Json格式信息)，进行解析，拿取所需内容，主要包括：商户名，电话，地址等信息
     *另：marker infoWindow没有点击效果，但可用onInfoWindowClick进行点击操作 
     */
    @Override
	public View getInfoWindow(Marker marker) {
    	// A new view is inflated for every window shown, and the marker is recorded so onMapClick
    	// can close it.
    	viewCache = getLayoutInflater().inflate(R.layout.map_paopao_surrounding, null);
    	li_detail = (LinearLayout)viewCache.findViewById(R.id.li_detail);
    	popupTextTitle = (TextView) viewCache.findViewById(R.id.popview_title);
    	li_addr = (LinearLayout)viewCache.findViewById(R.id.li_addr);
    	popupTextAddr = (TextView) viewCache.findViewById(R.id.tv_addr);
    	li_tel = (LinearLayout)viewCache.findViewById(R.id.li_tel);
    	popupTextTel = (TextView) viewCache.findViewById(R.id.tv_tel);
    	
    	render(marker);
    	markers.add(marker);
	    return viewCache;
	}
	

	private void render(Marker marker) {
		Gson gson = new Gson();
		String str = marker.getSnippet();
		String title = marker.getTitle();
		SpannableString snippet = new SpannableString(str);
		// The title tells render which type the snippet JSON holds; the community window hides the
		// detail and phone rows.
		if(title.equals("1")){   //清空跳转
			Type type = new TypeToken<SurroundingCommunityResp>(){}.getType();
	        SurroundingCommunityResp communityResp = (SurroundingCommunityResp)gson.fromJson(snippet.toString(), type);
			li_detail.setVisibility(View.GONE);
			li_tel.setVisibility(View.GONE);
	        popupTextTitle.setText(communityResp.getName());
	        popupTextAddr.setText(communityResp.getAddress());
	        popupTextTel.setText(communityResp.getTel());
		}else if(title.equals("2")){
			li_detail.setVisibility(View.VISIBLE);
			li_tel.setVisibility(View.VISIBLE);
			Type type = new TypeToken<SurroundingListResp>(){}.getType();
			// Reassigning the field makes the detail click and onActivityResult act on this shop.
			surroundingListResp = null;
	        surroundingListResp = (SurroundingListResp)gson.fromJson(snippet.toString(), type);
	        popupTextTitle.setText(surroundingListResp.getName());
	        popupTextAddr.setText(surroundingListResp.getAddress());
	        popupTextTel.setText(surroundingListResp.getTel());
	        
	        // Works like a list tap, but does not save the shop name to history.
	        li_detail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int cardnum = Integer.valueOf(surroundingListResp.getCardnum());
					Intent intent = new Intent();
					if(cardnum > 0) {
						String ownerid = "";
						if (currentCommunity != null) {
							ownerid = currentCommunity.getBid();
						}
						intent.setClass(SurroundingSearchActivity.this, CardNewDetailsActivity.class);
						intent.putExtra("hiddencoupon", false);
						intent.putExtra("cardid", surroundingListResp.getCardid());
						intent.putExtra("cardtype", surroundingListResp.getCardtype());
						intent.putExtra("extra", surroundingListResp.getExtra());
						intent.putExtra("ownerid", ownerid);
						startActivityForResult(intent, INTENT_ACTION_OPEN_CARD_DETAIL);
					} else {
						getOfflineCardInfo(surroundingListResp.getBid());
					}
				}
			});
		}
	}

    /**
     * Subtracts fixed offsets, converts to polar form, nudges the radius and angle by small sine
     * and cosine terms, and converts back to a latitude and longitude.
     */
    private LatLng setCoordinateGCJWithLatLon(double lat,double lng){
    	final double lon_pi = Math.PI*3000.0/180.0;
    	double lon_x = lng-0.0065;  
    	double lat_y = lat-0.006;  
    	double z = Math.sqrt(lon_x * lon_x + lat_y * lat_y) - 0.00002 * Math.sin(lat_y * lon_pi);  
    	double theta = Math.atan2(lat_y, lon_x) - 0.000003 * Math.cos(lon_x * lon_pi);  
    	double lon = z * Math.cos(theta);  
    	double lats = z * Math.sin(theta); 
    	return new LatLng(lats, lon);
    }
    
    /**
     * Same polar form as setCoordinateGCJWithLatLon, but the corrections have the opposite sign
     * and the fixed offsets are added back after the conversion.
     */
    private LatLng setCoordinateBDWithLon(double lat,double lng){
    	final double lon_pi = Math.PI*3000.0/180.0;
    	double lon_x = lng;  
    	double lat_y = lat;  
    	double z = Math.sqrt(lon_x * lon_x + lat_y * lat_y) + 0.00002 * Math.sin(lat_y * lon_pi);  
    	double theta = Math.atan2(lat_y, lon_x) + 0.000003 * Math.cos(lon_x * lon_pi);  
    	double lon = z * Math.cos(theta) + 0.0065;  
    	double lats = z * Math.sin(theta) + 0.006;
        return new LatLng(lats, lon);
    }
}
