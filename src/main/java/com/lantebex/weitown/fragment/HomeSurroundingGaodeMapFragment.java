/*
 * A map and list screen of nearby shops around a chosen residential community, using the AMap 2D
 * map SDK and an AMap location fix when no community is stored. prepareData leads to initData,
 * which either searches around the saved community or asks for one location fix; either way the
 * result fills surroundingDatas for the pull-to-refresh list and passes one page of up to ten
 * items to getPrevLocation, which draws map markers and the page label. The three filter tabs
 * share a single popup whose content is chosen by popupViewType, and picking a row re-runs the
 * search. The skip field is shared by the server offset and the map pager, so the order in which
 * these methods run changes what page is shown.
 */
package com.lantebex.weitown.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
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
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.SurroundingAdapter;
import com.lantebex.app.adapter.SurroundingLeftAdapter;
import com.lantebex.app.adapter.SurroundingRightAdapter;
import com.lantebex.app.db.AreaCityDBHelper;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.CommunityBizResp;
import com.lantebex.app.entity.DistrictEntity;
import com.lantebex.app.entity.SurroundingCommunityResp;
import com.lantebex.app.entity.SurroundingListResp;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.SurroundingService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;
import com.lantebex.weitown.ui.CustomDialog;
import com.lantebex.zhb.activity.CardNewDetailsActivity;
import com.lantebex.zhb.activity.MainActivity;
import com.lantebex.zhb.activity.NotCardDetailsActivity;
import com.lantebex.zhb.activity.R;
import com.lantebex.zhb.activity.SurroundingSearchActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeSurroundingGaodeMapFragment extends BaseFragment implements View.OnClickListener,AMapLocationListener, AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {

	private static final String TAG = "HomeSurroundingFragment";
	/**
	 * Both request codes are 1, and onActivityResult looks only at the result code, so returns
	 * from either detail screen take the same path.
	 */
	private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;

	private Button btnSearch;       //搜索按钮
	private List<String> distanceDatas;    //距离数据源
	private List<String> classifyDatas;    //行业的数据源
	private SurroundingAdapter adapter;
	private TextView tv_distance;					//显示距离文字
	private TextView tv_community;					//显示选择文字
	private TextView tv_classify;					//显示全部文字
	private TextView tv_title,tv_page;						//显示顶部标题
	private LinearLayout li_tel;
	private LinearLayout li_addr;
	private LinearLayout li_detail;
	private LinearLayout li_community;				//点击查询附近的小区布局
	private LinearLayout li_distance;				//选择距离布局
	private LinearLayout li_classify;				//选择分类布局
	private ImageView iv_distance;					//显示距离向下箭头
	private ImageView iv_community;					//显示附近小区向下箭头
	private ImageView iv_classify;					//显示分类向下箭头
	private ImageView iv_masking;					//遮罩背景
	private RelativeLayout rl_title;					//顶部标题
	private LinearLayout li_tab;
	private ListView listview_left;				//左侧listview
	private SurroundingLeftAdapter leftAdapter;
	private ListView listview_right;				//右侧listview
	private SurroundingRightAdapter rightAdapter;
	private LinearLayout li_popupview;				//bottomView的提示窗口选择按钮

	private Button btn_tag;         //地图/列表切换按钮
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	/**
	 * Row index in the distance list; the default of 1 pairs with the default distance of "1000"
	 * set just below and again in initData.
	 */
	private int currentDistancePosition = 1;  //当前搜索距离
	private String currentDistance = "1000";      //当前距离
	/**
	 * Row index in the classify list, sent as the industry id string in searchSurroundingShop; 0
	 * is the first row, labelled "全部" by initData.
	 */
	private int currentClassify  = 0;				//全部分类
	private DistrictEntity currentDistrict;            //当前行政区域对象
	/**
	 * District currently browsed in the left list of the community popup; it is copied into
	 * currentDistrict only when a community row is picked.
	 */
	private DistrictEntity currentDistrictTemp;        //当前行政区域对象
	private SurroundingCommunityResp currentCommunity;  //当前菜单弹出的小区对象
	private SurroundingService surroundingService; //周边提供服务结果对象
	private DiscountCouponService discountCouponService;

	private AreaCityDBHelper areaCityDBHelper;
	private List<DistrictEntity> leftDatas = new ArrayList<DistrictEntity>();
	/**
	 * Holds plain strings for the distance and classify popups, or SurroundingCommunityResp
	 * objects for the community popup, so readers cast by popupViewType.
	 */
	private ArrayList<Object> rightDatas = new ArrayList<Object>();
	private ArrayList<SurroundingListResp> surroundingDatas = new ArrayList<SurroundingListResp>(); //周边商圈列表

	/**
	 * Count reported by the last server reply; the pager compares skip against it to decide
	 * whether a next page exists.
	 */
	private int total = 0;//记录数
	/**
	 * Doubles as the offset sent to the server and as the last item number of the map page on
	 * show, since getPrevLocation rewrites it after each page is drawn.
	 */
	private int skip = 0;//已加载的记录数
	/**
	 * 0 means no popup is open; onClick and hidePopupView rely on this to decide whether to open,
	 * switch or close.
	 */
	private int popupViewType = 0;//1：距离 2：社区 3：类型
	
	
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	
	/**
	 * Set both by a list tap and by rendering a shop info window, and read later by
	 * onActivityResult to find which card was just saved.
	 */
	private SurroundingListResp surroundingListResp = null;//点击子项加载详情页面

	//地图显示
	private RelativeLayout rl_mapview;//显示地图视图

	private TextView           popupTextTitle = null;			//地图气泡标题
	private TextView           popupTextAddr = null;			//地图气泡文本
	private TextView           popupTextTel = null;			//地图气泡文本


	
	/**
	 * Markers whose info window has been built, collected so onMapClick can close any open window;
	 * cleared on every redraw.
	 */
	private List<Marker> markers = new  ArrayList<Marker>();//点集合对象

	private boolean isShowMapView = false;//选中地图或者列表
	private AMap aMap;
	private UiSettings mUiSettings;
	private MapView mMapView = null;

	
	/**
	 * Stays 0 until a map page button is pressed (1 back, 2 next); onActivityResult only tests
	 * whether it is non-zero.
	 */
	private int pageIndex = 0;//选中按钮
	/**
	 * Items of the map page on show; broadcasts and activity results update cardnum here and
	 * redraw from it.
	 */
	private List<SurroundingListResp> pageresp = new ArrayList<SurroundingListResp>();			//地图气泡数据源
	private Button btn_web_advance;										//下一页
	private Button btn_web_back;										//上一页

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once; the row positions of these arrays are the indexes used by
		// setCurrentDistance and currentClassify.
		distanceDatas = Arrays.asList(getResources().getStringArray(R.array.distance_list));
		classifyDatas = Arrays.asList(getResources().getStringArray(R.array.classify_list));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_surrounding_gaode_fragment, null);
		// Views must exist before the receiver and the map are used, and the MapView must get
		// onCreate with the saved state before it draws.
		prapareView(view);
		registerNotice();
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		return view;
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// The fragment itself serves as every map callback, so marker clicks, info windows and map
		// taps all come back to methods of this class.
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this);
	}
	private void prapareView(View view) {

		// Created before prepareMapView registers onMapLoaded, which reads this list and would
		// fail if it were still null.
		latLngs = new ArrayList<LatLng>();
		
		rl_title = (RelativeLayout)view.findViewById(R.id.rl_title);
		tv_title = (TextView)view.findViewById(R.id.tv_title);

		btn_tag = (Button)view.findViewById(R.id.btn_tag);
		btn_tag.setOnClickListener(this);

		li_tab = (LinearLayout)view.findViewById(R.id.li_tab);
		li_distance = (LinearLayout)view.findViewById(R.id.li_distance);
		li_distance.setOnClickListener(this);
		tv_distance = (TextView)view.findViewById(R.id.tv_distance);
		iv_distance = (ImageView)view.findViewById(R.id.iv_distance);

		li_community = (LinearLayout)view.findViewById(R.id.li_community);
		li_community.setOnClickListener(this);
		tv_community = (TextView)view.findViewById(R.id.tv_community);
		iv_community = (ImageView)view.findViewById(R.id.iv_community);

		li_classify = (LinearLayout)view.findViewById(R.id.li_classify);
		li_classify.setOnClickListener(this);
		tv_classify = (TextView)view.findViewById(R.id.tv_classify);
		iv_classify = (ImageView)view.findViewById(R.id.iv_classify);

		li_popupview = (LinearLayout)view.findViewById(R.id.li_popupview);

		iv_masking = (ImageView)view.findViewById(R.id.iv_masking);
		iv_masking.setOnClickListener(this);

		btnSearch = (Button)view.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		// Hidden until a community is known; initData and getLocalCommunity show it once one is
		// set, since the search screen gets currentCommunity.
		btnSearch.setVisibility(View.GONE);                 //设置搜索按钮是否可见


		listview_left = (ListView)view.findViewById(R.id.listview_left);
		leftAdapter = new SurroundingLeftAdapter(getActivity(), leftDatas);
		listview_left.setAdapter(leftAdapter);
		// Browsing a district only reloads its communities and moves the highlight; nothing is
		// committed until a community on the right is picked.
		listview_left.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentDistrictTemp = (DistrictEntity)listview_left.getItemAtPosition(position);
				if (currentDistrictTemp != null) {
					getDistrictCommunityList(currentDistrictTemp.getCityid(),currentDistrictTemp.getDistrictid());
					// Row 0 is the "全部" entry added by getAllDistrict, whose list still holds the
					// current community, so its highlight is kept; other districts start with
					// none.
					if(position == 0){
						rightAdapter.setCurrentCommunity(currentCommunity);
					}else{
						rightAdapter.setCurrentCommunity(null);
					}
					leftAdapter.setCurrentDistrict(currentDistrictTemp);
					leftAdapter.notifyDataSetChanged();
				}
			}
		});

		listview_right = (ListView)view.findViewById(R.id.listview_right);
		rightAdapter = new SurroundingRightAdapter(getActivity(), rightDatas);
		listview_right.setAdapter(rightAdapter);
		// Each row's meaning depends on which tab opened the popup, so popupViewType is read here
		// before hidePopupView resets it to 0.
		listview_right.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = listview_right.getItemAtPosition(position);
				if (popupViewType == 1) {
					setCurrentDistance(position);
					tv_distance.setText(object.toString());
				}else if (popupViewType == 2) {
					currentCommunity = (SurroundingCommunityResp)object;
					tv_community.setText(currentCommunity.getName());
					// When browsing "全部" (district id 0), the real district is found in leftDatas
					// by the community's district id; if none matches, currentDistrict keeps its
					// old value.
					if(currentDistrictTemp.getDistrictid()==0){
						for(DistrictEntity entity:leftDatas){
							if(entity.getDistrictid()==currentCommunity.getDistrictid()){
								currentDistrict = entity;
								break;
							}
						}	
					}else{
						currentDistrict = currentDistrictTemp;
					}
				}else if (popupViewType == 3) {
					currentClassify = position;
					tv_classify.setText(object.toString());
				}
				// Closing first leaves popupViewType at 0, then any filter change restarts the
				// search from offset 0 with the loading dialog.
				hidePopupView();
				if(currentCommunity!=null){//选中的对象有小区
					skip = 0;
					searchSurroundingShop(true);
				}
			}
		});


		adapter = new SurroundingAdapter(getActivity(), surroundingDatas);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		
		// Pull-down reloads from offset 0 and pull-up asks for the next block after the items
		// already held; both do nothing until a community is chosen.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(currentCommunity!=null){//选中的对象有小区
					skip = 0;
					searchSurroundingShop(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉到底部时加载下一页
				if(currentCommunity!=null){//选中的对象有小区
					// For example, with 20 items loaded the next request asks the server for
					// records starting at 20.
					skip = surroundingDatas.size();
					searchSurroundingShop(false);
				}
			}
		});
		View nullView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_no_data_view, null);
		ImageView iv_icon =(ImageView)nullView.findViewById(R.id.iv_icon); 
		TextView tv = (TextView)nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_msg_tag);
		tv.setText("当前小区周边没有我们的商户哦！");
		mPullRefreshListView.setEmptyView(nullView);
		listView.setAdapter(adapter);
		// A card count above zero opens the card detail screen directly; otherwise the shop's
		// offline card is fetched first and shown in the other detail screen.
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				surroundingListResp = (SurroundingListResp)listView.getItemAtPosition(position);
				if (surroundingListResp != null) {
					// The count arrives as a string; the broadcast and onActivityResult switch it
					// between "0" and "1" to flip which screen opens.
					int cardnum = Integer.valueOf(surroundingListResp.getCardnum());
					Intent intent = new Intent();
					if (cardnum > 0) {
						String ownerid = "";
						if (currentCommunity != null) {
							ownerid = currentCommunity.getBid();
						}
						intent.setClass(getActivity(), CardNewDetailsActivity.class);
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

		// Map setup runs last, after the list views it shares state with exist.
		prepareMapView(view);
	}
	/**
	 * 注册通知消息
	 */
	private void registerNotice(){
		// Local broadcasts with this action carry a CardStoreResp whose card was removed, so the
		// matching shop should open the no-card screen from now on.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter=new IntentFilter();
		filter.addAction("DEL_CARDSTORERESP");
		//广播接收器
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("DEL_CARDSTORERESP")){
					CardStoreResp cardStoreResp = (CardStoreResp)intent.getSerializableExtra("cardStoreResp");
					if(cardStoreResp!=null && surroundingDatas != null){
						// In map mode every matching item of the page on show is reset and the
						// markers redrawn; in list mode only the first match in the full list is
						// changed.
						if(isShowMapView){
							for(SurroundingListResp resp: pageresp){
								if(resp.getCardid().equals(cardStoreResp.getBizcard().getCardid())){
									resp.setCardnum("0");
								}
							}
							// ispage true redraws markers without moving the pager or touching
							// skip.
							getPrevLocation(pageresp,false,true);
						}else{
							for(SurroundingListResp resp: surroundingDatas){
								if(resp.getCardid().equals(cardStoreResp.getBizcard().getCardid())){
									resp.setCardnum("0");
									break;
								}
							}
						}
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}
	private void setMapCenter() {
		// The range test keeps coordinates outside valid latitude and longitude out of the camera;
		// otherwise the camera stays where it was.
		if (currentCommunity != null && currentCommunity.getLatitude()>-90 && currentCommunity.getLatitude()<90
				&& currentCommunity.getLongitude()>-180 && currentCommunity.getLongitude()<180) {
			LatLng marker1 = setCoordinateGCJWithLatLon(currentCommunity.getLatitude(), currentCommunity.getLongitude());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker1));//移动到小区坐标
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));//地图缩放级别
		}
	}
	/**
	 *设置当前的搜素的街道范围
	 */
	private void setCurrentDistance(int position){
		// Positions 0 to 4 map to 500, 1000, 3000, 5000 and 10000 metres; any other position is
		// stored but leaves the previous distance string in place.
		currentDistancePosition = position;
		switch (position) {
		case 0:
			currentDistance = "500";
			break;
		case 1:
			currentDistance = "1000";
			break;
		case 2:
			currentDistance = "3000";
			break;
		case 3:
			currentDistance = "5000";
			break;
		case 4:
			currentDistance = "10000";
			break;
		default:
			break;
		}

	}


	/**
	 *地图显示
	 */
	private void prepareMapView(View view){
		// Both page buttons start selected and unclickable, which is the disabled look
		// getPrevLocation uses, until the first page is drawn.
		rl_mapview = (RelativeLayout)view.findViewById(R.id.rl_mapview);
		tv_page = (TextView) rl_mapview.findViewById(R.id.tv_page);
		//上一页按钮
		btn_web_back = (Button) rl_mapview.findViewById(R.id.btn_web_back);
		btn_web_back.setOnClickListener(this);
		btn_web_back.setSelected(true);
		btn_web_back.setClickable(false);
		//下一页
		btn_web_advance = (Button) rl_mapview.findViewById(R.id.btn_web_advance);
		btn_web_advance.setOnClickListener(this);
		btn_web_advance.setSelected(true);
		btn_web_advance.setClickable(false);
		//地图控件
		mMapView = (MapView) rl_mapview.findViewById(R.id.bmapsView); 

		// The map, its UI settings and the listeners are wired once, the first time the view is
		// prepared.
		if (aMap == null) {
			aMap = mMapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		/**
		 * 设置地图UI属性
		 */
		mUiSettings.setZoomGesturesEnabled(true);                    //设置地图是否可以手势缩放
		mUiSettings.setScrollGesturesEnabled(true);				 	//设置地图平移(手势)
		mUiSettings.setZoomControlsEnabled(false);					//设置控件显示属性
		mUiSettings.setScaleControlsEnabled(true);					//设置比例尺显示属性
		// Zoom 17 is also the zoom setMapCenter uses when it centres on the community.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));			//移动到17层Zoom
		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		aMap.setMyLocationEnabled(true);//启用显示位置
		// The location layer stays on but its built-in button is hidden, overriding the true set
		// two lines above.
		mUiSettings.setMyLocationButtonEnabled(false);//隐藏默认的定位按钮
	}


	public void prepareData() {
		// With no network the dialog is shown instead, and each of its close buttons calls
		// initData itself.
		if(getActivity()==null||showNoNetWorkDialog(getActivity())){
			initData();
		}
	}
	private void initData(){
		//如果切换了选区，显示当前小区清空重新加载
		if(MainActivity.isHomeCurrentCommunityChange){
			currentDistancePosition = 1;
			currentDistance = "1000";//默认选择1公里
			currentClassify  = 0;
			tv_classify.setText("全部");
			tv_distance.setText("1千米");			//显示文字


			// The stored community is looked up by the account's id; with no account or no stored
			// community, currentCommunity becomes null and the location path below runs.
			Account account = SharePreferenceHelper.GetAccount(getActivity());
			CommunityAllResp communityResp = null;
			if (account != null) {
				communityResp = SharePreferenceHelper.getCurrentCommunityResp(getActivity(), account.getCid());
			}
			if(communityResp!=null){
				if(currentCommunity == null){
					currentCommunity = new SurroundingCommunityResp();
				}
				currentCommunity.setBid(communityResp.getBid());
				currentCommunity.setName(communityResp.getName());
				currentCommunity.setAddress(communityResp.getAddress());
				currentCommunity.setCityid(communityResp.getCityid());
				currentCommunity.setDistrictid(communityResp.getDistrictid());
				// Latitude and longitude are not copied here; searchSurroundingShop fills them
				// from the server reply while the change flag is still true.
				currentCommunity.setIndustryid(0);
				btnSearch.setVisibility(View.VISIBLE);
			}else{
				if(currentCommunity != null){
					currentCommunity = null;
				}
			}
		}
		// For example, with skip and total both 0 the redraw below sets start 1 and end 0, so the
		// label reads "暂时还没有商户" and both page buttons are disabled.
		total = 0;
		skip = 0;
		surroundingDatas.clear();
		adapter.notifyDataSetChanged();
		getPrevLocation(new ArrayList<SurroundingListResp>(),false,false);
		tv_title.setText("周边商圈("+total+")");
		if (currentCommunity != null) {
			tv_community.setText(currentCommunity.getName());
		}else{
			tv_community.setText("选择小区");
		}
		// A known community is searched at once; otherwise one network location fix is requested,
		// with GPS turned off, and onLocationChanged carries on.
		if(currentCommunity != null){
			searchSurroundingShop(true);
		}else{//到用户当前的位置
			if(getActivity() != null){
				mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
				mAMapLocationManager.setGpsEnable(false);
				mAMapLocationManager.requestLocationData(
						"lbs", -1L, 10.0F, this);
			}
			Log.i(TAG, "initDats requestLocationData()");
		}
	}
	/**
	 *当前网络连接失败提示框
	 */
	private boolean showNoNetWorkDialog(final Context context) {
		// A result of -1 from NetworkUtil is taken as no connection; the method returns false
		// after showing the dialog and true otherwise.
		if (NetworkUtil.isNetworkEnabled(context) ==-1) {    //当前没有连接到网络
			final CustomDialog dialog = new CustomDialog(context,R.style.qr_dialog);
			dialog.show();
			TextView tv_title = (TextView)dialog.findViewById(R.id.dialog_title);
			tv_title.setText("没有可用的网络");
			TextView tv_content = (TextView)dialog.findViewById(R.id.dialog_content);
			tv_content.setVisibility(View.INVISIBLE);
			tv_content.setText("是否对网络进行设置?");
			ImageView imag_cancel = (ImageView)dialog.findViewById(R.id.dialog_img_cancel);
			imag_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Cancelling still loads data, so the screen is filled from whatever the
					// services return.
					initData();
				}
			});
			Button btn_ok = (Button)dialog.findViewById(R.id.dialog_button_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					try {
						Intent intent;
						// The SDK string is parsed as an integer; above 10 the wireless settings
						// action is used, otherwise the settings component is named explicitly.
						String sdkVersion = Build.VERSION.SDK;
						if (Integer.valueOf(sdkVersion) > 10) {
							intent = new Intent("android.settings.WIRELESS_SETTINGS");
						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			Button btn_cancel = (Button)dialog.findViewById(R.id.dialog_button_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					initData();
				}
			});
			return false;
		}
		else{
			return true;
		}
	}
	/**
	 *得到本地定位的小区信息
	 * @param location  用户当前的位置
	 */
	private void getLocalCommunity(Location location) {
		// Looks up the community nearest the fix and its first ten shops in one call, starting
		// from offset 0.
		skip = 0;
		if(surroundingService ==null){
			surroundingService = new SurroundingService(getActivity().getApplicationContext());
		}
		// The loading dialog is shown only when there is no community yet.
		if(currentCommunity ==null){
			showLoading(getString(R.string.loading_data));
		}
		surroundingService.getLocalCommunity(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), "10", String.valueOf(skip), 
				new GetThreeRecordListener<SurroundingCommunityResp,List<SurroundingListResp>,Integer>(){
				@Override
				public void onFinish(SurroundingCommunityResp community, List<SurroundingListResp> data, Integer count) {
					hideLoading();
					// The change flag is cleared here so a later search does not overwrite the
					// located community's name and coordinates.
					MainActivity.isHomeCurrentCommunityChange = false;
					currentCommunity = community;
					if (currentCommunity != null) {
						tv_community.setText(currentCommunity.getName());
						btnSearch.setVisibility(View.VISIBLE);
						getAllDistrict(currentCommunity.getProvinceid(),currentCommunity.getCityid(),currentCommunity.getDistrictid());
					}
					// The map page is drawn from the same first block that fills the list, and
					// getPrevLocation then advances skip to the end of that page.
					total = count;
					tv_title.setText("周边商圈("+total+")");
					surroundingDatas.clear();
					if (data != null && data.size() > 0) {
						surroundingDatas.addAll(data);
						getPrevLocation(data,false,false);
					}else{
						getPrevLocation(new ArrayList<SurroundingListResp>(),false,false);
					}
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onFailed(String Message) {
					hideLoading();
					Log.e(TAG, Message);
				}
			});

	}
	/**
	 *得到所有的地区
	 */
	private void getAllDistrict(int provinceid, int cityid,int districtid) {
		// The left list always starts with a synthetic "全部" entry (district id 0) for the city,
		// then the districts stored for that city.
		if(areaCityDBHelper ==null){
			areaCityDBHelper = new AreaCityDBHelper();
		}
		DistrictEntity districtEntity = new DistrictEntity();
		districtEntity.setCityid(cityid);
		districtEntity.setDistrictid(0);
		districtEntity.setDistrictname("全部");
		districtEntity.setProvinceid(provinceid);
		districtEntity.setIndex_keys("");
		leftDatas.clear();
		leftDatas.add(districtEntity);

		List<DistrictEntity> datas = areaCityDBHelper.getAllDistrictList(cityid);
		if (datas != null) {
			leftDatas.addAll(datas);
		}
		// The entry with the community's district id becomes both the committed and browsed
		// district; with district id 0 that is the "全部" entry.
		for (DistrictEntity district : leftDatas) {
			if (districtid == district.getDistrictid()) {
				currentDistrict = district;
				currentDistrictTemp = currentDistrict;
				leftAdapter.setCurrentDistrict(currentDistrict);
				break;
			}
		}
	}
	/**
	 *查询小区周边的卡片
	 * @param isShowLoading  是否显示对话框
	 */
	private void searchSurroundingShop(boolean isShowLoading) {

		// Sends the community id, radius in metres, page size "10", offset skip and category; the
		// page size of ten matches the arithmetic in getPrevLocation and onClick.
		if (surroundingService ==null) {
			surroundingService = new SurroundingService(getActivity().getApplicationContext());
		}
		if (currentCommunity != null) {
			String bid = currentCommunity.getBid();
			if (isShowLoading) {
				showLoading(getString(R.string.loading_data));
			}

			String radius = currentDistance;
			String industryid = currentClassify + "";
			surroundingService.searchSurroundingShop(bid, "", radius, "10", skip + "", industryid, new GetThreeRecordListener<List<SurroundingListResp>,Integer,CommunityBizResp>(){
					@Override
					public void onFinish(List<SurroundingListResp> data, Integer count, CommunityBizResp communityResp) {
						mPullRefreshListView.onRefreshComplete();
						hideLoading();
						
						// Only after a community change are name and coordinates copied from the
						// reply, since initData copied a community without them.
						if (MainActivity.isHomeCurrentCommunityChange) {
							MainActivity.isHomeCurrentCommunityChange = false;
							currentCommunity.setLatitude(communityResp.getLatitude());
							currentCommunity.setLongitude(communityResp.getLongitude());
							currentCommunity.setName(communityResp.getName());
						}
						
						if (currentCommunity != null) {
							tv_community.setText(currentCommunity.getName());
							getAllDistrict(currentCommunity.getProvinceid(),currentCommunity.getCityid(),currentCommunity.getDistrictid());
						}
						
						// Offset 0 means a fresh search, so old items are dropped; otherwise the
						// reply is appended to what pull-up or the next-page button requested.
						if (skip == 0) {
							surroundingDatas.clear();
						}

						total = count;
						tv_title.setText("周边商圈("+total+")");
						// The new block also becomes the map page, and getPrevLocation advances
						// skip past it; for example skip 10 with total 23 gives the label for
						// items 11 to 20.
						if (total>0) {
							if (data != null && data.size() > 0) {
								surroundingDatas.addAll(data);
								adapter.notifyDataSetChanged();
								
								pageresp.clear();
								pageresp.addAll(data);
								getPrevLocation(data,false,false);
							}
						} else {
							// A zero total empties the list and redraws the map with only the
							// community marker.
							if (data != null) {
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
						mPullRefreshListView.onRefreshComplete();
						hideLoading();
						Log.e(TAG, Message);
						ToastHelper.showMsg(getActivity(), Message, false);
					}
			});
		} else {
			// With no community no request is sent and only a toast is shown.
			ToastHelper.showMsg(getActivity(), "请选择当前小区", false);
			if(isShowLoading){
				hideLoading();
			}
		}

	}


	/**
	 * 移除其它的常用符号，仅仅保留浮点数
	 */
	private String replaceChar(String string) {
		// Keeps characters that parse as a single digit and the first '.' only; for example
		// "约1.5km." becomes "1.5" and "-2" becomes "2".
		StringBuffer newString = new StringBuffer();
		char[] c = string.toCharArray();
		int index = 0;
		for(int i = 0;i < c.length;i++) {
			try {
				@SuppressWarnings("unused")
				int temp = Integer.parseInt(c[i] + "");
				newString.append(c[i]);
			} catch (Exception e) {
				if (c[i] == '.' && index == 0) {
					newString.append(c[i]);
					index = 1;
				}
			}
		}
		return newString.toString();
	}

	/**
	 *更新城市区域下的地址和小区
	 * @param cityid    城市的id
	 * @param districtid   地区的id
	 */
	private void getDistrictCommunityList(int cityid, int districtid) {
		// The right list is emptied at once and refilled when the reply arrives, so it shows
		// nothing while the request is pending.
		rightDatas.clear();
		rightAdapter.notifyDataSetChanged();
		if (surroundingService ==null) {
			surroundingService = new SurroundingService(getActivity().getApplicationContext());
		}
		surroundingService.getDistrictCommunityList(String.valueOf(cityid), String.valueOf(districtid), 
				new GetOneRecordListener<List<SurroundingCommunityResp>>() {
					@Override
					public void onFinish(List<SurroundingCommunityResp> data) {
						if (data != null) {
							rightDatas.addAll(data);
							rightAdapter.notifyDataSetChanged();
							Log.e(TAG, "listview_left.setSelection = " + rightDatas.indexOf(currentCommunity));
							// The current community is scrolled into view by indexOf, which
							// depends on the entity's equals and gives -1 when it is not in the
							// district.
							listview_right.setSelection(rightDatas.indexOf(currentCommunity));
						}
					}
					@Override
					public void onFailed(String Message) {
						Log.e(TAG, Message);
					}
				});
	}

	/**
	 * 地图数据加载
	 * @param datas
	 * @param isBack是否获取上页数据
	 * @param ispage  是否按页执行
	 */
	public void getPrevLocation(List<SurroundingListResp> datas,boolean isBack,boolean ispage) {

		// Every call wipes all markers and the bounds list, then adds the community marker and one
		// marker per item; the marker title tells render which JSON type is in the snippet.
		Gson gson = new Gson();
		latLngs.clear();
		markers.clear();
		if (aMap !=null) {
			aMap.clear();
			aMap.invalidate();
		}
		// Title "1" marks the community; its full object is stored as JSON in the snippet so the
		// info window can be built from it.
		if (currentCommunity != null) {
			LatLng latLng = setCoordinateGCJWithLatLon(currentCommunity.getLatitude(), currentCommunity.getLongitude());
			String string = gson.toJson(currentCommunity);
			aMap.addMarker(new MarkerOptions() .anchor(0.5f,0.5f)
					.position(latLng)
					.snippet(string)
					.title("1")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding2))
					.draggable(true));
			latLngs.add(latLng);
		}
		// Title "2" marks a shop, whose JSON snippet is read back by render when its window is
		// shown.
		for(SurroundingListResp surroundingListResp : datas){
			LatLng latLng = setCoordinateGCJWithLatLon(surroundingListResp.getLatitude(), surroundingListResp.getLongitude());
			latLngs.add(latLng);
			aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
					.position(latLng)
					.title("2")
					.snippet(gson.toJson(surroundingListResp))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
					.draggable(true));
		}


		// With ispage false, skip is moved to the end of the page on show and the label and
		// buttons are recomputed from skip and total.
		if(ispage == false){
			int startNum=0;
			int endNum=0;
			if(isBack){//获取上一页数据
				// On the last page, for example skip 23 and total 23, the end is ((23-1)/10)*10 =
				// 20 and the start is 11.
				if(skip == total){//最后一页
					endNum =((skip-1)/10)*10;
					startNum = endNum - 9;
				}else{
					// Elsewhere the page before is ten below, for example skip 20 gives items 1 to
					// 10.
					endNum =skip - 10;
					startNum = endNum - 9;
				}
			}else{//获取下一页数据
				// Moving forward, skip is capped at total; for example skip 20 with total 23 gives
				// items 21 to 23.
				startNum = skip+1;
				if(skip+10 > total){
					skip = total;
				}else{
					skip+=10;
				}
				endNum = skip;
			}
			skip = endNum;
			// A single item is labelled on its own, and an end of 0 means nothing was found.
			if(startNum == endNum){
				tv_page.setText("第"+startNum+"家商户");//设置文字显示
			}else if(endNum == 0){
				tv_page.setText("暂时还没有商户");//设置文字显示
			}else{
				tv_page.setText("第"+startNum+"—"+endNum+"家商户");//设置文字显示
			}
			
			// Back is disabled on the first page and next is disabled once the end reaches total.
			if(startNum == 1){
				btn_web_back.setSelected(true);//上一页
				btn_web_back.setClickable(false);//上一页
			}else{
				btn_web_back.setSelected(false);//上一页
				btn_web_back.setClickable(true);//上一页
			}
			if(endNum >= total){
				btn_web_advance.setSelected(true);//下一页
				btn_web_advance.setClickable(false);//下一页
			}else{
				btn_web_advance.setSelected(false);//下一页
				btn_web_advance.setClickable(true);//下一页

			}
		}
		// The camera is then moved onto the community, if its coordinates are in range.
		setMapCenter();
		mMapView.invalidate();
	}
	@Override
	public void onClick(View v) {
		// The three tab cases close the popup when their own tab is tapped again; when switching,
		// hidePopupView runs before popupViewType changes so the old tab's arrow is reset.
		switch (v.getId()) {
		case R.id.iv_masking:
			hidePopupView();
			break;
		case R.id.li_community:
			if (popupViewType == 0) {
				popupViewType = 2;
				showPopupView();
			} else if (popupViewType != 2) {
				hidePopupView();
				popupViewType = 2;
				showPopupView();
			} else {
				hidePopupView();
			}
			break;
		case R.id.btn_web_back://上一页
			// The slice start must agree with the isBack arithmetic in getPrevLocation; for
			// example total 23 and skip 23 give ((23-1)/10-1)*10 = 10, so items 11 to 20.
			pageIndex = 1;
			int temp;
			List<SurroundingListResp> datas;
			if(skip == total){
				temp =((total-1)/10-1) * 10;
				datas = surroundingDatas.subList(temp, temp+10);
			}else{
				// Skip points at the end of the page on show, so twenty back is the start of the
				// page before; for example skip 20 gives the slice from 0 to 10.
				temp = skip - 20;
				datas = surroundingDatas.subList(temp, temp+10);
			}
			pageresp.clear();
			pageresp.addAll(datas);
			listView.setSelection(temp+1);
			getPrevLocation(datas,true,false);
			break;

		case R.id.btn_web_advance://下一页
			pageIndex = 2;
			// When every loaded item has been paged through, the next block comes from the server
			// and search's callback draws it; otherwise the cached items are paged.
			if(skip == surroundingDatas.size()){
				searchSurroundingShop(true);
			}else{
				temp = skip;
				List<SurroundingListResp> datas2;
				// The last cached page is cut at total, for example from 20 to 23.
				if(temp+10>total){
					datas2 = surroundingDatas.subList(temp, total);
				}else{
					datas2 = surroundingDatas.subList(temp, temp+10);
				}
				listView.setSelection(temp+1);
				pageresp.clear();
				pageresp.addAll(datas2);
				getPrevLocation(datas2, false,false);
			}
			break;
		case R.id.btn_tag://切换地图标记
			// The map/list toggle only works with no popup open; otherwise the tap just closes the
			// popup.
			if(popupViewType == 0){
				if(isShowMapView){
					isShowMapView = false;
					rl_mapview.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					btn_tag.setBackgroundResource(R.drawable.surrounding_tag_map);
				}else{
					isShowMapView = true;
					// Going to the map redraws the page already held without moving the pager.
					getPrevLocation(pageresp,false,true);
					mPullRefreshListView.setVisibility(View.GONE);
					rl_mapview.setVisibility(View.VISIBLE);
					btn_tag.setBackgroundResource(R.drawable.surrounding_tag_list);
				}
			}else{
				hidePopupView();
			}
			break;
		case R.id.btnSearch://搜索
			Intent intent = new Intent(getActivity(), SurroundingSearchActivity.class);
			// The search screen gets the current community, which is null if none is chosen yet.
			intent.putExtra("currentCommunity", currentCommunity);
			startActivity(intent);
			break;
		case R.id.li_distance:
			if (popupViewType == 0) {
				popupViewType = 1;
				showPopupView();
			} else if (popupViewType != 1) {
				hidePopupView();
				popupViewType = 1;
				showPopupView();
			} else {
				hidePopupView();
			}
			break;
		case R.id.li_classify:
			if (popupViewType == 0) {
				popupViewType = 3;
				showPopupView();
			} else if (popupViewType != 3) {
				hidePopupView();
				popupViewType = 3;
				showPopupView();
			} else {
				hidePopupView();
			}
			break;
		default:
			break;
		}
	}
	/**
	 *影藏popupView视图，显示title视图
	 */
	public void hidePopupView() {
		// The arrow to reset is chosen by the popup type still set, so callers must not change
		// popupViewType before calling this.
		if (popupViewType == 1) {
			iv_distance.setImageResource(R.drawable.arrow_down_gray);
		} else if (popupViewType == 2) {
			iv_community.setImageResource(R.drawable.arrow_down_gray);
		} else if (popupViewType == 3) {
			iv_classify.setImageResource(R.drawable.arrow_down_gray);
		}
		popupViewType = 0;
		iv_masking.setVisibility(View.GONE);
		int titleHeight = rl_title.getHeight()+li_tab.getHeight();
		int viewHeight = li_popupview.getHeight();
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The top margin places the popup one popup-height above its shown position, tucked behind
		// the title and tab bar; for example 88 - 300 = -212.
		ll.setMargins(0, titleHeight - viewHeight, 0, 0);
		li_popupview.clearAnimation();
		li_popupview.setLayoutParams(ll);
		li_popupview.setVisibility(View.GONE);
	}
	/**
	 *显示popupView视图，隐藏title视图
	 */
	private void showPopupView() {
		li_popupview.setVisibility(View.VISIBLE);
		// The right list is reused for every tab, so it is cleared and refilled here for the type
		// just set.
		rightDatas.clear();
		rightAdapter.setPopupViewType(popupViewType);
		if (popupViewType == 1) {
			listview_left.setVisibility(View.GONE);
			rightDatas.addAll(distanceDatas);
			rightAdapter.setCurrentSelect(currentDistancePosition);
			rightAdapter.notifyDataSetChanged();
			listview_right.setSelection(currentDistancePosition);
			iv_distance.setImageResource(R.drawable.arrow_up_gray);
		} else if(popupViewType == 2) {
			listview_left.setVisibility(View.VISIBLE);
			// The community tab fills its lists only when a district is known, which
			// getAllDistrict sets after a search or location reply.
			if (currentDistrict != null) {
				if(currentCommunity != null){
					rightAdapter.setCurrentCommunity(currentCommunity);
				}
				getDistrictCommunityList(currentDistrict.getCityid(),currentDistrict.getDistrictid());
				leftAdapter.setCurrentDistrict(currentDistrict);
				leftAdapter.notifyDataSetChanged();
				listview_left.setSelection(leftDatas.indexOf(currentDistrict));
			}
			iv_community.setImageResource(R.drawable.arrow_up_gray);
		} else if(popupViewType == 3) {
			listview_left.setVisibility(View.GONE);
			rightDatas.addAll(classifyDatas);
			rightAdapter.setCurrentSelect(currentClassify);
			rightAdapter.notifyDataSetChanged();
			listview_right.setSelection(currentClassify);
			iv_classify.setImageResource(R.drawable.arrow_up_gray);
		}
		iv_masking.setVisibility(View.VISIBLE);



		// The slide moves the popup down by its own height, so from the margin set by
		// hidePopupView it lands at the title height; for example -212 + 300 = 88.
		int titleHeight = rl_title.getHeight()+li_tab.getHeight();
		int viewHeight = li_popupview.getHeight();
		int endY = viewHeight;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0,endY);
		anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //animation动画执行完毕后，不会重置View的最终位置，需要手动更改
            	RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        		ll.setMargins(0, titleHeight, 0, 0);
        		li_popupview.clearAnimation();
        		li_popupview.setLayoutParams(ll);
                Log.i(TAG, "onAnimationEnd");
            }
        });
        //动画时长
        anim.setDuration(500);
        //设置开始动画
        li_popupview.startAnimation(anim);   
	}

	/**
	 * 	调用接口加载某商户的卡片信息
	 * @param bid
	 */
	private void getOfflineCardInfo(String bid) {
		// Fetches the shop's card store data by its bid and opens the no-card detail screen only
		// when the reply is not null; failures show the server message.
		if(discountCouponService==null){
			discountCouponService  = new DiscountCouponService(getActivity().getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading_data));
		discountCouponService.getOfflineCardInfo(bid, new GetOneRecordListener<CardStoreResp>() {
			@Override
			public void onFinish(CardStoreResp cardStoreResp) {
				hideLoading();
				if (cardStoreResp != null) {
					Intent intent = new Intent(getActivity(), NotCardDetailsActivity.class);
					intent.putExtra("CardStoreResp", cardStoreResp);
					intent.putExtra("CardType", "CardStore");
					startActivityForResult(intent, INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
				}
			}
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getActivity(), Message, false);
			}
		});
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerNotice in onCreateView, so each view gets exactly one receiver.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Any pending location request is dropped before the map is torn down.
		stopLocation();
		if (mMapView != null) {
			mMapView.onDestroy();// 此方法必须重写
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Stops location updates when the screen leaves the foreground; the location request is
		// made again only when initData runs.
		stopLocation();
		if (mMapView != null) {
			mMapView.onPause();// 此方法必须重写
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map keeps its own state in the same bundle as the fragment.
		mMapView.onSaveInstanceState(outState);// 此方法必须重写
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();// 此方法必须重写
		}
	}

	public int getPopupViewType() {
		return popupViewType;
	}

	public void setPopupViewType(int popupViewType) {
		this.popupViewType = popupViewType;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; the card just saved is found by the card id of
		// surroundingListResp and its count set to "1" so it opens the card screen next time.
		if(resultCode==-1){

			// Once a map page button has been used, the page on show is updated and redrawn
			// without moving the pager.
			if(pageIndex!=0){
				for(SurroundingListResp resp: pageresp){
					if(resp.getCardid().equals(surroundingListResp.getCardid())){
						resp.setCardnum("1");
					}
				}
				getPrevLocation(pageresp,false,true);
			}else{
				// Without paging, the map page items are updated but the markers are drawn from
				// the whole list.
				if(isShowMapView){
					for(SurroundingListResp resp: pageresp){
						if(resp.getCardid().equals(surroundingListResp.getCardid())){
							resp.setCardnum("1");
						}
					}
					getPrevLocation(surroundingDatas,false,true);
				}else{
					// In list mode the stored item itself is changed and skip reset to 0, and the
					// list is not redrawn here.
					skip = 0;
					surroundingListResp.setCardnum("1");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 百度(BD-09)坐标转换为高德(GCJ-02)坐标
	private LatLng setCoordinateGCJWithLatLon(double lat,double lng){

		// Shifts the point by the fixed offsets, then adjusts its radius and angle by small sine
		// and cosine terms to get the GCJ-02 position used by the map.
		double lon_pi = 52.35987755982988;
		double lon_x = lng - 0.0065,lat_y = lat - 0.006;
		double lon_z = Math.sqrt(lon_x * lon_x + lat_y * lat_y) - 0.00002 * Math.sin(lat_y * lon_pi);
		double theta = Math.atan2(lat_y, lon_x) - 0.000003 * Math.cos(lon_x * lon_pi);
		double lon = lon_z * Math.cos(theta),lats = lon_z * Math.sin(theta);
		return new LatLng(lats, lon);
	}

	// 高德(GCJ-02)坐标转换为百度(BD-09)坐标
	private LatLng setCoordinateBDWithLon(double lat,double lng){
		// Applies the radius and angle terms with the opposite sign, then adds the offsets that
		// the other conversion subtracts.
		double lon_pi = 52.35987755982988;
		double lon_x = lng,lat_y = lat;
		double lon_z = Math.sqrt(lon_x * lon_x + lat_y * lat_y) + 0.00002 * Math.sin(lat_y * lon_pi);
		double theta = Math.atan2(lat_y, lon_x) + 0.000003 * Math.cos(lon_x * lon_pi);
		double lon =  lon_z * Math.cos(theta)+ 0.0065,lats =  lon_z * Math.sin(theta)+ 0.006;
		return new LatLng(lats, lon);
	}

	/**
	 * These four overrides are needed by the AMap location listener interface; only the
	 * AMapLocation overload below acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Created in initData and released in stopLocation.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private List<LatLng> latLngs;
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only the first fix without an error code is used; updates stop before the community
		// lookup so no further fixes start another lookup.
		if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
			stopLocation();
			getLocalCommunity(aLocation);
		}
	}

	/**
	 * 销毁掉地图定位管理器
	 */
	private void stopLocation(){
		// Removes this listener and destroys the proxy, then nulls the field so a second call, as
		// from onPause then onDestroy, does nothing.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	private View viewCache = null;
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new window view is inflated for each marker, and the shared popup fields are pointed
		// at its children before render fills them.
		viewCache = getActivity().getLayoutInflater().inflate(R.layout.map_paopao_surrounding, null);
		li_detail = (LinearLayout) viewCache.findViewById(R.id.li_detail);
		popupTextTitle = (TextView) viewCache.findViewById(R.id.popview_title);
		li_addr = (LinearLayout) viewCache.findViewById(R.id.li_addr);
		popupTextAddr = (TextView) viewCache.findViewById(R.id.tv_addr);
		li_tel = (LinearLayout) viewCache.findViewById(R.id.li_tel);
		popupTextTel = (TextView) viewCache.findViewById(R.id.tv_tel);
		
		render(marker);
		// Kept so onMapClick can close this window later; getPrevLocation clears the list on
		// redraw.
		markers.add(marker);
		return viewCache;
	}

	private void render(Marker marker) {
		Gson gson = new Gson();
		String snippet = marker.getSnippet();
		String title = marker.getTitle();
		SpannableString snippetText = new SpannableString(snippet);
		// The title set in getPrevLocation says which type to parse: "1" is the community, without
		// detail or phone rows, and "2" is a shop.
		if(title.equals("1")){
			Type entityType = new TypeToken<SurroundingCommunityResp>() {}.getType();
			SurroundingCommunityResp communityResp = gson.fromJson(snippetText.toString(), entityType);
			
			li_detail.setVisibility(View.GONE);
			li_tel.setVisibility(View.GONE);
			popupTextTitle.setText(communityResp.getName());
			popupTextAddr.setText(communityResp.getAddress());
			popupTextTel.setText(communityResp.getTel());
			
		}else if(title.equals("2")){
			li_detail.setVisibility(View.VISIBLE);
			li_tel.setVisibility(View.VISIBLE);
			Type entityType = new TypeToken<SurroundingListResp>() {}.getType();
			// Parsing into the shared field makes this shop the one onActivityResult updates if
			// its detail screen saves a card.
			surroundingListResp = null;
			surroundingListResp = gson.fromJson(snippetText.toString(), entityType);
			popupTextTitle.setText(surroundingListResp.getName());
			popupTextAddr.setText(surroundingListResp.getAddress());
			popupTextTel.setText(surroundingListResp.getTel());
			
			// The detail button uses the same card-count rule as a tap in the list.
			li_detail.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int cardnum = Integer.valueOf(surroundingListResp.getCardnum());
					Intent intent = new Intent();
					if(cardnum > 0){
						String ownerid = "";
						if (currentCommunity != null) {
							ownerid = currentCommunity.getBid();
						}
						intent.setClass(getActivity(), CardNewDetailsActivity.class);
						intent.putExtra("hiddencoupon", false);
						intent.putExtra("cardtype", surroundingListResp.getCardtype());
						intent.putExtra("extra", surroundingListResp.getExtra());
						intent.putExtra("ownerid", ownerid);
						intent.putExtra("cardid",surroundingListResp.getCardid());
						startActivityForResult(intent, INTENT_ACTION_OPEN_CARD_DETAIL);
					}else{
						getOfflineCardInfo(surroundingListResp.getBid());
					}
				}
			});
		}
	}
	@Override
	public void onMapLoaded() {
		// 设置所有maker显示在View中
		if (latLngs.size() > 0) {
			// The camera is fitted to every marker point added by the last redraw, with 17 as the
			// padding around the bounds.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latLng : latLngs) {
				// Only the final builder.build() below is used; the build inside the loop is
				// discarded.
				builder.include(latLng).build();
			}
			final LatLngBounds bounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 17));
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the window just closes it; the detail button inside it handles navigation.
		if(aMap !=null){
			marker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if(aMap !=null){
			marker.hideInfoWindow();
		}
		// Returning false leaves the map's default handling of the marker tap in place after the
		// window is hidden.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on empty map closes every window that was built and is still shown.
		if(markers!=null){
			for(Marker marker: markers){
				if(marker.isInfoWindowShown()){
					marker.hideInfoWindow();
				}
			}
			
		}
		
	}


}
